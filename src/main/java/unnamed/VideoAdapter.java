package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.GridUtils;

/**
 * Grid of video thumbnails (a frame of each video) with the duration on each tile; selection as
 * in PhotoAdapter.
 */
public class VideoAdapter extends PhotoAdapter {

    public VideoAdapter(Context context, GridUtils imageLoader, LoadOptions placeholder) {
        super(context, imageLoader, placeholder);
    }

    @Override
    void bindLabel(TextView labelView, MediaItem item) {
        labelView.setVisibility(View.VISIBLE);
        labelView.setText(item.getDurationText());
    }
}
