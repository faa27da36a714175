package com.zendelia.visx.sdk.mraid;

/**
 * Older form of EnhancedJavaScriptInterface without setVideoVolume, alignVideo or
 * removeHTMLPlayer.
 */
@Deprecated
public interface LegacyEnhancedJavaScriptInterface {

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

    @Deprecated
    void setDeviceVolume(final String volume);

    void disableNativeControls(final String flag);

    void setVolumeButtonColor(final String hexColor);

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
