/*
 * Calls a TickListener about every 100 ms: start ticks at once, each tick queues the next message,
 * and stop clears the flag and drops the queued one.
 */
package vn.tormeto.app.ringtone.activity;

import android.os.Handler;
import android.os.Message;

class RepeatHandler extends Handler {

    private boolean running = false;
    private TickListener callback;

    public interface TickListener {
        void onTick();
    }

    public void start() {
        running = true;
        handleMessage(new Message());
    }

    void stop() {
        running = false;
        removeMessages(0);
    }

    void setCallback(TickListener callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            removeMessages(0);
            if (running) {
                // Queued before onTick, so a throwing or null callback still keeps ticking.
                sendMessageDelayed(obtainMessage(0), 100);
                callback.onTick();
            }
        } catch (Throwable ignored) {}
    }

}
