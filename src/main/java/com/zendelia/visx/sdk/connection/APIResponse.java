/*
 * Turns the body of a JSON ad response into the ad markup, fallback and ad label fields that
 * BaseNetworkManager reads. The constructor runs the parse steps only when a.a accepts the string;
 * otherwise adMarkup, fallback and adLabel all stay null.
 */
package com.zendelia.visx.sdk.connection;

import android.util.Log;

import com.iab.omid.library.yoc.d.a;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

  public String jsonString;
  public String adMarkup;
  public String fallback;
  public String adLabel;

  public APIResponse(String jsonString) {
    this.jsonString = jsonString;

    if (a.a(jsonString)) {
      parseAdMarkup();
      parseShowAd();
      parseFallback();
      parseAdLabel();
    } else {
      Log.i("--->", "APIResponse NOT VALID JSON String: " + jsonString);
    }
  }

  public final void parseAdMarkup() {
    adMarkup = a.c(this.jsonString, "adm");
  }

  public final void parseShowAd() {
    a.b(this.jsonString, "show_ad");
  }

  public final void parseFallback() {
    fallback = a.c(this.jsonString, "fallback");
  }

  public final void parseAdLabel() {
    String adMarkupKey = "advertisementMessage";
    String adMarkupLabelKey = "aboveContent";

    // Set to "" before parsing, so a missing "advertisementMessage" object or "aboveContent"
    // string leaves an empty label rather than null, and callers skip the label override.
    adLabel = "";
    try {
      // The parsed object is also kept in the shared JSON helper
      JSONObject json = a.a = new JSONObject(this.jsonString);
      JSONObject jObject = json.getJSONObject(adMarkupKey);
      adLabel = jObject.getString(adMarkupLabelKey);
      Log.i("--->", "APIResponse: Object key: " + adMarkupKey + " AdLabel key: " + adMarkupLabelKey + " Parsed JSON String Value: " + adLabel);
    } catch (JSONException err) {
      err.printStackTrace();
      Log.i("--->", "APIResponse: Parsing JSON Fail for Ad Label: " + err.getMessage());
    }
  }

}
