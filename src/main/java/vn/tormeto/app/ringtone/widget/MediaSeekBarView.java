/*
 * Setters from the owning screen store times and redraw, while onDraw maps each time to an x
 * position through toX. A touch picks what it drags once, on ACTION_DOWN, through
 * nearestTouchType. The field touchType then carries that choice across the following events, and
 * moveTo clamps each new value and reports it. onSeekStarted and onSeekFinished bracket every
 * drag. setTotalDurationMs has to be called with a positive length first: until then only the bare
 * track is drawn and touches are refused.
 */
package vn.tormeto.app.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import vn.tormeto.app.ringtone.R;

/**
 * Range seek bar over a media file: a track for the whole length, the chosen range from start to
 * end with a handle at each edge, and a line at the play position, all in milliseconds. A touch
 * drags the nearest of them: touch type 1 is the start handle, 2 the position, 3 the end handle.
 * Start and end stay at least the minimum duration apart, and the position stays in the range.
 */
public class MediaSeekBarView extends View {

    /**
     * Callbacks run on the UI thread, from inside onTouchEvent.
     */
    public interface SeekBarListener {
        /** While a handle moves; durationStep is the range length, endTimeMs - startTimeMs. */
        void onRangeChanged(long startTimeMs, long endTimeMs, long durationStep, int touchMode);

        /**
         * Called on ACTION_DOWN before the first move, so positionMs is the touched value as it
         * was before the finger moved it.
         */
        void onSeekStarted(MediaSeekBarView view, long positionMs, int touchMode);

        /** When the finger is lifted, with the new start (1), position (2) or end (3). */
        void onSeekFinished(MediaSeekBarView view, long positionMs, int touchMode);
    }

    /**
     * At 0 or below, the range, handles and position are not drawn, and touches are ignored.
     */
    private long totalDurationMs;
    private long durationStartMs;
    private long durationEndMs;
    private long positionMs;
    /**
     * Defaults to 0, which lets the two handles meet.
     */
    private long minDurationMs;
    private SeekBarListener listener;
    /** 0 while no touch is going on, else 1, 2 or 3. */
    private int touchType;

