/*
 * Base tab view for media lists that holds an "unknown" label and the MediaManager instance for
 * subclasses. It shows a toast whenever the base view clears its items. It also provides helpers
 * to sort files newest-first and to share or open a file through a FileProvider content URI.
 */
package vn.tormeto.app.ringtone.tabview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.android.appsupport.internal.widget.AbstractTabView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.MediaManager;
import unnamed.ToastUtil;

import vn.tormeto.app.ringtone.R;

public abstract class MyMediaTabView<T> extends AbstractTabView<T> {
    String unknownLabel;
    MediaManager manager;

    public MyMediaTabView(Activity activity) {
        super(activity);
        unknownLabel = activity.getString(R.string.text_unknown);
        manager = MediaManager.getInstance(activity);
    }

    /**
     * Runs each time the base class clears the views, so every empty result also shows the toast.
     */
    @Override
    protected void clearViews() {
        super.clearViews();
        ToastUtil.showToast(getActivity(), R.string.text_no_items);
    }

    /**
     * Sorts the list in place by lastModified, descending; for example, a file with 200 comes
     * before one with 100. Missing files report 0 and so sort last. Any failure, such as a null
     * list, is swallowed.
     */
    protected void sortByModifiedDesc(List<File> files) {
        try {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return compareByModified(o1, o2);
                }

                public int compareByModified(File f1, File f2) {
                    Long f1Date = f1.lastModified();
                    return Long.valueOf(f2.lastModified()).compareTo(f1Date);
                }
            });
        } catch (Throwable e) {
            // Ignore sorting error
        }
    }

    protected void shareFile(String filePath, String mimeType) {
        shareFile(new File(filePath), mimeType);
    }

    /**
     * getUriForFile throws when the file lies outside the provider's configured paths, and that
     * case ends in the error toast. The authority string must match the provider declared for the
     * app.
     */
    protected void shareFile(File file, String mimeType) {
        try {
            // Create the content URI
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "vn.tormeto.app.ringtone.provider", file);

            // Create the share intent with the content URI
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_TEXT, "Some text you would like to share...");

            // Add flags for permission granting
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Start the share activity
            getActivity().startActivity(Intent.createChooser(intent, "Share via..."));
        } catch (Throwable e) {
            ToastUtil.showToast(getActivity(), R.string.toast_error);
        }
    }

    protected void viewFile(String filePath, String mimeType) {
        viewFile(new File(filePath), mimeType);
    }

    protected void viewFile(File file, String mimeType) {
        // Like shareFile, a failure shows the error toast, for example when no activity handles
        // ACTION_VIEW for the type.
        try {
            // Create the content URI
            Uri fileUri = FileProvider.getUriForFile(getActivity(), "vn.tormeto.app.ringtone.provider", file);

            // Create the view intent with the content URI
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Data and type are set in one call because setData and setType each clear the other.
            intent.setDataAndType(fileUri, mimeType);

            // Add flags for permission granting
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Start the view activity
            getActivity().startActivity(intent);
        } catch (Throwable e) {
            ToastUtil.showToast(getActivity(), R.string.toast_error);
        }
    }
}
