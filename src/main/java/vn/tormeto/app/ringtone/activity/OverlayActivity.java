/*
 * Shows the activify_exit layout, ignores Back, and after 2000 ms ends the task, using
 * finishAndRemoveTask on Lollipop and later and finishAffinity before that.
 */
package vn.tormeto.app.ringtone.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import vn.tormeto.app.ringtone.R;

public class OverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activify_exit);

        // The no-argument Handler posts to the creating thread's looper, so the close runs on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }
        }, 2000);
    }

    /**
     * Back is ignored, so the screen stays until the delayed close.
     */
    @Override
    public void onBackPressed() {

    }
}
