/*
 * Subclasses the library media picker so that its ad hook passes a non-null container to
 * AdHelper.loadAd and its back-default hook simply finishes the activity; onCreate and
 * returnResults only defer to the superclass.
 */
package vn.tormeto.app.ringtone.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.libary.mediapicker.activity.MediaPickerActivity;

import java.util.ArrayList;

import unnamed.AdHelper;

/**
 * Media picker activity that loads an ad into the given container.
 */
public class CustomMediaPickerActivity extends MediaPickerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadAdInto(ViewGroup adContainer) {
        // A null container is skipped, so no ad call is made.
        if (adContainer != null) {
            AdHelper.loadAd(this, adContainer, null);
        }
    }

    @Override
    protected void goBackDefault() {
        finish();
    }

    @Override
    protected void returnResults(ArrayList<String> files, boolean deleteSource) {
        super.returnResults(files, deleteSource);
    }
}
