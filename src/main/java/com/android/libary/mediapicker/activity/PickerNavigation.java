package com.android.libary.mediapicker.activity;

import android.app.Activity;

/**
 * Result code 2 from a screen the picker opened means "close the whole pick": each screen that
 * gets it passes it on to its own caller and finishes.
 */
public class PickerNavigation {

    public static void handleResult(Activity activity) {
        activity.setResult(2);
        activity.finish();
    }
}
