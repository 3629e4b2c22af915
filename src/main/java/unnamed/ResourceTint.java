package unnamed;

import android.content.Context;

/**
 * A tint given by reference to a resource (a colour or colour state list), read from a view's
 * attributes by {@link AttributeUtil#getResourceTint}.
 */
public class ResourceTint {
    final Context context;
    final int resourceId;

    public ResourceTint(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }
}
