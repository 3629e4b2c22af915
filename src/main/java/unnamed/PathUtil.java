package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Path clean-up for comparing paths as text.
 */
public class PathUtil {

    /**
     * Folds repeated separators, "." and ".." segments, e.g. "/sdcard//Music/./a/../b.mp3" gives
     * "/sdcard/Music/b.mp3"; a ".." at the root stays there.
     */
    public static String normalize(String path) {
        boolean absolute = path.startsWith("/");
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder(absolute ? "/" : "");
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }
}
