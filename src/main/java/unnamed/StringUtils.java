package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class StringUtils {
    public static int debugFlag = 0;
    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        int count = decodeBlock("", '\u0005', 80, decoded, 0);
        decodeBlock("", '\u0005', 27, decoded, count);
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
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 109;
                    break;
                case 5:
                    key = 108;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        } while (++index < chars.length);
        return new String(chars).intern();
    }

    public static String formatSize(long size) {
        if (size < 0L) {
            return strings[1];
        }
        if (size >= 0L && size < 1024L) {
            return String.valueOf(size) + strings[3];
        }

        // Unit index in steps of 1024
        int unit = (63 - Long.numberOfLeadingZeros(size)) / 10;
        if (unit >= strings[2].length()) {
            return String.valueOf(size);
        }
        Locale locale = Locale.getDefault();
        double value = (double) size / (1L << unit * 10);
        return String.format(locale, strings[7], value, strings[2].charAt(unit));
    }

    public static String readStream(InputStream stream, int bufferSize) {
        int flag = debugFlag;
        char[] buffer = new char[bufferSize];
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(stream, strings[8]);
            int read = reader.read(buffer);
            if (flag != 0 || read != -1) {
                do {
                    builder.append(buffer, 0, read);
                    read = reader.read(buffer);
                } while (read != -1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A failed read gives null, not the text read so far.
            return null;
        } finally {
            CloseUtils.closeQuietly(reader);
            CloseUtils.closeQuietly(stream);
        }
        return builder.toString();
    }

    public static boolean isBlank(String text) {
        if (text != null) {
            if (!text.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public static String hashString(String text) {
        if (isBlank(text)) {
            throw new NullPointerException(strings[9]);
        }

        // Up to three attempts before falling back to hashCode()
        for (int attempt = 0; attempt < 3; ++attempt) {
            try {
                MessageDigest digest = MessageDigest.getInstance(strings[5]);
                digest.update(text.getBytes(strings[6]));
                return String.format(strings[0], new BigInteger(1, digest.digest()));
            } catch (Throwable ignored) {
            }
        }

        return String.valueOf(text.hashCode());
    }

    public static boolean startsWithSafe(String text, String prefix) {
        if (text != null && prefix != null) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyBlank(String... values) {
        boolean blank = true;
        if (values != null && values.length > 0) {
            for (String value : values) {
                blank = isBlank(value);
                if (blank) {
                    return blank;
                }
            }
        }
        return blank;
    }

    public static Spanned fromHtmlCompat(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static boolean endsWithSafe(String text, String suffix) {
        if (text != null && suffix != null) {
            if (text.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
