/*
 * Shows the user's media in a MyAudioTabView placed inside root_view under a toolbar action bar
 * with an up button. The anonymous tab subclass couples the list to ads: clearing its views also
 * empties the ad container, and each data load triggers loadNativeAd after the tab has processed
 * the items. Pausing the activity pauses tab playback, and destroying it stops playback.
 */
package vn.tormeto.app.ringtone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.tormeto.app.ringtone.R;
import vn.tormeto.app.ringtone.model.AudioParameters;
import vn.tormeto.app.ringtone.tabview.MyAudioTabView;

/**
 * Activity managing and displaying the user's ringtones.
 */
public class ManagerRingtoneActivity extends FFmpegActivity {

    private MyAudioTabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById so the toolbar and root view exist.
        setContentView(R.layout.activity_my_ringtone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.text_my_media);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewGroup rootView = findViewById(R.id.root_view);
        tabView = new MyAudioTabView(this) {
            @Override
            protected void clearViews() {
                super.clearViews();
                ManagerRingtoneActivity.this.clearAdContainer();
            }

            @Override
            protected void onDataLoaded(ArrayList<AudioParameters> items) {
                // The superclass handles the items first, so the ad loads after the list is
                // updated.
                super.onDataLoaded(items);
                ManagerRingtoneActivity.this.loadNativeAd();
            }
        };
        rootView.addView(tabView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guard covers tabView being unset if onCreate did not get as far as assigning it.
        if (tabView != null) {
            tabView.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabView != null) {
            tabView.stopPlayback();
        }
    }

    private void clearAdContainer() {
        // A missing container throws on removeAllViews, and that error, like any other, is
        // swallowed.
        try {
            ViewGroup adContainer = findViewById(R.id.ad_container_view);
            adContainer.removeAllViews();
        } catch (Throwable ignored) {
        }
    }
}
