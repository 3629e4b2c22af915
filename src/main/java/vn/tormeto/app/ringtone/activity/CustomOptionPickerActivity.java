/*
 * Subclasses the library option picker: a non-null ad container goes to AdHelper.loadAd, preview
 * is switched on, closing the picker finishes the activity, and onCreate and onFileSelected only
 * defer to the superclass.
 */
package vn.tormeto.app.ringtone.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.libary.mediapicker.activity.OptionPickerActivity;

import java.io.File;

import unnamed.AdHelper;

/**
 * Custom option picker activity with ad support.
 */
public class CustomOptionPickerActivity extends OptionPickerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadAds(ViewGroup adContainer) {
        if (adContainer != null) {
            AdHelper.loadAd(this, adContainer, null);
        }
    }

    @Override
    protected boolean canPreview() {
        // Returns true in every case, with no check of the file or state.
        return true;
    }

    @Override
    protected void closePicker() {
        finish();
    }

    @Override
    protected void onFileSelected(File file) {
        super.onFileSelected(file);
    }
}
