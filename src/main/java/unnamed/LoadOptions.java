package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options for the picker's thumbnails, with the setters the picker chains returning this
 * type: new LoadOptions().placeholder(id).error(id).centerCrop().dontAnimate().
 */
public class LoadOptions extends RequestOptions {

    @Override
    public LoadOptions placeholder(int resourceId) {
        return (LoadOptions) super.placeholder(resourceId);
    }

    @Override
    public LoadOptions error(int resourceId) {
        return (LoadOptions) super.error(resourceId);
    }

    @Override
    public LoadOptions centerCrop() {
        return (LoadOptions) super.centerCrop();
    }

    @Override
    public LoadOptions dontAnimate() {
        return (LoadOptions) super.dontAnimate();
    }
}
