package com.android.libary.mediapicker.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.InputStream;

/**
 * Gives the picker's image loader, with Glide taught to load AudioCover models.
 */
public class GlideImageLoader {

    /**
     * The Glide instance AudioCover was registered with; a new instance needs it again.
     */
    private static Glide registeredGlide;

    public static GridUtils with(Context context) {
        registerAudioCover(context);
        return new GridUtils(Glide.with(context));
    }

    private static synchronized void registerAudioCover(Context context) {
        Glide glide = Glide.get(context);
        if (registeredGlide != glide) {
            glide.getRegistry().prepend(AudioCover.class, InputStream.class, new AudioCover.Factory());
            registeredGlide = glide;
        }
    }
}
