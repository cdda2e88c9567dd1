/* Stand-in for the platform's JSON utility, on Gson. */
package kd.bos.ai.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String encodeToString(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T decodeFromString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
