package unnamed;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The "uri" field of the remote config: key=value pairs joined by '&amp;', values URL-encoded
 * (for example "AD_RELEASE=true&amp;promo_title=Hello").
 */
public class ConfigMap {
    private final Map<String, String> map = new HashMap<>();

    public ConfigMap(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int split = pair.indexOf('=');
            if (split <= 0) {
                continue;
            }
            try {
                String key = URLDecoder.decode(pair.substring(0, split), "UTF-8").trim();
                String value = URLDecoder.decode(pair.substring(split + 1), "UTF-8");
                if (!key.isEmpty()) {
                    map.put(key, value);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void clear() {
        map.clear();
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String get(String key) {
        return map.get(key);
    }

    /**
     * @return the value, or the fallback when the key is absent or its value is empty
     */
    public String getOrDefault(String key, String fallback) {
        String value = map.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public boolean getOrDefault(String key, boolean fallback) {
        return getBoolean(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return ParseUtil.parseBooleanOrDefault(map.get(key), fallback);
    }
}
