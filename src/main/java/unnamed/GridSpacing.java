/*
 * Picks the grid's column count from the screen orientation. The one-argument getSpanCount reads
 * the context's current configuration, and the two-argument one uses the configuration it is
 * given.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Column counts of the picker grid: one for landscape and one for portrait.
 */
public class GridSpacing {
    private final int landscapeSpanCount;
    private final int portraitSpanCount;

    public GridSpacing(int landscapeSpanCount, int portraitSpanCount) {
        this.landscapeSpanCount = landscapeSpanCount;
        this.portraitSpanCount = portraitSpanCount;
    }

    public int getSpanCount(Context context) {
        return getSpanCount(context, context.getResources().getConfiguration());
    }

    public int getSpanCount(Context context, Configuration configuration) {
        // Only ORIENTATION_LANDSCAPE gives the landscape count; portrait, square and undefined all
        // fall through to the portrait count.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return landscapeSpanCount;
        return portraitSpanCount;
    }
}
