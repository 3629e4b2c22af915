package unnamed;

import java.io.Closeable;

/**
 * Closes streams, readers and cursors without letting a failure escape.
 */
public class CloseUtils {

    /**
     * Closes the given resource; null is ignored and any error while closing is swallowed.
     *
     * @param closeable the resource to close, may be null
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
