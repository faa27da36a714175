package com.zendelia.visx.sdk;

/**
 * Reschedules itself on the main handler, so it keeps running until the callback is removed.
 */
public class AutoRefreshTask implements Runnable {
    public final VisxAdSDKManager adManager;
    public int intervalSeconds;

    public AutoRefreshTask(VisxAdSDKManager adManager, int intervalSeconds) {
        this.adManager = adManager;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public void run() {
        // loaded is set to true when a load finishes and false when it fails, so a reload
        // happens only after a successful load.
        if (adManager.loaded) {
            adManager.reloadAd();
        }
        // For example, 30 seconds gives 30000 ms. Values above 2147483 seconds overflow the int
        // product.
        adManager.mainHandler.postDelayed(this, intervalSeconds * 1000);
    }
}
