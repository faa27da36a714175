package com.zendelia.visx.sdk.mraid;

/**
 * Extra ad calls beyond the MRAID bridge. Sizes, volumes, flags and colours all arrive as strings.
 */
public interface EnhancedJavaScriptInterface {

    void setLandingPageURLs(final String landingPageURL);

    void startVideoPlayback();

    void startVideoWithoutPlayback();

    void expandToFullscreen();

    void setVideoPosition(final String positionData);

    void setVideoSize(final String width, final String height);

    void expandVideo();

    void resetVideo();

    void expandExpandableVideo();

    void resetExpandableVideo();

    /**
     * Deprecated; setVideoVolume takes the same string argument.
     */
    @Deprecated
    void setDeviceVolume(final String volume);

    void setVideoVolume(final String volume);

    void alignVideo(final String align);

    void removeHTMLPlayer();

    void disableNativeControls(final String flag);

    void setVolumeButtonColor(final String hexColor);

    /**
     * Returned as an int, unlike the string-valued setters.
     */
    int getAndroidAPILevel();

    /**
     * Returns the MRAID SDK Version
     */
    String getSdkVersion();

    /**
     * Checks if package with given name is installed.
     * @param packageName name of the package to check for
     * @return true if the package is installed.
     */
    boolean isAppInstalled(final String packageName);

    void setFocusedElementType(final String focusedElementType);

    void reloadWebview();
}
