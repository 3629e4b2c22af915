/*
 * Base activity that gives its subclasses ads, exit and rating dialogs, a file-name editor dialog,
 * a feedback mail and a remote promo. Native ad containers that ContainerAdListener reports as
 * displayed go into adContainers, and the resume, pause and destroy callbacks forward to every
 * stored container. startPromoFetch runs promoRunnable on a new thread, which reads remote JSON,
 * may post a promo dialog to the UI thread and fills the promo fields that shouldShowPromo,
 * showExitAdOrRate and showForcedPromoDialog read later. The editor dialog proposes a timestamped
 * name, blocks names listed in invalidFiles and asks before reporting a file that already exists.
 */
package vn.tormeto.app.ringtone.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.ActivityStateUtil;
import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdConfigLoader;
import unnamed.AdHelper;
import unnamed.AdProvider;
import unnamed.AppLinker;
import unnamed.ConfigHelper;
import unnamed.ConfigMap;
import unnamed.InterstitialAdManager;
import unnamed.KeyboardUtil;
import unnamed.NativeAdCallback;
import unnamed.NativeAdLoader;
import unnamed.RemoteConfig;
import unnamed.StringUtils;

import vn.tormeto.app.ringtone.R;

public class SuperActivity extends AppCompatActivity {

    /**
     * Keyed by listener class name plus ":" plus the container's hash code, so a container shown
     * again replaces its own entry; the concurrent map lets handleLifecycleEvent iterate while new
     * containers are added.
     */
    private final Map<String, ViewGroup> adContainers = new ConcurrentHashMap<>();
    private final Random random = new Random();