    /**
     * Besides sizing the handle circles, it insets both ends of the track, so a handle at 0 or at
     * the total length still fits inside the view.
     */
    private final float handleRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MediaSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels.
        handleRadius = 12 * density;
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // Half transparent, so the track drawn beneath stays visible through the range.
        rangePaint.setAlpha(128);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        positionPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        positionPaint.setStrokeWidth(2 * density);
    }

    public void setOnDurationListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public long getDurationStartMs() {
        return durationStartMs;
    }

    /**
     * The value is neither clamped to the other edge nor reported to the listener.
     */
    public void setDurationStartMs(long durationStartMs) {
        this.durationStartMs = durationStartMs;
        invalidate();
    }

    public long getDurationEndMs() {
        return durationEndMs;
    }

    public void setDurationEndMs(long durationEndMs) {
        this.durationEndMs = durationEndMs;
        invalidate();
    }

    public void setTimeMs(long startMs, long endMs) {
        this.durationStartMs = startMs;
        this.durationEndMs = endMs;
        invalidate();
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = positionMs;
        invalidate();
    }

    public void setTotalDurationMs(long totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
        invalidate();
    }

    /**
     * No redraw is needed, because the minimum only affects later drags.
     */
    public void setMinDurationMs(long minDurationMs) {
        this.minDurationMs = minDurationMs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is four handle radii (48 dp), unless the parent's spec forces
        // another size.
        int height = resolveSize((int) (handleRadius * 4), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = handleRadius;
        // The track runs from one handle radius to width minus one radius, the same span that toX
        // and toMs use.
        float right = getWidth() - handleRadius;
        canvas.drawRect(left, centerY - handleRadius / 2, right, centerY + handleRadius / 2, trackPaint);
        // Without a length, times cannot be mapped to x, so only the track is drawn.
        if (totalDurationMs <= 0) {
            return;
        }
        float startX = toX(durationStartMs);
        float endX = toX(durationEndMs);
        canvas.drawRect(startX, 0, endX, getHeight(), rangePaint);
        canvas.drawLine(startX, 0, startX, getHeight(), handlePaint);
        canvas.drawLine(endX, 0, endX, getHeight(), handlePaint);
        canvas.drawCircle(startX, centerY, handleRadius, handlePaint);
        canvas.drawCircle(endX, centerY, handleRadius, handlePaint);
        float posX = toX(positionMs);
        canvas.drawLine(posX, 0, posX, getHeight(), positionPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also refuses ACTION_DOWN, so the view receives none of the rest of
        // the gesture.
        if (!isEnabled() || totalDurationMs <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchType = nearestTouchType(x);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the horizontal drag part way
                    // through.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onSeekStarted(this, valueOf(touchType), touchType);
                }
                // The touched item jumps to the finger at once, not on the first move.
                moveTo(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // touchType stays 0 when the down event was refused, so stray moves change
                // nothing.
                if (touchType != 0) {
                    moveTo(x);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (touchType != 0) {
                    // ACTION_UP applies the final finger position; a cancel keeps the last moved
                    // value.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(x);
                    }
                    int type = touchType;
                    // Cleared before the callback so the view is already idle when the listener
                    // runs; the saved type goes into the report.
                    touchType = 0;
                    if (listener != null) {
                        listener.onSeekFinished(this, valueOf(type), type);
                    }
                }
                return true;
            }
        }
        // Other actions, such as extra pointers, fall through to View.
        return super.onTouchEvent(event);
    }

    /**
     * A handle within reach of the finger wins; otherwise a touch inside the range moves the
     * position and one outside it moves the nearer edge.
     */
    private int nearestTouchType(float x) {
        // Example with 10000 ms total, a width of 1000 px and a radius of 12 px (976 px of track):
        // a start of 2000 ms sits at 12 + 0.2 × 976 = 207.2 px.
        float startDistance = Math.abs(x - toX(durationStartMs));
        float endDistance = Math.abs(x - toX(durationEndMs));
        // When both handles sit together, the side of the touch decides.
        boolean startNearer = startDistance < endDistance
                || (startDistance == endDistance && x < toX(durationStartMs));
        // The reach is 1.5 radii (18 px in the example), so a touch at x = 220 is 12.8 px from the
        // start handle and returns 1.
        if (Math.min(startDistance, endDistance) <= handleRadius * 1.5f) {
            return startNearer ? 1 : 3;
        }
        long ms = toMs(x);
        // Strict bounds send a touch exactly on an edge to that edge's handle. With the end at
        // 8000 ms (792.8 px), x = 400 reads as 3975 ms and gives 2, while x = 900 reads as 9098 ms
        // and gives 3.
        if (ms > durationStartMs && ms < durationEndMs) {
            return 2;
        }
        return startNearer ? 1 : 3;
    }

    private void moveTo(float x) {
        long ms = toMs(x);
        if (touchType == 1) {
            // The start is held between 0 and end − minimum; for example, end 8000 with minimum
            // 1000 and the finger at 9000 gives 7000.
            durationStartMs = Math.max(0, Math.min(ms, durationEndMs - minDurationMs));
            // The play position follows whichever edge is dragged.
            positionMs = durationStartMs;
        } else if (touchType == 3) {
            // The end is held between start + minimum and the total length.
            durationEndMs = Math.min(totalDurationMs, Math.max(ms, durationStartMs + minDurationMs));
            positionMs = durationEndMs;
        } else if (touchType == 2) {
            // A position drag stays inside the chosen range.
            positionMs = Math.max(durationStartMs, Math.min(ms, durationEndMs));
        }
        // Position drags leave the range unchanged, so only edge drags report onRangeChanged.
        if (touchType != 2 && listener != null) {
            listener.onRangeChanged(durationStartMs, durationEndMs,
                    durationEndMs - durationStartMs, touchType);
        }
        invalidate();
    }

    private long valueOf(int type) {
        // Type 0 or 2 both return positionMs.
        return type == 1 ? durationStartMs : type == 3 ? durationEndMs : positionMs;
    }

    private float toX(long ms) {
        float width = getWidth() - 2 * handleRadius;
        // Times below 0 or past the total are pinned to the track ends.
        float fraction = totalDurationMs > 0 ? (float) ms / totalDurationMs : 0f;
        return handleRadius + Math.max(0f, Math.min(1f, fraction)) * width;
    }

    private long toMs(float x) {
        float width = getWidth() - 2 * handleRadius;
        // Before layout, or when the view is narrower than two radii, every x reads as 0 ms.
        if (width <= 0) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - handleRadius) / width));
        // The cast truncates: 0.3975 of 10000 ms gives 3975.
        return (long) (fraction * totalDurationMs);
    }
}
