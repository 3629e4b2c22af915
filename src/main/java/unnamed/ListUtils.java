package unnamed;

import java.util.Collection;

/**
 * Small helpers for lists.
 */
public class ListUtils {

    /** True for a null or an empty collection. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
