/*
 * Shows a millisecond time as text and lets the user replace it through a dialog. The owner sets
 * the time and the bounds through setters. A tap builds a fresh input dialog prefilled with the
 * current time. Its OK button parses the text with parseTime, clamps the result, shows it through
 * setDurationMs and then tells the listener. Values set in code go through setDurationMs directly
 * and are not clamped.
 */
package vn.tormeto.app.ringtone.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.TimeFormatter;

import vn.tormeto.app.ringtone.R;

/**
 * A time text (mm:ss) kept between a minimum and a maximum. A tap opens a small dialog where the
 * user types a new time ("1:05", "01:05.5", "65" or "0:01:05"); the value, held to the bounds, is
 * shown and handed to the listener.
 */
public class MediaTimeView extends TextView implements View.OnClickListener {

    public interface TimeViewListener {
        void onTimeChanged(MediaTimeView view, long milli);
    }

    private long durationMs;
    private long minDurationMs;
    /**
     * With no maximum set, only the minimum (0 by default) limits what is typed.
     */
    private long maxDurationMs = Long.MAX_VALUE;
    private TimeViewListener listener;

    public MediaTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own click listener, so another setOnClickListener call would replace the
        // dialog.
        setOnClickListener(this);
    }

    public void setOnVideoTimeChanged(TimeViewListener listener) {
        this.listener = listener;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Shows the time; the listener is not told.
     */
    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        setText(TimeFormatter.formatDuration(durationMs));
    }

    public void setMinDurationMs(long minDurationMs) {
        this.minDurationMs = minDurationMs;
    }

    public void setMaxDurationMs(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    @Override
    public void onClick(View v) {
        // A new EditText for each tap, so no text carries over from an earlier dialog.
        final EditText edit = new EditText(getContext());
        edit.setSingleLine(true);
        // Plain text input rather than a number type, so the colon separators can be typed.
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        edit.setText(TimeFormatter.formatWithTenths(durationMs));
        // Selected so that typing replaces the prefilled time.
        edit.selectAll();
        new AlertDialog.Builder(getContext())
                .setTitle(getContentDescription())
                .setView(edit)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long ms = parseTime(edit.getText().toString());
                        // Unreadable input closes the dialog with the time unchanged and the
                        // listener not called.
                        if (ms < 0) {
                            return;
                        }
                        // Held to the bounds, e.g. 5:00 with a maximum of 3:20 gives 3:20.
                        ms = Math.max(minDurationMs, Math.min(maxDurationMs, ms));
                        // The view is updated before the listener runs, so getDurationMs already
                        // returns the new value inside the callback.
                        setDurationMs(ms);
                        if (listener != null) {
                            listener.onTimeChanged(MediaTimeView.this, ms);
                        }
                    }
                })
                .show();
    }

    /**
     * Reads "[[h:]m:]s[.f]" into milliseconds, e.g. "01:05.5" gives 65500; -1 when unreadable.
     */
    private static long parseTime(String text) {
        try {
            // String.split drops trailing empty parts, while an empty input leaves one empty part
            // that parseDouble rejects, giving -1.
            String[] parts = text.trim().split(":");
            if (parts.length > 3) {
                return -1;
            }
            double seconds = 0;
            for (String part : parts) {
                double value = Double.parseDouble(part.trim());
                if (value < 0) {
                    return -1;
                }
                // Each earlier part carries a factor of 60: "0:01:05" gives (0 × 60 + 1) × 60 + 5
                // = 65 s. Parts are not held below 60, so "1:75" gives 135 s.
                seconds = seconds * 60 + value;
            }
            // Rounded to whole milliseconds: 65.5 s gives 65500.
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
