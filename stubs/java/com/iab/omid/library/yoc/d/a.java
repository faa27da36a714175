/*
 * Stand-in for the Open Measurement SDK's argument and JSON helper, which cannot be had here. It
 * does the real work on org.json: the SDK parses the ad server's answer with it.
 */
package com.iab.omid.library.yoc.d;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {

    /** The JSON object parsed last. */
    public static JSONObject a;

    /** Throws IllegalArgumentException with the message for null, or for an empty string. */
    public static void a(Object value, String message) {
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Whether the text is a JSON object. */
    public static boolean a(String text) {
        return parse(text) != null;
    }

    /** The key's value as text, "" when the text is no JSON object or the key is absent. */
    public static String c(String json, String key) {
        JSONObject object = parse(json);
        return object == null ? "" : object.optString(key, "");
    }

    /** The key's boolean value, false when absent. */
    public static boolean b(String json, String key) {
        JSONObject object = parse(json);
        return object != null && object.optBoolean(key);
    }

    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            a = new JSONObject(text);
            return a;
        } catch (JSONException e) {
            return null;
        }
    }
}
