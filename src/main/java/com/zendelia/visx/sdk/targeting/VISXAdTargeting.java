package com.zendelia.visx.sdk.targeting;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the targeting values that go into ad requests.
 */
public final class VISXAdTargeting {
    public static VISXAdTargeting instance;

    public String keywords;
    public final Map<String, String> customParams;
    public String doNotTrack;
    public String limitAdTracking;
    public String category;
    public String subCategory;
    public String deviceUuid;
    public String latitude;
    public String longitude;

    /**
     * Defaults: empty keywords, category and sub category, doNotTrack "1", limitAdTracking "0",
     * and an empty parameter map.
     */
    public VISXAdTargeting() {
        customParams = new HashMap<>();
        keywords = "";
        doNotTrack = "1";
        limitAdTracking = "0";
        category = "";
        subCategory = "";
    }

}
