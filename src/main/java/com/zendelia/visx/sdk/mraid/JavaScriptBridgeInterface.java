package com.zendelia.visx.sdk.mraid;

import android.webkit.JavascriptInterface;

/**
 * Methods called from the ad's JavaScript. Every argument arrives as a string, including numbers
 * and booleans.
 */
public interface JavaScriptBridgeInterface {

    @JavascriptInterface
    void close();

    @JavascriptInterface
    void openInBrowser(final String uri);

    @JavascriptInterface
    void openInAppView(final String uri);

    @JavascriptInterface
    void useCustomClose(final String useCustomClose);

    /**
     * width and height arrive as strings.
     */
    @JavascriptInterface
    void setExpandProperties(final String width, final String height, final String useCustomClose);

    @JavascriptInterface
    void expand();

    /**
     * All six values, including allowOffscreen, arrive as strings.
     */
    @JavascriptInterface
    void setResizeProperties(final String width, final String height, final String customClosePosition, final String offsetX, final String offsetY, final String allowOffscreen);

    @JavascriptInterface
    void resize();

    @JavascriptInterface
    String getCurrentPosition();

    @JavascriptInterface
    String getScreenSize();

    @JavascriptInterface
    String getMaxSize();

    @JavascriptInterface
    void setOrientationProperties(final String allowOrientationChange, final String forceOrientation);

    @JavascriptInterface
    void storePicture(final String url);

    /**
     * StorePictureHandler substitutes defaults for a null message or labels, but not for empty
     * ones.
     */
    @JavascriptInterface
    void storePicture(final String url, final String dialogMessage, final String positiveLabel, final String negativeLabel);

    /**
     * CalendarHandler aborts the event unless startTime is present and parseable.
     */
    @JavascriptInterface
    void createCalendarEvent(final String eventId, final String description, final String location, final String summary, final String startTime, final String endTime, final String status, final String transparency, final String recurrence, final String reminder);

    @JavascriptInterface
    void playVideo(final String url);

    /**
     * defines the corner of the parent where the close button is displayed
     * possible values for position would be:
     * ['top-left', 'top-right', 'bottom-left', 'bottom-right', 'bottom-center', 'top-center', 'center']
     *
     * all four corners of the view including 'center' are supported by this function
     *
     * @param position the position of the close button, default is 'top-right'
     */
    @JavascriptInterface
    void setCloseButtonPosition(final String position);

    /**
     * The four texts correspond to the fields of EnhancedMraidProperties.AlertData.
     */
    @JavascriptInterface
    void setExitApplicationAlertData(final String value, final String title, final String message, final String cancel, final String accept);

    /**
     * Returns the absolute screen size for the given orientation.
     *
     * @param orientation the desired orientation 'landscape'/'portrait'
     * @return the screen size as string
     */
    @JavascriptInterface
    String getAbsoluteScreenSize(final String orientation);

    /**
     * Defines whether the ad view should be displayed at 'top' or 'bottom' of the screen
     *
     * @param position either 'top' or 'bottom'
     */
    @Deprecated
    void setAdPosition(final String position);
}
