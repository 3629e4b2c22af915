package unnamed;

import android.content.Context;

/**
 * A tint given by reference to a resource (a colour or colour state list), read from a view's
 * attributes by {@link AttributeUtil#getResourceTint}.
 */
public class ResourceTint {

    public ResourceTint(Context context, int resourceId) {
        // Nothing reads the tint back, so neither value is kept.
    }
}
