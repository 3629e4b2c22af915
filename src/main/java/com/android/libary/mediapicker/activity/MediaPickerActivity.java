/*
 * Activity that lets the user pick images, videos or audio (MEDIA_TYPES 1, 2, 3) from device
 * folders, optionally with a camera tile and multi-select. onCreate reads the options from the
 * intent extras, picks a loader and adapters for the media type, and fills the folder list and
 * grid when the loader calls back. Clicks on items, toolbar buttons and dialogs move the adapter
 * between single-pick and selectable mode. Results leave through returnResults: either as this
 * activity's RESULT_OK data or as extras to a caller-given target activity started with request
 * code 1006. External pickers, the camera and permission requests come back through
 * onActivityResult and onRequestPermissionsResult, keyed by request codes 1001 to 1007.
 */
package com.android.libary.mediapicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.libary.mediapicker.glide.GlideImageLoader;
import com.android.libary.mediapicker.glide.GridUtils;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityStateUtil;
import unnamed.AppResources;
import unnamed.BaseRecyclerAdapter;
import unnamed.BaseSoundAdapter;
import unnamed.FileUtils;
import unnamed.FolderAdapter;
import unnamed.FolderItem;
import unnamed.CameraItem;
import unnamed.GridSpacing;
import unnamed.ToastUtil;
import unnamed.MediaItem;
import unnamed.MediaLoader;
import unnamed.MediaLoadListener;
import unnamed.AudioRecentLoader;
import unnamed.ImageRecentLoader;
import unnamed.VideoRecentLoader;
import unnamed.PhotoAdapter;
import unnamed.SoundAdapter;
import unnamed.VideoAdapter;
import unnamed.LoadOptions;
import unnamed.PermissionHelper;

