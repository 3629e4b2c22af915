/*
 * Gates features behind storage read and write permissions: requestRequiredPermissions calls
 * onPermissionGranted right away when both are held, and otherwise shows a dialog that asks for
 * them or sends the user to the app's settings page. Subclasses override onPermissionGranted to
 * act once access is confirmed. They can also override getRequiredPermissions and
 * getPermissionDialogTitle to change what is asked for and how the dialog is titled. The result of
 * the system prompt comes back through onRequestPermissionsResult, which ends in the same
 * onPermissionGranted hook.
 */
package vn.tormeto.app.ringtone.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import unnamed.ActivityStateUtil;
import unnamed.PermissionHelper;

import vn.tormeto.app.ringtone.R;

public class PermissionActivity extends SuperActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive after the activity is destroyed are dropped, so the hook never runs
        // on a dead activity. Request codes 6003 and 6004 are handled alike.
        if (!ActivityStateUtil.isDestroyed(this)) {
            switch (requestCode) {
                case 6003:
                case 6004: {
                    // onPermissionGranted runs only when the helper reports success for the
                    // returned grant results.
                    if (PermissionHelper.handlePermissionResult(this, permissions, grantResults))
                        onPermissionGranted();
                    break;
                }
            }
        }
    }

    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    protected void requestRequiredPermissions() {
        if (PermissionHelper.hasPermissions(this, getRequiredPermissions()))
            onPermissionGranted();
        else
            showPermissionDialog();
    }

    protected void showPermissionDialog() {
        // shouldAsk is read once, when the dialog is built, and the click listener uses that
        // captured value. When it is true the hint is hidden and the button reads "allow". When it
        // is false the hint shows and the button opens the app settings instead.
        final boolean shouldAsk = PermissionHelper.shouldAskPermissions(this, getRequiredPermissions());
        View view = getLayoutInflater().inflate(R.layout.dialog_layout_permission_view, null, false);
        ((TextView) view.findViewById(R.id.text_title)).setText(getPermissionDialogTitle());
        view.findViewById(R.id.text_hint).setVisibility(shouldAsk ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.btn_ok)).setText(shouldAsk ? R.string.dialog_button_allow : R.string.mp_dialog_button_settings);
        // The dialog is not cancelable, so it closes only through the close image or the OK
        // button.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener and both dismiss the dialog first. Only btn_ok
                // goes on to act; the close image just dismisses.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.btn_ok: {
                        if (shouldAsk) {
                            // The runtime prompt is issued only on API 23 and above; below that,
                            // pressing OK when shouldAsk is true only dismisses the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ActivityCompat.requestPermissions(PermissionActivity.this, getRequiredPermissions(), 6003);
                        } else {
                            try {
                                // The settings screen for this package is started in a new task.
                                // Any failure to start it is swallowed, which leaves the user on
                                // this activity with the dialog closed.
                                Intent callPermission = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                callPermission.addCategory(Intent.CATEGORY_DEFAULT);
                                callPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callPermission);
                            } catch (Throwable throwable) {
                                // Ignores
                            }
                        }
                        break;
                    }
                }
            }
        };
        view.findViewById(R.id.img_close).setOnClickListener(listener);
        view.findViewById(R.id.btn_ok).setOnClickListener(listener);
        dialog.show();
    }

    protected int getPermissionDialogTitle() {
        return R.string.dialog_message_grant_permission;
    }

    /**
     * Empty hook: it is called when the permissions are already held and after a successful grant
     * result, so overrides must cope with being called from either path.
     */
    protected void onPermissionGranted() {

    }
}
