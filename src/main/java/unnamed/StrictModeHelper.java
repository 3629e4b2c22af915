/*
 * Builds a small table of strings when the class loads and uses its first entry to call a
 * no-argument StrictMode static method reflectively on API 24 and later. When that call throws, or
 * when debugFlag is nonzero, the VM policy is reset to an empty one. Below API 24 it does nothing.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;

public class StrictModeHelper {
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        // The second block is written after the first one's entries, starting at the count the
        // first call returns.
        int count = decodeBlock("", '\u001d', 61, decoded, 0);
        decodeBlock("", '\u0012', 60, decoded, count);
        strings = decoded;
    }

    // Splits a block of length-prefixed pieces and stores each decoded piece in order.
    private static int decodeBlock(String block, int length, int limit, String[] out, int count) {
        int position = -1;
        // An empty block leaves every remaining entry empty
        if (block.isEmpty()) {
            java.util.Arrays.fill(out, count, out.length, "");
            return out.length;
        }
        while (true) {
            // Each piece starts one character after the previous end, and the character at that
            // end gives the next piece's length; reading stops once the end reaches limit.
            int start = position + 1;
            out[count++] = decode(block.substring(start, start + length));
            position = start + length;
            if (position >= limit) {
                return count;
            }
            length = block.charAt(position);
        }
    }

    private static String decode(String piece) {
        char[] chars = piece.toCharArray();
        int index = 0;
        // Each character is XORed with a key that repeats every 7 indices. The do-while reads
        // index 0 before testing, so the piece must not be empty.
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 87;
                    break;
                case 1:
                case 5:
                    key = 68;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                    key = 38;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        } while (++index < chars.length);
        return new String(chars).intern();
    }

    // Invokes the StrictMode method looked up by name; falls back to an empty VM policy.
    public static void relaxVmPolicy() {
        int flag = StringUtils.debugFlag;
        // On API 24 and later, a nonzero debugFlag still resets the policy after the reflective
        // call succeeds, and any failure to find or invoke the method resets it too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method method = StrictMode.class.getMethod(strings[0]);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null);
                    if (flag == 0) {
                        return;
                    }
                }
                resetVmPolicy();
            } catch (Throwable e) {
                resetVmPolicy();
            }
        }
    }

    public static void resetVmPolicy() {
        try {
            // A builder with no detect or penalty calls gives a VM policy that checks nothing.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Throwable ignored) {
        }
    }
}
