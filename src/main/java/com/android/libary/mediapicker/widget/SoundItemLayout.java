package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list row that fills the played part of its width, behind its children, in the progress colour.
 */
public class SoundItemLayout extends LinearLayout {

    private final Paint progressPaint = new Paint();
    private int position;
    private int duration;

    public SoundItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressPaint.setStyle(Paint.Style.FILL);
        // A layout draws nothing of its own unless told to.
        this.setWillNotDraw(false);
    }

    /**
     * Position and duration in ms; a duration of 0 draws no progress.
     */
    public void setProgress(int position, int duration, int color) {
        this.position = position;
        this.duration = duration;
        this.progressPaint.setColor(color);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.duration > 0 && this.position > 0) {
            float part = Math.min(1f, (float) this.position / this.duration);
            canvas.drawRect(0, 0, this.getWidth() * part, this.getHeight(), this.progressPaint);
        }
    }
}
