package com.android.libary.mediapicker.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Starts the picker's Glide requests: request().load(model).apply(options).into(imageView). A
 * model may be a file path (images, and a frame of a video file) or an AudioCover.
 */
public class GridUtils {

    private final RequestManager requestManager;

    GridUtils(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public RequestBuilder<Drawable> request() {
        return this.requestManager.asDrawable();
    }
}