public class MediaPickerActivity extends AppCompatActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Target for a single chosen path; the extra CLASS_NAME_1 sets it, and when it is null the
     * result is returned to the caller instead.
     */
    private Class<?> firstTargetClass;
    /**
     * Target used when several paths are returned from the done button.
     */
    private Class<?> secondTargetClass;
    /**
     * Activity opened for the "open file" option; null falls back to OptionPickerActivity.
     */
    private Class<?> optionClass;
    private int mediaType;
    private int columnCount = 0;
    /**
     * Upper bound on selections, 15 unless MAX_COUNT overrides it; the value 1 hides the
     * multi-select button.
     */
    private int maxCount = 15;
    private boolean showCamera;
    private boolean showMultiSelect;
    private boolean finishOnSelect;

    /**
     * Position of the folder whose items the grid currently shows, starting at 0 because onCreate
     * fills the grid from the first folder.
     */
    private int lastFolderPosition;
    /**
     * View id of the source chosen in the option dialog, kept only when "skip" was checked so the
     * next more-pick press goes straight to that source; 0 means none is remembered.
     */
    private int pendingOption;
    /**
     * Sent as the clear_cache extra; the uncheck dialog sets it true, and a selection returned by
     * a target activity resets it to false.
     */
    private boolean clearCache;
    /**
     * File the camera app writes into; it is kept between captureImage and the 1005 result.
     */
    private File captureFile;

    private TextView recentLabel;
    private View multiCheckButton;
    private View morePickButton;
    private View exitButton;
    private View closeButton;
    private TextView doneText;
    private AlertDialog optionDialog;

    private RecyclerView listView;
    private RecyclerView gridView;
    private View progressBar;

    private BaseSoundAdapter mediaAdapter;
    private FolderAdapter folderAdapter;

    private final GridSpacing itemSpacing = new GridSpacing(4, 3);

    /**
     * Requested together with request code 1007 before capturing a photo into app storage.
     */
    private final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        this.mediaType = bundle != null ? bundle.getInt("MEDIA_TYPES", 0) : 0;
        // Only 1 (image), 2 (video) and 3 (audio) are accepted; a missing extra gives 0 and the
        // activity closes before inflating any layout.
        if (mediaType <= 0 || mediaType > 3) {
            finish();
            return;
        }

        setContentView(AppResources.LayoutIds.mp_activity_media_picker);

        recentLabel = findViewById(AppResources.ViewIds.mp_recently);
        multiCheckButton = findViewById(AppResources.ViewIds.mp_multi_check);
        morePickButton = findViewById(AppResources.ViewIds.mp_more_pick);
        exitButton = findViewById(AppResources.ViewIds.mp_exit);
        closeButton = findViewById(AppResources.ViewIds.mp_close);
        doneText = findViewById(AppResources.ViewIds.mp_text_done);

        exitButton.setOnClickListener(this);
        morePickButton.setOnClickListener(this);
        multiCheckButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doneText.setOnClickListener(this);
        recentLabel.setOnClickListener(this);

        listView = findViewById(AppResources.ViewIds.mp_recycler_listView);
        gridView = findViewById(AppResources.ViewIds.mp_recycler_gridView);
        progressBar = findViewById(AppResources.ViewIds.mp_progress_bar);

        columnCount = itemSpacing.getSpanCount(this);
        // The bundle cannot be null here, since a null bundle gives mediaType 0 and returns
        // earlier; an explicit COLUMN_COUNT replaces the span count computed from the screen.
        columnCount = bundle.getInt("COLUMN_COUNT", columnCount);
        maxCount = bundle.getInt("MAX_COUNT", maxCount);
        showCamera = bundle.getBoolean("SHOW_CAMERA");
        showMultiSelect = bundle.getBoolean("SHOW_MULTI_SELECTED");
        finishOnSelect = bundle.getBoolean("FINISH_ACTIVITY");

        firstTargetClass = (Class<?>) bundle.getSerializable("CLASS_NAME_1");
        secondTargetClass = (Class<?>) bundle.getSerializable("CLASS_NAME_2");
        optionClass = (Class<?>) bundle.getSerializable("CLASS_NAME_3");

        ArrayList<String> paths = bundle.getStringArrayList("SELECTED_ITEMS");
        GridUtils imageLoader = GlideImageLoader.with(this.getApplicationContext());
        MediaLoader mediaLoader;

        // Each media type gets its own loader, placeholder drawable and item adapter; audio uses a
        // single-column list while images and video use a grid of columnCount columns.
        if (mediaType == 2) {
            LoadOptions options = new LoadOptions().placeholder(AppResources.DrawableIds.mp_ic_placeholder_movie)
                    .error(AppResources.DrawableIds.mp_ic_placeholder_movie).centerCrop().dontAnimate();
            mediaLoader = new VideoRecentLoader(this, getSupportLoaderManager());
            gridView.setLayoutManager(new GridLayoutManager(this, columnCount));
            mediaAdapter = new VideoAdapter(this, imageLoader, options);
            folderAdapter = new FolderAdapter(this, imageLoader, options);
        } else if (mediaType == 3) {
            LoadOptions options = new LoadOptions().placeholder(AppResources.DrawableIds.mp_ic_placeholder_music)
                    .error(AppResources.DrawableIds.mp_ic_placeholder_music).centerCrop().dontAnimate();
            mediaLoader = new AudioRecentLoader(this, getSupportLoaderManager());
            gridView.setLayoutManager(new LinearLayoutManager(this));
            mediaAdapter = new SoundAdapter(this, imageLoader, options);
            folderAdapter = new FolderAdapter(this, imageLoader, options);
        } else {
            LoadOptions options = new LoadOptions().placeholder(AppResources.DrawableIds.mp_ic_placeholder_photo)
                    .error(AppResources.DrawableIds.mp_ic_placeholder_photo).centerCrop().dontAnimate();
            mediaLoader = new ImageRecentLoader(this, getSupportLoaderManager());
            gridView.setLayoutManager(new GridLayoutManager(this, columnCount));
            mediaAdapter = new PhotoAdapter(this, imageLoader, options);
            folderAdapter = new FolderAdapter(this, imageLoader, options);
        }

        mediaAdapter.setHasStableIds(true);
        mediaAdapter.setMaxSelection(maxCount);
        // Paths passed in SELECTED_ITEMS start out as selected before any media is loaded.
        mediaAdapter.addAllSelected(paths);
        mediaAdapter.setOnItemClickListener(this);
        gridView.setHasFixedSize(true);
        gridView.setAdapter(mediaAdapter);
        // A maxCount of 1 or less hides the multi-select entry, so only single picks are possible.
        multiCheckButton.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        listView.setAdapter(folderAdapter);
        folderAdapter.setOnItemClickListener(this);

        // The spinner stays until the loader's first callback arrives.
        setProgressVisible(View.VISIBLE);
        mediaLoader.load(16, null, new MediaLoadListener() {
            @Override
            public void onMediaLoaded(ArrayList<FolderItem> data) {
                setProgressVisible(View.GONE);
                // Folders are added only while the folder adapter is empty, so a repeated callback
                // does not duplicate the list; the grid then shows the first folder's items.
                if (folderAdapter.getItemCount() == 0 && (data != null && data.size() > 0)) {
                    folderAdapter.addAllItems(data);
                    folderAdapter.notifyDataSetChanged();

                    FolderItem firstFolder = data.get(0);
                    if (firstFolder != null) {
                        ArrayList<MediaItem> items = firstFolder.getMediaItems();
                        if (items != null && items.size() > 0) {
                            mediaAdapter.clear();
                            // The camera tile always sits at index 0 of the grid, ahead of the
                            // media items.
                            if (showCamera)
                                mediaAdapter.addItem(new CameraItem());
                            mediaAdapter.addAllItems(items);
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        refreshSelectionCount();
        // Starting in multi-select mode reuses the multi-check button's click handling, so the
        // toolbar and adapter switch exactly as if the user had tapped it.
        if (showMultiSelect)
            onClick(multiCheckButton);
        loadAdInto((ViewGroup) findViewById(AppResources.ViewIds.mp_ad_container));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The audio list has no span count to adjust.
        if (gridView == null || mediaType == 3)
            return;

        RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // A caller's COLUMN_COUNT still overrides the default computed for the new configuration.
            columnCount = getIntent().getIntExtra("COLUMN_COUNT", itemSpacing.getSpanCount(this, newConfig));
            ((GridLayoutManager) layoutManager).setSpanCount(columnCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback started from the adapter is stopped whenever the activity leaves the
        // foreground.
        if (mediaAdapter != null)
            mediaAdapter.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        if (mediaAdapter != null)
            mediaAdapter.release();
        // A still-showing option dialog is dismissed so it does not outlive the activity's window.
        dismissOptionDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Checks run in order: an open folder list is closed first, single-pick mode leaves
            // normally, and pending selections ask for confirmation. With no selection, permanent
            // multi-select (SHOW_MULTI_SELECTED) leaves, and otherwise multi-select mode is
            // exited. Any exception falls back to the normal back behaviour.
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            } else if (!mediaAdapter.isSelectable()) {
                goBackDefault();
            } else if (mediaAdapter.getSelectedCount() > 0) {
                showUncheckDialog();
            } else if (showMultiSelect) {
                goBackDefault();
            } else {
                exitMultiSelect();
            }
        } catch (Throwable t) {
            goBackDefault();
        }
    }

    protected void goBackDefault() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1001 to 1003 are external image, video and audio pickers, 1004 is the
        // option picker, 1005 is the camera, and 1006 is a target activity. Result code 2 is
        // routed to PickerNavigation.handleResult.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    // External pickers and the option picker return a content URI, which is
                    // resolved to a file path and returned as a single result.
                    if (data != null)
                        returnSinglePath(FileUtils.getPath(this, data.getData()));
                    break;
                case 1005:
                    // The camera wrote into captureFile through EXTRA_OUTPUT, so the returned
                    // intent data is not used; a missing or absent file is ignored.
                    File captured = this.captureFile;
                    if (captured != null && captured.exists()) {
                        if (!mediaAdapter.isSelectable()) {
                            returnSinglePath(captured.getPath());
                        } else {
                            // In multi-select mode the photo is selected and added to the grid
                            // rather than returned at once.
                            mediaAdapter.addSelected(captured.getPath());

                            MediaItem capturedItem = new MediaItem(
                                    captured.hashCode(),
                                    captured.getPath(),
                                    0L,
                                    captured.length()
                            );
                            // Index 1 puts the new photo just after the camera tile at index 0,
                            // which must exist because the camera can only be opened by tapping
                            // that tile.
                            mediaAdapter.insertItem(1, capturedItem, true);
                            refreshSelectionCount();

                            FolderItem folderItem = folderAdapter.getSelectedFolder();
                            if (folderItem != null) {
                                // The photo is also prepended to the currently selected folder so
                                // that folder shows it if the user reopens it.
                                folderItem.addItem(
                                        0,
                                        captured.hashCode(),
                                        captured.getPath(),
                                        0L,
                                        captured.length()
                                );
                                folderAdapter.notifyItemChanged(folderAdapter.getSelectedPosition());
                            }
                        }
                    }
                    break;
                case 1006:
                    if (data != null) {
                        // A target activity hands back its edited selection under "output", which
                        // replaces the current selection entirely.
                        ArrayList<String> selected = data.getStringArrayListExtra("output");
                        if (selected != null) {
                            clearCache = false;
                            mediaAdapter.clearSelected();
                            mediaAdapter.addAllSelected(selected);
                            mediaAdapter.notifyDataSetChanged();
                            refreshSelectionCount();
                        }
                    }
                    break;
            }
        } else if (resultCode == 2) {
            PickerNavigation.handleResult(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1007 comes from openCamera; the photo is taken only when the helper reports the
        // permissions as granted.
        if (!ActivityStateUtil.isFinished(this) && requestCode == 1007) {
            if (PermissionHelper.handlePermissionResult(this, permissions, grantResults)) {
                captureImage();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // While the folder list is open, a click picks a folder and closes the list instead of
        // touching media.
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);

            int folderPosition = folderAdapter.getSelectedPosition();
            // The adapter's selected folder position is compared with the one already shown. For
            // example, picking folder 0 right after start changes nothing, because onCreate
            // already loaded it and lastFolderPosition is 0.
            if (lastFolderPosition == folderPosition)
                return;
            lastFolderPosition = folderPosition;

            FolderItem folderItem = folderAdapter.getItem(position);
            if (folderItem != null) {
                ArrayList<MediaItem> items = folderItem.getMediaItems();
                if (items != null && items.size() > 0) {
                    recentLabel.setText(folderItem.getName());
                    mediaAdapter.clear();
                    if (showCamera)
                        mediaAdapter.addItem(new CameraItem());
                    mediaAdapter.addAllItems(items);
                    mediaAdapter.notifyDataSetChanged();
                }
            }
            return;
        } else if (mediaAdapter.isSelectionChanged()) {
            ToastUtil.showToast(this, getString(AppResources.StringIds.mp_max_media_select, mediaAdapter.getMaxSelection()));
            return;
        }

        MediaItem item = mediaAdapter.getItem(position);
        if (item instanceof CameraItem) {
            openCamera();
            return;
        }
        // In single-pick mode a tap returns that item's path at once; in multi-select mode only
        // the done counter is refreshed.
        if (!mediaAdapter.isSelectable()) {
            if (item != null)
                returnSinglePath(item.getPath());
        } else {
            refreshSelectionCount();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIds.mp_recently) {
            // The recently label toggles the folder list open and closed.
            listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == AppResources.ViewIds.mp_exit) {
            onBackPressed();
        } else if (id == AppResources.ViewIds.mp_close) {
            // The close button asks before dropping selections. Otherwise it finishes in permanent
            // multi-select mode, or returns to single-pick mode.
            if (mediaAdapter.getSelectedCount() > 0) {
                showUncheckDialog();
            } else if (showMultiSelect) {
                finish();
            } else {
                exitMultiSelect();
            }
        } else if (id == AppResources.ViewIds.mp_multi_check) {
            // Entering multi-select swaps the toolbar: done and close are shown, and the other
            // three buttons are hidden.
            doneText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            multiCheckButton.setVisibility(View.GONE);
            morePickButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
            mediaAdapter.setSelectable(true);
        } else if (id == AppResources.ViewIds.mp_more_pick) {
            // A remembered source skips the option dialog and opens that picker directly.
            if (pendingOption == AppResources.ViewIds.mp_open_file || pendingOption == AppResources.ViewIds.mp_open_storage) {
                openPicker();
            } else {
                showOptionDialog();
            }
        } else if (id == AppResources.ViewIds.mp_text_done) {
            ArrayList<String> selected = mediaAdapter.getSelected();
            // One selected path goes to the first target class and several go to the second; for
            // example, 3 selections make firstTarget false.
            returnResults(selected, selected.size() == 1);
        }
    }

    private void setProgressVisible(int visibility) {
        if (progressBar != null) {
            try {
                progressBar.setVisibility(visibility);
            } catch (Throwable ignored) {
            }
        }
    }

    private void returnSinglePath(String path) {
        // Empty or null paths, such as an unresolved URI, return nothing and leave the activity
        // open.
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            returnResults(paths, true);
        }
    }

    protected void returnResults(ArrayList<String> paths, boolean firstTarget) {
        // Nothing is sent for an empty selection, so the done button does nothing with 0 items.
        if (paths == null || paths.isEmpty())
            return;

        Intent intent = new Intent();
        intent.putStringArrayListExtra("output", paths);
        intent.putExtra("clear_cache", clearCache);
        boolean startOtherActivity = false;

        if (firstTarget) {
            if (firstTargetClass != null) {
                intent.setClass(this, firstTargetClass);
                startOtherActivity = true;
            }
        } else if (secondTargetClass != null) {
            intent.setClass(this, secondTargetClass);
            startOtherActivity = true;
        }

        // A target activity is started for code 1006 so its edited selection can come back. This
        // activity stays open unless FINISH_ACTIVITY was set; without a target, the paths become
        // this activity's result and it closes.
        if (startOtherActivity) {
            startActivityForResult(intent, 1006);
            if (finishOnSelect) finish();
        } else {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void openPicker() {
        if (pendingOption == AppResources.ViewIds.mp_open_file) {
            // The option picker learns the media type so it can offer matching files; its result
            // arrives under code 1004.
            Intent intent = new Intent(this, optionClass == null ? OptionPickerActivity.class : optionClass);
            intent.putExtra("MEDIA_TYPES", mediaType);
            startActivityForResult(intent, 1004);
        } else if (pendingOption == AppResources.ViewIds.mp_open_storage) {
            if (mediaType == 2) {
                pickMedia("video/*", 1002);
            } else if (mediaType == 3) {
                // Audio picks go straight to the external audio collection URI, while images and
                // video use a bare ACTION_PICK with a MIME type.
                pickMediaWithUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*", 1003);
            } else {
                pickMedia("image/*", 1001);
            }
        }
    }

    private void dismissOptionDialog() {
        AlertDialog dialog = this.optionDialog;
        // The field is cleared only when the dialog was showing; a dismiss failure is ignored.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
            this.optionDialog = null;
        }
    }

    private void showOptionDialog() {
        View contentView = getLayoutInflater().inflate(AppResources.LayoutIds.mp_dialog_layout_option_picker, null, false);
        View fileOption = contentView.findViewById(AppResources.ViewIds.mp_open_file);
        View storageOption = contentView.findViewById(AppResources.ViewIds.mp_open_storage);
        // The skip box starts unchecked on every showing, so a source is remembered only when the
        // user checks it this time.
        final CheckedTextView skipOption = contentView.findViewById(AppResources.ViewIds.mp_skip);

        skipOption.setChecked(false);
        skipOption.setVisibility(View.VISIBLE);

        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // pendingOption must hold the clicked id before openPicker runs, because
                    // openPicker chooses the source from it.
                    pendingOption = view.getId();
                    if (pendingOption == AppResources.ViewIds.mp_skip) {
                        skipOption.setChecked(!skipOption.isChecked());
                    } else {
                        openPicker();
                        // remember the chosen source only when "skip" is checked
                        pendingOption = skipOption.isChecked() ? pendingOption : 0;
                        dismissOptionDialog();
                    }
                } catch (Throwable ignored) {
                }
            }
        };
        fileOption.setOnClickListener(buttonClick);
        storageOption.setOnClickListener(buttonClick);
        skipOption.setOnClickListener(buttonClick);

        optionDialog = new AlertDialog.Builder(this).setTitle(AppResources.StringIds.mp_text_open_from)
                .setView(contentView).show();
    }

    /**
     * Confirming marks clear_cache as true. In permanent multi-select mode the selection is only
     * emptied and stays selectable; otherwise the activity returns to single-pick mode.
     */
    private void showUncheckDialog() {
        new AlertDialog.Builder(this).setTitle(AppResources.StringIds.mp_title_uncheck)
                .setMessage(AppResources.StringIds.mp_message_uncheck)
                .setNegativeButton(AppResources.StringIds.mp_button_cancel, null)
                .setPositiveButton(AppResources.StringIds.mp_button_uncheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache = true;
                        if (showMultiSelect) {
                            mediaAdapter.clearSelected();
                            mediaAdapter.setSelectable(true);
                            refreshSelectionCount();
                        } else {
                            exitMultiSelect();
                        }
                    }
                })
                .show();
    }

    private void exitMultiSelect() {
        morePickButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        multiCheckButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the close button's layout space, unlike the done text, which is GONE.
        closeButton.setVisibility(View.INVISIBLE);
        doneText.setVisibility(View.GONE);
        // Leaving multi-select always drops the current selection, and the done counter is updated
        // to 0.
        mediaAdapter.clearSelected();
        mediaAdapter.setSelectable(false);
        refreshSelectionCount();
    }

    private void refreshSelectionCount() {
        setDoneText(mediaAdapter.getSelectedCount(), mediaAdapter.getMaxSelection());
    }

    private void setDoneText(int selected, int maxCount) {
        try {
            // The done label shows the counts through a format string, for example 3 selected out
            // of a maximum of 15.
            doneText.setText(getString(AppResources.StringIds.mp_text_done, selected, maxCount));
        } catch (Throwable ignored) {
        }
    }

    private void pickMedia(String mimeType, int requestCode) {
        pickMediaWithUri(null, mimeType, requestCode);
    }

    private void pickMediaWithUri(Uri targetUri, String mimeType, int requestCode) {
        // When a URI is given, no MIME type is set on the intent, since setType would clear the
        // data URI.
        Intent intent = targetUri != null ? new Intent(Intent.ACTION_PICK, targetUri) : new Intent(Intent.ACTION_PICK);
        if (targetUri == null) {
            intent.setType(mimeType);
        }
        // If no app handles ACTION_PICK, the same MIME type is requested through
        // ACTION_GET_CONTENT; if that fails too, nothing happens.
        try {
            startActivityForResult(intent, requestCode);
        } catch (Throwable ignored) {
            try {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(mimeType);
                startActivityForResult(intent, requestCode);
            } catch (Throwable ignored1) {
            }
        }
    }

    private File getTempDir() {
        // Photos go into a temp folder under the app's internal files directory, which is created
        // on first use.
        File dir = new File(getFilesDir(), "temp");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Throwable ignored) {
        }
        return dir;
    }

    private void openCamera() {
        try {
            // Devices without a camera only get a toast. Missing permissions are requested when
            // the helper allows asking, and otherwise the user is pointed to the settings screen.
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                if (PermissionHelper.hasPermissions(this, cameraPermissions)) {
                    captureImage();
                } else if (PermissionHelper.shouldAskPermissions(this, cameraPermissions)) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, 1007);
                } else {
                    showPermissionSettingsDialog();
                }
            } else {
                ToastUtil.showToast(this, AppResources.StringIds.mp_camera_not_supported);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void captureImage() {
        try {
            // Each capture gets a new millisecond-stamped file, so earlier shots are not
            // overwritten.
            captureFile = new File(getTempDir(), System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for this app, or getUriForFile throws and the capture is abandoned.
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                // The camera app needs the URI grants to write into this app's private file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 1005);
            } else {
                ToastUtil.showToast(this, AppResources.StringIds.mp_camera_not_supported);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void showPermissionSettingsDialog() {
        // The dialog cannot be cancelled and has only a settings button, so it is closed only by
        // going to the app's details screen.
        new AlertDialog.Builder(this).setTitle(AppResources.StringIds.mp_dialog_title_permissions)
                .setMessage(AppResources.StringIds.mp_dialog_message_grant_settings)
                .setCancelable(false)
                .setPositiveButton(AppResources.StringIds.mp_dialog_button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Throwable ignored) {
                        }
                    }
                }).show();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Empty here; a subclass can override it to fill the container found in onCreate.
     */
    protected void loadAdInto(ViewGroup container) {
    }
}
