/*
 * Receives the grouped folder list, or null when the query returned no cursor.
 */
package unnamed;

import java.util.ArrayList;

public interface MediaLoadListener {
    void onMediaLoaded(ArrayList<FolderItem> items);
}
