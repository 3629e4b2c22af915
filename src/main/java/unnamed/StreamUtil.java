package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Closing is left to the caller (see CloseUtils).
 */
public class StreamUtil {

    /**
     * Copies everything from input to output through a buffer of bufferSize bytes, then flushes
     * the output.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        output.flush();
        return total;
    }
}
