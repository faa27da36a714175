package com.zendelia.visx.sdk.adapter;

import android.content.Context;

import com.zendelia.visx.sdk.mediation.VISXMediationEventListener;

import java.util.Map;

/**
 * adapter interface to prepare and show 3rd-party ad.
 */
public interface VisxMediationAdapter {

    /**
     * load 3rd-party ad and prepare to show it.
     */
    void loadAd(final Map<String, String> parameterMap, final Context context, final VISXMediationEventListener listener);

    /**
     * show loaded 3rd-party ad.
     */
    void show();

    /**
     * destroy handling 3rd-party ad.
     */
    void destroy();
}
