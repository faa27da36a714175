package com.zendelia.visx.sdk.targeting;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad 요청을 위한 Ad Targeting을 설정하는 클래스입니다.
 */
public final class VISXAdTargeting {
    public static VISXAdTargeting instance;

    public String keywords;
    public final Map<String, String> customParams;
    public String enabled;
    public String limited;
    public String category;
    public String subCategory;
    public String deviceUuid;
    public String latitude;
    public String longitude;

    /**
     * Defaults: empty keywords, category and sub category, enabled "1", limited "0", and an empty
     * parameter map.
     */
    public VISXAdTargeting() {
        customParams = new HashMap<>();
        keywords = "";
        enabled = "1";
        limited = "0";
        category = "";
        subCategory = "";
    }

}
