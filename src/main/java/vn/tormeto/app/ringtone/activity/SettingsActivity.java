/*
 * Settings screen whose buttons open an about dialog, a feedback mail, the publisher's app
 * listing, the privacy policy, a rating dialog and a share of the app's link. Back, from the
 * hardware key or the back icon, shows an interstitial and finishes the screen only in that
 * callback.
 */
package vn.tormeto.app.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import unnamed.AdResult;
import unnamed.AppConfig;
import unnamed.InterstitialCallback;
import unnamed.AppLinker;

import vn.tormeto.app.ringtone.R;

public class SettingsActivity extends PermissionActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_more_apps).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        loadNativeAdWithListener(new ContainerAdListener());
    }

    @Override
    public void onBackPressed() {
        // The screen finishes inside the callback whatever the ad result, so leaving always waits
        // for the interstitial flow to complete.
        showInterstitial(new InterstitialCallback() {
            @Override
            public void onComplete(AdResult result) {
                SettingsActivity.this.finish();
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_about:
                showAboutDialog();
                break;
            case R.id.btn_feedback:
                sendFeedbackMail();
                break;
            case R.id.btn_more_apps:
                // The publisher name string is passed as the target to open.
                AppLinker.openUrlWithFallback(this, getString(R.string.text__publisher_name));
                break;
            case R.id.btn_privacy_policy:
                AppLinker.openUrl(this, AppConfig.PRIVACY_POLICY_URL);
                break;
            case R.id.btn_rate:
                showRateDialog(false);
                break;
            case R.id.btn_share:
                // Shares a link built from this app's package name.
                shareText(AppLinker.buildFallbackUrl(getPackageName()));
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showAboutDialog() {
        // Inflated without a parent because the dialog supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.dialog_layout_about_view, null);
        ((TextView) view.findViewById(R.id.app_version)).setText("1.3.0");
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // The dialog's feedback button reuses sendFeedbackMail and leaves the dialog open.
        view.findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.sendFeedbackMail();
            }
        });
        dialog.show();
    }

    public void shareText(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Any failure, such as no app able to take the text, is ignored silently.
            startActivity(Intent.createChooser(intent, getString(R.string.text_share_via)));
        } catch (Throwable ignored) {
        }
    }
}
