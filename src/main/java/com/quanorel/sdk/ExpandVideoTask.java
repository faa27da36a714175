/*
 * Runnable that expandVideo in the JavaScript bridge queues on the UI thread, carrying the legacy
 * video handler.
 */
package com.quanorel.sdk;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExpandVideoTask implements Runnable {

    public final LegacyVideoHandler videoHandler;

    @Override
    public void run() {
        // The legacy handler has no expand step left to run.
    }
}
