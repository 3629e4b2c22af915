/*
 * Maps the media picker's resource names onto ids from the app's generated R class, grouped by
 * resource kind: layouts, views, strings, drawables and colors. Each constant only copies an R
 * field. If a resource is renamed or deleted there, the build breaks here instead of failing at
 * run time. Nothing is computed or kept beyond these ints.
 */
package unnamed;

import vn.tormeto.app.ringtone.R;

/**
 * Ids of the media picker's resources (the mp_* layouts, views, strings and drawables), kept in
 * one place so the picker code names no R class of its own.
 */
public final class AppResources {

    /**
     * Layout resource ids, for inflating or setContentView. Every id here and in the other groups
     * is a plain int, so the compiler will not stop a view id from being passed where a layout is
     * wanted. The group name is the only guard.
     */
    public static final class LayoutIds {
        public static final int mp_activity_media_picker = R.layout.mp_activity_media_picker;
        public static final int mp_dialog_layout_option_picker = R.layout.mp_dialog_layout_option_picker;
        public static final int mp_simple_audio_item = R.layout.mp_simple_audio_item;
        public static final int mp_simple_grid_item = R.layout.mp_simple_grid_item;
        public static final int mp_simple_folder_item = R.layout.mp_simple_folder_item;
        public static final int mp_activity_option_picker = R.layout.mp_activity_option_picker;
        public static final int mp_simple_file_item = R.layout.mp_simple_file_item;
    }

    /**
     * View ids from R.id. findViewById returns null for any of these that the inflated layout does
     * not declare, so each one must appear in the layout that the calling screen or row uses.
     */
    public static final class ViewIds {
        public static final int mp_recently = R.id.mp_recently;
        public static final int mp_multi_check = R.id.mp_multi_check;
        public static final int mp_more_pick = R.id.mp_more_pick;
        public static final int mp_exit = R.id.mp_exit;
        public static final int mp_close = R.id.mp_close;
        public static final int mp_text_done = R.id.mp_text_done;
        public static final int mp_recycler_listView = R.id.mp_recycler_listView;
        public static final int mp_recycler_gridView = R.id.mp_recycler_gridView;
        public static final int mp_progress_bar = R.id.mp_progress_bar;
        public static final int mp_ad_container = R.id.mp_ad_container;
        public static final int mp_open_file = R.id.mp_open_file;
        public static final int mp_open_storage = R.id.mp_open_storage;
        public static final int mp_skip = R.id.mp_skip;
        public static final int mp_play = R.id.mp_play;
        public static final int mp_pause = R.id.mp_pause;
        public static final int mp_cover = R.id.mp_cover;
        public static final int mp_name = R.id.mp_name;
        public static final int mp_duration = R.id.mp_duration;
        public static final int mp_wave_view = R.id.mp_wave_view;
        public static final int mp_checkbox = R.id.mp_checkbox;
        public static final int mp_count = R.id.mp_count;
        public static final int mp_path = R.id.mp_path;
        public static final int mp_empty = R.id.mp_empty;
        public static final int mp_recycler_fileView = R.id.mp_recycler_fileView;
    }

    /**
     * String resource ids, not text. Resolve them with getString when they are used so that the
     * current locale and configuration apply.
     */
    public static final class StringIds {
        public static final int mp_recently = R.string.mp_recently;
        public static final int mp_max_media_select = R.string.mp_max_media_select;
        public static final int mp_text_open_from = R.string.mp_text_open_from;
        public static final int mp_title_uncheck = R.string.mp_title_uncheck;
        public static final int mp_message_uncheck = R.string.mp_message_uncheck;
        public static final int mp_button_cancel = R.string.mp_button_cancel;
        public static final int mp_button_uncheck = R.string.mp_button_uncheck;
        public static final int mp_text_done = R.string.mp_text_done;
        public static final int mp_camera_not_supported = R.string.mp_camera_not_supported;
        public static final int mp_dialog_title_permissions = R.string.mp_dialog_title_permissions;
        public static final int mp_dialog_message_grant_settings = R.string.mp_dialog_message_grant_settings;
        public static final int mp_dialog_button_settings = R.string.mp_dialog_button_settings;
        public static final int mp_camera = R.string.mp_camera;
    }

    public static final class DrawableIds {
        public static final int mp_ic_placeholder_movie = R.drawable.mp_ic_placeholder_movie;
        public static final int mp_ic_placeholder_music = R.drawable.mp_ic_placeholder_music;
        public static final int mp_ic_placeholder_photo = R.drawable.mp_ic_placeholder_photo;
    }

    /**
     * Unlike the other entries, this one has no mp_ prefix: it is the app-wide colorPrimary, so
     * changing that color also changes the picker.
     */
    public static final class ColorIds {
        public static final int colorPrimary = R.color.colorPrimary;
    }
}
