package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.tormeto.app.ringtone.R;

/**
 * Reads the remote config JSON. Its address is a setting: the "remote_config_url" preference,
 * else the string resource {@code remote_config_url}; both are empty by default, and then nothing
 * is fetched.
 */
public class RemoteConfig {
    public static final String KEY_REMOTE_CONFIG_URL = "remote_config_url";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Fetches and parses the config. Blocking: call it from a worker thread.
     *
     * @param noCache true to bypass HTTP caches
     * @return the JSON document, or null when no address is set or the fetch fails
     */
    public static JSONObject fetchJson(Context context, boolean noCache) {
        String address = PreferenceHelper.getTrimmedString(context, KEY_REMOTE_CONFIG_URL,
                StringResources.getString(context, R.string.remote_config_url, ""));
        if (address.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(!noCache);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            stream = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            StreamUtil.copy(stream, bytes, 4096);
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(stream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
