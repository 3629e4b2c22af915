package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

/**
 * Resource lookups through AppCompat (colour state lists and vector drawables on every version).
 * Each returns null when the resource cannot be read, so callers can fall back.
 */
public class ResourceCompat {

    public static ColorStateList getColorStateList(Context context, int resourceId) {
        try {
            return AppCompatResources.getColorStateList(context, resourceId);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        try {
            return AppCompatResources.getDrawable(context, resourceId);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
