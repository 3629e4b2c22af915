package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small sound-wave mark for the row that is playing: tall bars in the theme's accent colour
 * while playing, short grey bars while not.
 */
public class WaveView extends View {

    /**
     * Bar heights, as parts of the view's height, while playing.
     */
    private static final float[] PLAYING_HEIGHTS = {0.5f, 1f, 0.7f, 0.35f};
    private static final float IDLE_HEIGHT = 0.2f;
    private static final int IDLE_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int playingColor;
    private boolean playing;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setStyle(Paint.Style.FILL);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            this.playingColor = a.getColor(0, 0xFFFF4081);
        } finally {
            a.recycle();
        }
    }

    public void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();
        int width = this.getWidth() - left - this.getPaddingRight();
        int height = this.getHeight() - top - this.getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int count = PLAYING_HEIGHTS.length;
        // Bars and gaps share the width: each gap is half a bar.
        float barWidth = width / (count + (count - 1) * 0.5f);
        this.paint.setColor(this.playing ? this.playingColor : IDLE_COLOR);
        for (int i = 0; i < count; i++) {
            float barHeight = height * (this.playing ? PLAYING_HEIGHTS[i] : IDLE_HEIGHT);
            float x = left + i * barWidth * 1.5f;
            float bottom = top + height;
            canvas.drawRect(x, bottom - barHeight, x + barWidth, bottom, this.paint);
        }
    }
}
