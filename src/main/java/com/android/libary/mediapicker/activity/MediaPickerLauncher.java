package com.android.libary.mediapicker.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Builders that open the media picker with the extras MediaPickerActivity reads.
 */
public class MediaPickerLauncher {

    /**
     * The common part of the builders.
     *
     * @param <T> the builder itself, so the setters chain
     */
    public abstract static class Picker<T extends Picker<T>> {
        private final int mediaType;
        /**
         * 0 leaves the picker's own default.
         */
        private int maxSelection;
        private boolean showCamera;
        private Class<?> pickerActivity = MediaPickerActivity.class;
        private Class<?> optionActivity;

        Picker(int mediaType) {
            this.mediaType = mediaType;
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        /**
         * Above 1 the picker offers its multi-select mode.
         */
        public T setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return self();
        }

        T setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return self();
        }

        /**
         * The picker to open, MediaPickerActivity or a subclass.
         */
        public T setPickerActivity(Class<? extends MediaPickerActivity> pickerActivity) {
            this.pickerActivity = pickerActivity;
            return self();
        }

        /**
         * The file browser that "more" opens, OptionPickerActivity or a subclass.
         */
        public T setOptionActivity(Class<? extends OptionPickerActivity> optionActivity) {
            this.optionActivity = optionActivity;
            return self();
        }

        /**
         * Opens the picker; the picked path goes to the target activity in the "output" extra.
         */
        public void start(Activity activity, Class<?> target) {
            Intent intent = new Intent(activity, pickerActivity);
            intent.putExtra("MEDIA_TYPES", mediaType);
            if (maxSelection > 0)
                intent.putExtra("MAX_COUNT", maxSelection);
            intent.putExtra("SHOW_CAMERA", showCamera);
            if (target != null)
                intent.putExtra("CLASS_NAME_1", target);
            if (optionActivity != null)
                intent.putExtra("CLASS_NAME_3", optionActivity);
            activity.startActivity(intent);
        }
    }

    /**
     * Picks audio files (media type 3).
     */
    public static class AudioPicker extends Picker<AudioPicker> {

        public AudioPicker() {
            super(3);
        }

        /**
         * Whether the picker shows its capture tile.
         */
        public AudioPicker setRecordingEnabled(boolean enabled) {
            return setShowCamera(enabled);
        }
    }

    /**
     * Picks video files (media type 2).
     */
    public static class VideoPicker extends Picker<VideoPicker> {

        public VideoPicker() {
            super(2);
        }

        public VideoPicker setCameraEnabled(boolean enabled) {
            return setShowCamera(enabled);
        }
    }
}
