/*
 * Turns a backfilling JSON string into a BackfillingResponse. show_ad defaults to false and
 * custom_options to null. The mediation list is null when the array is missing or empty. Each
 * element becomes a Mediation with its own name fields and a string-valued parameter map, and an
 * element that fails to parse is skipped. Malformed top-level JSON throws JSONException to the
 * caller.
 */
package com.zendelia.visx.sdk.backfilling;

import com.zendelia.visx.sdk.adapter.model.BackfillingResponse;
import com.zendelia.visx.sdk.adapter.model.Mediation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackfillingResponseParser {

    public static BackfillingResponse fromJson(String jsonString) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);

        String showAdKey = "show_ad";
        boolean showAd = jsonObject.has(showAdKey) && jsonObject.getBoolean(showAdKey);

        String customOptionsKey = "custom_options";
        String customOptions = jsonObject.has(customOptionsKey) ? jsonObject.getString(customOptionsKey) : null;

        String mediationArrayKey = "mediation";
        JSONArray mediationArray = jsonObject.has(mediationArrayKey) ? jsonObject.getJSONArray(mediationArrayKey) : null;

        List<Mediation> mediationList = null;
        // An empty array gives a null list, the same as a missing key, and the mediation handler
        // skips registration on null.
        if (mediationArray != null && mediationArray.length() > 0) {
            mediationList =  new LinkedList<>();
            JSONObject mediationObject;
            for (int i = 0, n = mediationArray.length(); i < n; i++) {
                // The try is per element, so one bad element, such as a non-object, is skipped and
                // parsing goes on. The LinkedList keeps the array's order.
                try {
                    mediationObject = mediationArray.getJSONObject(i);
                    String classNameKey = "className";
                    String className = mediationObject.has(classNameKey) ? mediationObject.getString(classNameKey) : null;
                    String packageNameKey = "packageName";
                    String packageName = mediationObject.has(packageNameKey) ? mediationObject.getString(packageNameKey) : null;
                    String labelKey = "label";
                    String label = mediationObject.has(labelKey) ? mediationObject.getString(labelKey) : null;
                    // Stays empty when "parameter" is missing. When it is present but not an
                    // object, the exception drops the whole entry.
                    Map<String, String> parameterMap = new HashMap<>();
                    if (mediationObject.has("parameter")) {
                        parameterMap = getParametersMapFrom(mediationObject.getJSONObject("parameter"));
                    }
                    mediationList.add(new Mediation(className, packageName, label, parameterMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new BackfillingResponse(customOptions, mediationList, showAd);
    }

    /**
     * Copies each key's value as a string. A JSONException propagates to the caller, and fromJson
     * catches it for each element.
     */
    public static Map<String, String> getParametersMapFrom(JSONObject parameterObject) throws JSONException {
        Map<String, String> parameterMap = new HashMap<>();
        String parameterKey, parameterValue;
        Iterator<String> parameterKeys = parameterObject.keys();
        while (parameterKeys.hasNext()) {
            parameterKey = parameterKeys.next();
            parameterValue = parameterObject.getString(parameterKey);
            parameterMap.put(parameterKey, parameterValue);
        }
        return parameterMap;
    }
}