    /**
     * Shared manager from getInstance; stays null until onCreate runs, which is why
     * showInterstitial and showExitAdOrRate check it.
     */
    private InterstitialAdManager interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = InterstitialAdManager.getInstance(getApplicationContext());
        // Preloads only when ads are released; a null callback means nobody is told about the load
        // result.
        if (AdConfig.adRelease) {
            interstitialAd.load(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before the superclass teardown runs.
        handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /* Lifecycle events */

    private void handleLifecycleEvent(Lifecycle.Event event) {
        // Sends the event to every stored container; null entries are skipped, events other than
        // resume, pause and destroy do nothing, and any exception from AdHelper ends the loop
        // silently.
        if (event != null) {
            try {
                final Set<String> keys = adContainers.keySet();
                for (final String key : keys) {
                    final ViewGroup container = adContainers.get(key);
                    if (container == null) {
                        // continue
                    } else if (event == Lifecycle.Event.ON_RESUME) {
                        AdHelper.resumeAd(container);
                    } else if (event == Lifecycle.Event.ON_PAUSE) {
                        AdHelper.pauseAd(container);
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        AdHelper.destroyAd(container);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /* Utilities */

    protected boolean rollChance(int maxChance, int reverseChance) {
        // Returns true when a random value in [0, maxChance) is a multiple of reverseChance.
        // Example: rollChance(20, 3) draws 0..19, of which 0, 3, 6, 9, 12, 15 and 18 pass, so 7 in
        // 20 (35%). A zero argument throws inside the try and yields false.
        try {
            final int nextInt = random.nextInt(maxChance);
            return (nextInt % reverseChance) == 0;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Without a manager the callback still gets a failure followed by a close, so the caller's
     * close path runs either way.
     */
    protected void showInterstitial(AdCallback callback, boolean logEvent) {
        if (interstitialAd != null) {
            interstitialAd.show(this, callback, logEvent);
        } else if (callback != null) {
            callback.onAdFailed(AdProvider.ADM, "SingletonInterstitial is null");
            callback.onAdClosed(AdProvider.ADM);
        }
    }

    protected void loadNativeAdWithListener(ContainerAdListener listener) {
        // The container must exist in the current layout. With ads released but no container
        // nothing happens and the listener is not called; with ads off the listener gets a failure
        // whose container may be null.
        final ViewGroup container = findViewById(R.id.ad_container_view);
        if (AdConfig.adRelease) {
            if (container != null) NativeAdLoader.load(this, container, listener);
        } else if (listener != null) {
            listener.onAdFailed(AdProvider.ADM, container, "AD_RELEASE is false");
        }
    }

    protected void loadNativeAd() {
        final ViewGroup container = findViewById(R.id.ad_container_view);
        if (AdConfig.adRelease) {
            // Uses the default ContainerAdListener so a displayed banner is stored and receives
            // lifecycle events.
            if (container != null) AdHelper.loadBanner(this, container, new ContainerAdListener());
        } else if (container != null) {
            // With ads off the placeholder container is emptied instead of loaded.
            container.removeAllViews();
        }
    }

    /**
     * Rate opens the store page for the app's package id; with buttonNegativeExit true, Cancel
     * also finishes the activity.
     */
    protected void showRateDialog(boolean buttonNegativeExit) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_rate_app)
                .setMessage(R.string.dialog_message_rate)
                .setPositiveButton(R.string.dialog_button_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLinker.openPage(SuperActivity.this, "vn.tormeto.app.ringtone");
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonNegativeExit) finish();
                    }
                })
                .show();
    }

    /**
     * Priority order: the stored promo dialog first, then, on a 35% roll and only if an
     * interstitial is already loaded, the interstitial, else the rate dialog whose Cancel exits.
     */
    protected void showExitAdOrRate() {
        if (shouldShowPromo()) showForcedPromoDialog();
        else if (rollChance(20, 3) && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show(this, new AdCallback() {

                @Override
                public void onAdClosed(AdProvider adProvider) {
                    // After the interstitial closes, OverlayActivity starts only if this activity
                    // is still valid; this activity is not finished here.
                    if (ActivityStateUtil.isActivityValid(SuperActivity.this)) {
                        startActivity(new Intent(SuperActivity.this, OverlayActivity.class));
                    }
                }

                @Override
                public boolean canReload() {
                    // Prevents the manager from loading a new interstitial after this one closes.
                    return false;
                }

            }, true);
        } else {
            showRateDialog(true);
        }
    }

    protected void hideKeyboard(TextView tv) {
        KeyboardUtil.hideKeyboard(this, tv);
    }

    protected void showKeyboard(final TextView tv) {
        // The keyboard request runs 200 ms later through the view's message queue, not at call
        // time.
        tv.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtil.showKeyboard(SuperActivity.this, tv);
            }
        }, 200L);
    }

    /* Editor dialog */

    protected void showEditorDialogRes(final int titleRes, final int buttonRes, File parent, String initialName, String validExt, List<String> invalidFiles, FileSaveListener listener) {
        // Same dialog with forceOverwrite false.
        showEditorDialogResOverwrite(titleRes, buttonRes, parent, initialName, validExt, invalidFiles, false, listener);
    }

    /**
     * Resolves both string resources, then delegates to showEditorDialog.
     */
    protected void showEditorDialogResOverwrite(final int titleRes, final int buttonRes, File parent, String initialName, String validExt, List<String> invalidFiles, boolean forceOverwrite, FileSaveListener listener) {
        final String title = getString(titleRes);
        final String button = getString(buttonRes);
        showEditorDialog(title, button, parent, initialName, validExt, invalidFiles, forceOverwrite, listener);
    }

    /**
     * Builds the dialog from dialog_layout_confirm_editor with its own exit and process buttons
     * instead of AlertDialog buttons. Any exception while building or showing is swallowed, so on
     * failure no dialog appears and the listener is never called.
     */
    protected void showEditorDialog(final String title, final String buttonText, final File parent, String initialName, final String validExt, final List<String> invalidFiles, boolean forceOverwrite, FileSaveListener listener) {
        try {
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_confirm_editor, null);
            final EditText editName = dialogView.findViewById(R.id.edit_text);
            final View exitButton = dialogView.findViewById(R.id.btn_exit);
            final TextView processButton = dialogView.findViewById(R.id.btn_process);
            processButton.setText(buttonText);

            if (listener != null) {
                // The flag rides on the listener object so the subclass that owns it can read it
                // later.
                listener.overwrite = forceOverwrite;
            }

            // Locale.US keeps the timestamp digits ASCII whatever the device locale. Example:
            // initialName "ring" and validExt "mp3" give "ring_<yyyyMMdd_HHmmss>.mp3".
            final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            final StringBuilder initialFileName = new StringBuilder(initialName)
                    .append("_").append(timestamp).append(".").append(validExt);
            editName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Blank text disables the process button; otherwise it is enabled again
                        // before the invalid-name check, so a previously blocked name stops
                        // blocking once the text changes.
                        final boolean disabled = StringUtils.isBlank(s.toString());
                        processButton.setEnabled(!disabled);
                        if (!disabled) {
                            final String name = s.toString();
                            // Appends the extension unless already present: "song" becomes
                            // "song.mp3", "song.mp3" stays as is.
                            final String newName = StringUtils.endsWithSafe(name, "." + validExt)
                                    ? name : name + "." + validExt;
                            final File invalidFile = new File(parent, newName);
                            // Compared by File.getPath, so invalidFiles must hold paths built the
                            // same way from parent plus name for a match.
                            if (invalidFiles != null && invalidFiles.contains(invalidFile.getPath())) {
                                processButton.setEnabled(false);
                                editName.setError(getString(R.string.dialog_message_file_exists, newName));
                            }
                        }
                    } catch (Throwable ignored) {}
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Must come after addTextChangedListener: setting the text fires the watcher, so the
            // proposed name is validated immediately.
            editName.setText(initialFileName);

            // Selects the base name up to the last dot, so typing replaces it while the extension
            // stays; "ring_<ts>.mp3" selects everything before ".mp3".
            int end = initialFileName.lastIndexOf(".");
            if (end > 0) editName.setSelection(0, end);
            showKeyboard(editName);

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setView(dialogView)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal, by either button or back, hides the keyboard opened
                            // by showKeyboard.
                            hideKeyboard(editName);
                        }
                    })
                    .create();

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int viewId = v.getId();
                    switch (viewId) {
                        case R.id.btn_exit:
                            dialog.dismiss();
                            break;
                        case R.id.btn_process:
                            final String name = editName.getText().toString();
                            // Same extension rule as the watcher, so the saved name matches the
                            // one that was validated.
                            final String newName = StringUtils.endsWithSafe(name, "." + validExt)
                                    ? name : name + "." + validExt;
                            final File newFile = new File(parent, newName);
                            // Confirm if overwrite existing
                            confirmOverwrite(newFile, new ResultCallback() {
                                @Override
                                public void onResult(boolean value) {
                                    try {
                                        dialog.dismiss();
                                        if (listener != null) {
                                            listener.onFileSaved(newFile, newFile.getName());
                                        }
                                    } catch (Throwable ignored) {}
                                }
                            });
                            break;
                    }
                }
            };

            exitButton.setOnClickListener(clickListener);
            processButton.setOnClickListener(clickListener);

            dialog.show();
        } catch (Throwable ignored) {}
    }

    private void confirmOverwrite(final File file, final ResultCallback callback) {
        try {
            // An existing file needs confirmation: only OK calls the callback, while Exit (no
            // listener) just closes the warning. A missing file goes straight to the callback. The
            // callback is always given true.
            if (file.exists()) {
                String message = getString(R.string.dialog_message_replace_file_exists, file.getName());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(message)
                        .setNegativeButton(R.string.dialog_button_exit, null)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) callback.onResult(true);
                            }
                        })
                        .show();
            } else if (callback != null) {
                callback.onResult(true);
            }
        } catch (Throwable ignored) {}
    }

    /* Feedback */

    protected void sendFeedbackMail() {
        // Subject combines app name, a fixed version tag, device model, Android release and the
        // current time.
        final String title = getString(R.string.app_name)
                + "(1.3.0): [" + Build.MODEL
                + ", " + Build.VERSION.RELEASE + "] " + new Date().toString();
        final String publisherMail = getString(R.string.text_publisher_mail);
        // Three attempts in turn, each used only if the previous startActivity throws: the Gmail
        // compose screen by explicit component, a generic ACTION_SEND with message/rfc822 type,
        // then a mailto ACTION_SENDTO; a failure of the last one is ignored.
        try {
            final Intent email = new Intent();
            email.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            email.setData(Uri.parse(publisherMail));
            email.putExtra(Intent.EXTRA_SUBJECT, title);
            startActivity(email);
        } catch (Exception e) {
            try {
                final Intent email = new Intent(android.content.Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{publisherMail});
                email.setDataAndType(Uri.parse(publisherMail), "message/rfc822");
                email.putExtra(Intent.EXTRA_SUBJECT, title);
                startActivity(email);
            } catch (Exception e1) {
                final Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:" + publisherMail + "?subject=" + title));
                try {
                    startActivity(email);
                } catch (Exception e2) {}
            }
        }
    }

    /* Remote config helpers */

    private Runnable promoRunnable = new Runnable() {

        @Override
        public void run() {

            // The force_stop check runs both before and after the fetch; being outside
            // fetchPromo's try, its IllegalStateException leaves run uncaught and ends the fetch
            // thread with an uncaught exception.
            checkForceStop();
            fetchPromo();
            checkForceStop();

        }

        // Everything here runs on the fetch thread; UI work goes through runOnUiThread and all
        // exceptions are only printed.
        private void fetchPromo() {
            try {
                final Context context = getApplicationContext();
                // Read remote JSON config
                final JSONObject json = RemoteConfig.fetchJson(context, true);
                // Only a payload with status 1 is used; anything else leaves the promo fields
                // untouched.
                if (json != null && json.optInt("status") == 1) {
                    // Load promo message
                    final int currentCode = AppLinker.getVersionCode(context, 1);
                    // Both the installed and the advertised codes default to 1, so a missing
                    // app_code never triggers the dialog.
                    final int availableCode = json.optInt("app_code", 1);
                    final String url = json.optString("app_url", null);
                    final String title = json.optString("title", null);
                    final String msg = json.optString("message", null);
                    if (availableCode > currentCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Thrown on the UI thread outside the try below, so it is not
                                // caught in this file.
                                if (url != null && url.startsWith("force_close://")) {
                                    // Force close
                                    throw new IllegalStateException();
                                }
                                try {
                                    showPromoDialog(title, msg, url);
                                } catch (Throwable ignored) {}
                            }
                        });
                    }
                    // Load remote configs
                    final String configs = json.optString("uri", null);
                    // The "uri" field is a config string parsed into a ConfigMap that feeds stored
                    // settings, ad ids and the promo fields.
                    ConfigMap configMap = new ConfigMap(configs);
                    if (!configMap.isEmpty()) {
                        // Set unlisted keys
                        ConfigHelper.putUnlistedEntries(context, configMap.getMap(), getPromoKeys());
                        // Set ads id
                        AdConfigLoader.loadAdIdsFromConfig(configMap);
                        // Set promo
                        promoForce = configMap.getBoolean("promo_force", false);
                        promoTitle = configMap.get("promo_title");
                        promoMessage = configMap.get("promo_msg");
                        promoUri = configMap.get("promo_uri");
                        // Free resource
                        configMap.clear();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Written by fetchPromo on the fetch thread; null until a fetch with promo values finishes,
     * which keeps shouldShowPromo false until then.
     */
    private String promoTitle, promoMessage, promoUri;
    private boolean promoForce;

    /**
     * The four config keys that fetchPromo copies into the promo fields.
     */
    public List<String> getPromoKeys() {
        return Arrays.asList("promo_force", "promo_title", "promo_msg", "promo_uri");
    }

    public void startPromoFetch() {
        // Each call starts a separate thread running promoRunnable.
        new Thread(promoRunnable).start();
    }

    /** To stop app immediately when throwing {@link IllegalStateException} */
    public void checkForceStop() {
        // Reads the stored force_stop flag; when true, the IllegalStateException propagates to
        // whichever thread called this.
        final boolean forceStop = ConfigHelper.getBoolean(this, "force_stop", false);
        if (forceStop) {
            throw new IllegalStateException();
        }
    }

    public boolean isPromoForce() {
        return promoForce;
    }

    public boolean shouldShowPromo() {
        boolean should = !isAnyBlank(promoTitle, promoMessage, promoUri);
        // Not shown when the package that the URI's id names is already installed
        if (should) {
            try {
                final Uri uri = Uri.parse(promoUri);
                final String id = uri.getQueryParameter("id");
                if (!StringUtils.anyBlank(id) && AppLinker.isAppLaunchable(this, id)) {
                    return false;
                }
            } catch (Throwable ignored) {}
        }
        return should;
    }

    public boolean isAnyBlank(String... strings) {
        // Starts true, so a null or empty argument list counts as blank. Otherwise it stops at the
        // first blank value: ("a", "", "b") returns true, ("a", "b") returns false.
        boolean isBlank = true;
        if (strings != null && strings.length > 0) {
            for (String s : strings) {
                isBlank = StringUtils.isBlank(s);
                if (isBlank) {
                    break;
                }
            }
        }
        return isBlank;
    }

    private void showPromoDialog(final String title, final String msg, final String url) {
        // Premium users and incomplete promo data get no dialog.
        if (!ActivityStateUtil.isPremium(this)
                && !isAnyBlank(title, msg, url)) {
            // Not cancelable, so only the two buttons close it; Cancel still follows the URL when
            // promoForce is true at click time.
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(StringUtils.fromHtmlCompat(title))
                    .setMessage(StringUtils.fromHtmlCompat(msg))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isPromoForce()) {
                                SuperActivity.this.handleUri(url);
                            }
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleUri(url);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void showForcedPromoDialog() {
        // Built from the stored promo fields; both buttons finish the activity after any URL
        // handling.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(StringUtils.fromHtmlCompat(promoTitle))
                .setMessage(StringUtils.fromHtmlCompat(promoMessage))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isPromoForce()) {
                            handleUri(promoUri);
                        }
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleUri(promoUri);
                        finish();
                    }
                })
                .create();
        // A forced promo cannot be dismissed by back or outside touch; otherwise those dismiss it
        // without finishing the activity.
        final boolean cancellable = !isPromoForce();
        dialog.setCanceledOnTouchOutside(cancellable);
        dialog.setCancelable(cancellable);
        dialog.show();
    }

    public void handleUri(String url) {
        // Dispatch by scheme prefix; null is ignored.
        if (url == null) {
            return;
        }
        if (url.startsWith("market://")) {
            AppLinker.openUrl(SuperActivity.this, url);
        } else if (url.startsWith("uninstall://")) {
            AppLinker.openPackageUri(SuperActivity.this, url.substring(12));
        } else if (url.startsWith("force_close://")) {
            // Propagates to the caller, which here is a dialog click on the UI thread.
            throw new IllegalStateException("force close");
        } else {
            AppLinker.openUrl(SuperActivity.this, url);
        }
    }

    /* Callback */

    private interface ResultCallback {
        /**
         * In this file onResult is only ever called with true.
         */
        void onResult(boolean success);
    }

    /**
     * Subclasses override onFileSaved, which receives the chosen file and its name after any
     * overwrite confirmation; overwrite holds the forceOverwrite value given to showEditorDialog.
     */
    class FileSaveListener {
        private boolean overwrite;
        void onFileSaved(File newFile, String newFileName) {}
    }

    /* Callback extension */

    protected class ContainerAdListener extends NativeAdCallback {
        @Override
        public void onAdDisplayed(AdProvider adProvider, ViewGroup container, Object data) {
            // Stores the container only while the activity is valid, so later lifecycle events
            // reach this ad.
            if (ActivityStateUtil.isActivityValid(SuperActivity.this)) {
                storeContainer(container);
            }
        }

        @Override
        public void onAdFailed(AdProvider adProvider, ViewGroup container, String msg) {
            // Clears the failed container, then hands control to refreshAd so a subclass can try
            // another source.
            if (container != null && ActivityStateUtil.isActivityValid(SuperActivity.this)) {
                try {
                    container.removeAllViews();
                } catch (Throwable ignored) {}
                // Let subclasses load another ad
                refreshAd();
            }
        }

        /* Utilities */

        private void storeContainer(ViewGroup container) {
            // Cache container so lifecycle events reach its ad
            if (container != null) {
                try {
                    // Example: the default listener and a container with hash 12345 give
                    // "ContainerAdListener:12345"; an anonymous subclass has an empty simple name,
                    // giving ":12345".
                    String key = containerTag() + container.hashCode();
                    adContainers.put(key, container);
                } catch (Throwable ignored) {}
            }
        }

        private String containerTag() {
            try {
                return getClass().getSimpleName() + ":";
            } catch (Throwable ignored) {}
            // Prefix used only when reading the class name throws.
            return "clz_tag:";
        }

        /**
         * Called from {@link #onAdFailed(AdProvider, ViewGroup, String)} after the failed container
         * has been cleared.
         *
         * To get access to UI ad Views, use {@link SuperActivity#adContainers}.
         *
         * @see #storeContainer(ViewGroup)
         */
        protected void refreshAd() {
            // Load other ads sources using adContainers. Implement this for your own ads loading.
        }
    }
}
