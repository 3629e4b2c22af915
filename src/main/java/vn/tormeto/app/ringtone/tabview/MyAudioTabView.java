/*
 * Shows the audio files found in an external "DCIM/Ringtone" folder as a list, with per-item
 * actions in a popup menu: open in the editor activity, set as ringtone, alarm or notification,
 * share, open with another app, rename and delete. loadItems builds the list from cached entries
 * of manager plus fresh AudioInfoReader reads, and onDataLoaded builds the recycler view around
 * that result. A click on an item stores it in selectedAudio and selectedPosition, and every
 * dialog handler then reads those two fields, so they must describe the item the menu was opened
 * for. Swipe-to-refresh reruns loadItems on a worker thread and posts the result back to the view.
 */
package vn.tormeto.app.ringtone.tabview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AudioInfoReader;
import unnamed.BaseRecyclerAdapter;
import unnamed.ActivityStateUtil;
import unnamed.KeyboardUtil;
import unnamed.MediaScannerUtil;
import unnamed.RingtoneHelper;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.ToastUtil;

import vn.tormeto.app.ringtone.R;
import vn.tormeto.app.ringtone.activity.RingdroidEditActivity;
import vn.tormeto.app.ringtone.model.AudioParameters;

public class MyAudioTabView extends MyMediaTabView<AudioParameters>
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener {

    private AudioAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView hintView;
    /**
     * Set by the adapter's item click before the popup opens, and read later by the menu and
     * dialog callbacks; selectedPosition is the adapter index used to update or remove that row.
     */
    private AudioParameters selectedAudio;
    private int selectedPosition;
    /**
     * Matched as lowercase filename endings by getAudioFileList, with no dot required before them.
     */
    private List<String> supportedExtensions = Arrays.asList(
            "mp3", "flac", "aac", "wav", "m4a", "ogg", "oga", "3gp", "wma");

    public MyAudioTabView(Activity activity) {
        super(activity);
        loadWhenReady();
    }

    @Override
    protected ArrayList<AudioParameters> loadItems() {
        // A null list means the folder held no matching files; null is then returned and the cache
        // is not touched.
        List<File> fileList = getAudioFileList();
        ArrayList<AudioParameters> myAudioList = null;
        if (fileList != null && fileList.size() > 0) {
            ArrayList<String> removeList = new ArrayList<>();
            List<String> fileNames = new ArrayList<>();
            for (File f : fileList) {
                fileNames.add(f.getPath());
            }

            // insert audio parameters into the list
            myAudioList = manager.loadCached(fileNames, removeList);
            // An empty cache result means every file in fileList is read, in the order
            // sortByModifiedDesc leaves it, and saved; a file AudioInfoReader returns null for is
            // skipped and not saved.
            if (myAudioList.isEmpty()) {
                sortByModifiedDesc(fileList);
                AudioParameters params;
                for (File file : fileList) {
                    params = AudioInfoReader.readFile(file, unknownLabel);
                    if (params != null) {
                        myAudioList.add(params);
                    }
                }
                manager.saveAll(myAudioList);
            } else if (fileNames.size() > 0) {
                AudioParameters params;
                ArrayList<AudioParameters> saveList = new ArrayList<>();
                for (String path : fileNames) {
                    params = AudioInfoReader.readPath(path, unknownLabel);
                    if (params != null) {
                        myAudioList.add(params);
                        saveList.add(params);
                    }
                }
                manager.saveAll(saveList);
            }
            // Cached and newly read items together, newest modification first.
            Collections.sort(myAudioList, new Comparator<AudioParameters>() {
                @Override
                public int compare(AudioParameters o1, AudioParameters o2) {
                    // Comparing o2 against o1 reverses the order, so with dates 100 and 200 the
                    // item dated 200 comes first; Long.compareTo avoids any overflow from
                    // subtracting the dates.
                    return Long.valueOf(o2.getDateAdded()).compareTo(o1.getDateAdded());
                }
            });
            // Reached only when the folder held files; with an empty folder no cache entries are
            // discarded.
            manager.discard(removeList);
        }
        return myAudioList;
    }

    @Override
    protected void onDataLoaded(final ArrayList<AudioParameters> myAudioList) {
        super.onDataLoaded(myAudioList);
        final Context context = getContext();
        // Inflated against this view without attaching, so the layout params fit this parent, and
        // then added through addFullWidth.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycler_view, this, false);

        hintView = view.findViewById(R.id.text_hint);

        swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_listView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // This overload, which gets the item and its position, drives the menu; the two-argument
        // onItemClick of this view, registered below, does nothing.
        adapter = new AudioAdapter(context, myAudioList) {
            @Override
            public void onItemClick(View v, AudioParameters audio, int position) {
                // A null item opens no menu and keeps the previous selection.
                if (audio != null) {
                    selectedAudio = audio;
                    selectedPosition = position;
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.inflate(R.menu.menu_my_audio);
                    popup.setGravity(Gravity.CENTER_VERTICAL);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent;
                            switch (item.getItemId()) {
                                case R.id.action_menu_cut:
                                    intent = new Intent(context, RingdroidEditActivity.class);
                                    intent.putExtra("path", selectedAudio.getPath());
                                    getActivity().startActivity(intent);
                                    break;
                                case R.id.action_menu_set_as:
                                    showSetAsDialog();
                                    break;
                                case R.id.action_menu_share:
                                    shareFile(selectedAudio.getPath(), "audio/*");
                                    break;
                                case R.id.action_menu_open_with:
                                    viewFile(selectedAudio.getPath(), "audio/*");
                                    break;
                                case R.id.action_menu_rename:
                                    showRenameDialog();
                                    break;
                                case R.id.action_menu_delete:
                                    showDeleteDialog();
                                    break;
                            }
                            return false;
                        }
                    });

                    popup.show();
                }
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        addFullWidth(view);
    }

    @Override
    public void onRefresh() {
        // Does nothing before onDataLoaded has created the adapter. adapter.reset is the call
        // stopPlayback uses, so a refresh also stops playback before the list is replaced.
        if (adapter != null) {
            adapter.reset();
            reloadAudioList();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onItemLongClick(View v, int position) {
    }

    public void pausePlayback() {
        if (adapter != null) {
            adapter.pausePlayback();
        }
    }

    public void stopPlayback() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * Returns null rather than an empty list when listFiles gives null (missing or unreadable
     * folder) or finds no matching file; loadItems treats that as nothing to load.
     */
    private List<File> getAudioFileList() {
        File outputDir = StorageUtil.getExternalDir(getContext(), "DCIM/Ringtone");
        File[] files = outputDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name != null) {
                    // Lowercasing makes the match case-insensitive, so "Song.MP3" is accepted.
                    name = name.toLowerCase();
                    for (String ext : supportedExtensions) {
                        if (name.endsWith(ext)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return (files == null || files.length <= 0) ? null : Arrays.asList(files);
    }

    private void showSetAsDialog() {
        final Activity activity = getActivity();
        // From API 23 on, changing default sounds needs the write-settings permission. Without it,
        // this only explains the need and offers the system settings page for this package, and
        // the user must choose the menu item again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_title_permissions)
                    .setMessage(R.string.dialog_message_write_setting)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Throwable ignored) {
                            }
                        }
                    }).show();
            return;
        }

        if (selectedAudio != null) {
            // The dialog index follows this order: 0 ringtone, 1 alarm, 2 notification.
            String[] labelArray = {
                    activity.getString(R.string.text_set_as_ringtone),
                    activity.getString(R.string.text_set_as_alarm),
                    activity.getString(R.string.text_set_as_notification)
            };
            new AlertDialog.Builder(activity).setTitle(R.string.text_menu_set_as)
                    .setItems(labelArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                int type = -1;
                                int message = 0;
                                // The current default is read before it is replaced, so the
                                // snackbar can offer to put it back.
                                Uri backupUri = null;
                                if (which == 0) {
                                    message = R.string.toast_set_as_ringtone;
                                    backupUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
                                    type = RingtoneManager.TYPE_RINGTONE;
                                } else if (which == 1) {
                                    message = R.string.toast_set_as_alarm;
                                    backupUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
                                    type = RingtoneManager.TYPE_ALARM;
                                } else if (which == 2) {
                                    message = R.string.toast_set_as_notification;
                                    backupUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
                                    type = RingtoneManager.TYPE_NOTIFICATION;
                                }

                                String path = selectedAudio.getPath();
                                // type stays -1 for any other index, and that case or a null path
                                // ends in the error toast without changing anything.
                                if (type > -1 && path != null) {
                                    boolean result = RingtoneHelper.setRingtoneFromFile(activity, type, new File(path));
                                    // No restore offer is shown when setting failed (the error toast
                                    // is) or when there was no previous default.
                                    if (result && backupUri != null) {
                                        showRestoreSnackbar(message, type, backupUri);
                                    } else if (!result) {
                                        ToastUtil.showToast(activity, R.string.toast_error);
                                    }
                                } else {
                                    ToastUtil.showToast(activity, R.string.toast_error);
                                }
                            } catch (Throwable ignored) {
                                ToastUtil.showToast(activity, R.string.toast_error);
                            }
                        }
                    }).show();
        }
    }

    private void showRestoreSnackbar(int message, final int ringtoneType, final Uri uri) {
        final Activity activity = getActivity();
        // 6000 is passed as a custom duration in milliseconds.
        Snackbar.make(this, message, 6000)
                .setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .setAction(R.string.dialog_button_restore, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Sets the saved URI back as the default of the same type; a failure
                            // here is silent and shows no toast.
                            RingtoneHelper.setRingtoneFromUri(activity, ringtoneType, uri);
                            ToastUtil.showToast(activity, R.string.toast_set_as_restore);
                        } catch (Throwable ignored) {
                        }
                    }
                }).show();
    }

    private void showRenameDialog() {
        final Activity activity = getActivity();
        if (selectedAudio == null) {
            return;
        }

        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_layout_confirm_editor, null);

            final EditText editText = dialogView.findViewById(R.id.edit_text);
            View btnExit = dialogView.findViewById(R.id.btn_exit);
            final TextView btnProcess = dialogView.findViewById(R.id.btn_process);

            btnProcess.setText(R.string.dialog_button_ok);
            editText.setText(selectedAudio.getTitle());
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A blank name disables OK. The check runs only on edits, so the button starts
                    // enabled with the current title.
                    boolean hasError = StringUtils.isBlank(s.toString());
                    btnProcess.setEnabled(!hasError);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Selects the part before the last dot, so typing replaces the name but keeps the
            // extension, e.g. "song.mp3" has its dot at 4 and selects "song"; a title without a
            // dot, or one starting with a dot, gets no selection.
            int dotIndex = selectedAudio.getTitle().lastIndexOf(".");
            if (dotIndex > 0) {
                editText.setSelection(0, dotIndex);
            }
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(activity, editText);
                }
            }, 200L);

            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.text_menu_rename)
                    .setView(dialogView)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Hides the keyboard however the dialog closes, since it was shown
                            // explicitly.
                            KeyboardUtil.hideKeyboard(activity, editText);
                        }
                    }).create();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons share this listener and close the dialog first; only the OK
                    // button goes on to rename.
                    alertDialog.dismiss();
                    if (view.getId() == R.id.btn_process) {
                        try {
                            String newName = editText.getText().toString();
                            File oldFile = new File(selectedAudio.getPath());
                            // The typed text becomes the file name in the same folder, so it must
                            // include any extension the user wants.
                            File newFile = new File(oldFile.getParentFile(), newName);
                            // An existing target is never overwritten; the user is told, and
                            // nothing changes.
                            if (newFile.exists()) {
                                ToastUtil.showToast(activity, activity.getString(R.string.toast_cannot_rename, newName));
                            } else {
                                // The model, list row, media store and cache are updated only when
                                // the rename succeeded; updateParameters receives the old path
                                // together with the item that now holds the new one.
                                if (oldFile.renameTo(newFile)) {
                                    selectedAudio.setPath(newFile.getPath());
                                    selectedAudio.setTitle(newName);
                                    adapter.notifyItemChanged(selectedPosition);
                                    MediaScannerUtil.scanFile(activity, newFile.getPath());
                                    manager.updateParameters(oldFile.getPath(), selectedAudio);
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            };
            btnExit.setOnClickListener(clickListener);
            btnProcess.setOnClickListener(clickListener);
            alertDialog.show();
        } catch (Throwable ignored) {
        }
    }

    private void showDeleteDialog() {
        final Activity activity = getActivity();
        if (selectedAudio != null) {
            new AlertDialog.Builder(activity).setTitle(selectedAudio.getTitle())
                    .setMessage(R.string.dialog_message_delete_permanently)
                    .setNegativeButton(R.string.dialog_button_exit, null)
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                File file = new File(selectedAudio.getPath());
                                // If the file could not be deleted, the list and the cache stay as
                                // they were.
                                if (file.delete()) {
                                    // Keeps the playing index in step with the shortened list:
                                    // deleting the playing row resets playback, and a playing row
                                    // after the deleted one moves up by one, e.g. with 2 deleted,
                                    // playing 5 becomes 4.
                                    int playingPosition = adapter.getPlayingPosition();
                                    if (playingPosition == selectedPosition) {
                                        adapter.reset();
                                    } else if (playingPosition > selectedPosition) {
                                        adapter.setPlayingPosition(playingPosition - 1);
                                    }
                                    adapter.removeItem(selectedPosition, true);
                                    hintView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                    // cập nhật mediaStore
                                    MediaScannerUtil.scanFile(activity, selectedAudio.getPath());
                                    manager.removeParameters(selectedAudio.getPath());
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }).show();
        }
    }

    private void reloadAudioList() {
        // The load runs off the UI thread, and post hands the result back to this view's UI
        // thread.
        new Thread(new Runnable() {
            // Carries the worker result to the posted runnable; it stays null when loadItems
            // throws.
            private ArrayList<AudioParameters> loaded = null;

            @Override
            public void run() {
                try {
                    loaded = loadItems();
                } catch (Throwable ignored) {
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The list is touched only while the activity is alive, but the
                            // refresh spinner is stopped either way.
                            if (ActivityStateUtil.isActivityAlive(getActivity())) {
                                // An empty or failed load leaves the list empty and shows the hint.
                                if (adapter != null) {
                                    adapter.clear();
                                    adapter.addAllItems(loaded);
                                    adapter.notifyDataSetChanged();
                                }
                                hintView.setVisibility((loaded == null || loaded.size() <= 0) ? View.VISIBLE : View.GONE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        }).start();
    }
}
