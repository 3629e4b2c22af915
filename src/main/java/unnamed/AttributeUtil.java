package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Utility class for getting attribute values from TypedArray, especially with resource indirection support.
 */
public class AttributeUtil {

    /** 
     * Gets ColorStateList from TypedArray, resolving resource references first.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        // A resource reference is resolved through ResourceCompat first. The TypedArray's own
        // lookup is used if the attribute is absent, holds a literal value with no id, or
        // ResourceCompat returns null.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = ResourceCompat.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /** 
     * Gets Drawable from TypedArray, resolving resource references first.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        // Same order as getColorStateList: resolve the reference through ResourceCompat first,
        // then fall back to the TypedArray's own drawable.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = ResourceCompat.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /** Wraps the referenced resource in a ResourceTint, or returns null if there is none. */
    public static ResourceTint getResourceTint(Context context, TypedArray typedArray, int index) {
        // Only a resource reference yields a ResourceTint. A missing attribute or a literal value
        // gives null.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return new ResourceTint(context, resourceId);
            }
        }
        return null;
    }

    /** Returns index if present, fallback otherwise. */
    static int resolveIndex(TypedArray typedArray, int index, int fallback) {
        // Lets a caller prefer one attribute index and fall back to another when the first is
        // unset.
        if (typedArray.hasValue(index)) {
            return index;
        }
        return fallback;
    }
}
