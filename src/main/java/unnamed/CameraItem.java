package unnamed;

/**
 * The camera tile of the grid: an item with no file, which opens the camera when tapped.
 */
public class CameraItem extends MediaItem {

    public CameraItem() {
        super(-1L, null, 0L, 0L);
    }
}
