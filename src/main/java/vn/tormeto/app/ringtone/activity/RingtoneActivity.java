/*
 * Main menu screen: it sets up the title font, ad config, a native ad slot with a fallback view,
 * and a promo fetch, and it shows an exit ad or rating prompt on back. The settings button opens
 * SettingsActivity at once. Every other button stores its id in selectedId and goes through the
 * inherited storage permission check. When access is confirmed, onPermissionGranted shows an
 * interstitial whose close callback opens the audio picker, the video picker or the file manager
 * for the stored id, then clears selectedId.
 */
package vn.tormeto.app.ringtone.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ActivityStateUtil;
import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdProvider;

import com.android.libary.mediapicker.activity.MediaPickerLauncher;

import vn.tormeto.app.ringtone.R;

public class RingtoneActivity extends PermissionActivity implements View.OnClickListener {
    /**
     * The id of the button waiting for permission and ad handling; 0 means nothing is pending.
     */
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        findViewById(R.id.btn_audio_cutter).setOnClickListener(this);
        findViewById(R.id.btn_video_cutter).setOnClickListener(this);
        findViewById(R.id.btn_my_files).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);

        // If the font asset fails to load, the title keeps its default typeface.
        try {
            ((TextView) findViewById(R.id.text_title)).setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/VL_Hillda.otf"), Typeface.BOLD_ITALIC);
        } catch (Throwable throwable) {
            // Ignores
        }

        // Khởi tạo quảng cáo
        AdConfig.initialize(this);
        // Khởi tạo sự kiện container quảng cáo
        loadNativeAdWithListener(new ContainerAdListener() {
            @Override
            public void onAdFailed(AdProvider adProvider, ViewGroup viewGroup, String errorMessage) {
                // Chỉ thực hiện khi view không null
                if (viewGroup != null && ActivityStateUtil.isAlive(RingtoneActivity.this)) {
                    try {
                        // Nếu viewGroup tồn tại banner và dự phòng
                        if (viewGroup.getChildCount() == 2) {
                            // Xóa view banner
                            viewGroup.removeViewAt(0);
                            // After the banner at index 0 is removed, the former second child, the
                            // fallback, now sits at index 0.
                            View replaceView = viewGroup.getChildAt(0);
                            // Hiển thị view dự phòng
                            if (replaceView != null)
                                replaceView.setVisibility(View.VISIBLE);
                        } else
                            viewGroup.setVisibility(View.INVISIBLE);
                    } catch (Throwable throwable) {
                        // Ignores
                    }
                }
            }
        });
        startPromoFetch();
    }

    @Override
    public void onBackPressed() {
        showExitAdOrRate();
    }

    @Override
    public void onClick(View v) {
        // The id is stored before the permission check because the grant may arrive later through
        // onPermissionGranted.
        selectedId = v.getId();
        switch (selectedId) {
            case R.id.btn_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
            default: {
                requestRequiredPermissions();
                break;
            }
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Without a pending button there is nothing to open, so no interstitial is shown.
        if (selectedId <= 0)
            return;
        // Hiển thị quảng cáo fullScreen
        showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed(AdProvider adProvider) {
                if (ActivityStateUtil.isAlive(RingtoneActivity.this)) {
                    switch (selectedId) {
                        case R.id.btn_audio_cutter: {
                            // Single audio selection with recording off; the picked file is sent
                            // to RingdroidEditActivity.
                            new MediaPickerLauncher.AudioPicker().setMaxSelection(1).setRecordingEnabled(false).setPickerActivity(CustomMediaPickerActivity.class).setOptionActivity(CustomOptionPickerActivity.class).start(RingtoneActivity.this, RingdroidEditActivity.class);
                            break;
                        }
                        case R.id.btn_video_cutter: {
                            // Single video selection with the camera off; this also targets
                            // RingdroidEditActivity.
                            new MediaPickerLauncher.VideoPicker().setMaxSelection(1).setCameraEnabled(false).setPickerActivity(CustomMediaPickerActivity.class).setOptionActivity(CustomOptionPickerActivity.class).start(RingtoneActivity.this, RingdroidEditActivity.class);
                            break;
                        }
                        case R.id.btn_my_files: {
                            startActivity(new Intent(RingtoneActivity.this, ManagerRingtoneActivity.class));
                            break;
                        }
                    }
                    // selectedId is cleared only when the activity is alive, so a later grant
                    // callback does not reopen the same screen.
                    selectedId = 0;
                }
            }
        }, rollChanceForSelection());
    }

    /**
     * Passes a per-button value to rollChance: 4 for audio, 5 for video, 3 for files, 6
     * otherwise. The result becomes showInterstitial's second argument.
     */
    protected boolean rollChanceForSelection() {
        int chancesCount = 6;
        switch (selectedId) {
            case R.id.btn_audio_cutter: {
                chancesCount = 4;
                break;
            }
            case R.id.btn_video_cutter: {
                chancesCount = 5;
                break;
            }
            case R.id.btn_my_files: {
                chancesCount = 3;
                break;
            }
        }
        return super.rollChance(100, chancesCount);
    }
}
