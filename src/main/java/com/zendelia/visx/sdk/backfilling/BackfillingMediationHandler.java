/*
 * Runs a backfilling waterfall over the mediation entries of a BackfillingResponse. During
 * construction it keeps only the entries whose adapter class can be loaded, then loads the entry
 * at attemptIndex by reflection and calls loadAd with a shared event listener.
 * initNextMediationAdapter moves to the next entry. Once the index runs past the list, it resets
 * to 0 and a loading failure is reported through the action tracker. currentAdapter holds the most
 * recently created adapter, which is what showInterstitial and destroy act on.
 */
package com.zendelia.visx.sdk.backfilling;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendelia.visx.sdk.InternalActionTrackerImpl;
import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adapter.VisxMediationAdapter;
import com.zendelia.visx.sdk.adapter.model.BackfillingResponse;
import com.zendelia.visx.sdk.adapter.model.Mediation;
import com.zendelia.visx.sdk.adview.VisxAdViewContainer;
import com.zendelia.visx.sdk.mediation.VISXMediationEventListener;
import com.zendelia.visx.sdk.view.category.AdActionTracker;

import java.util.ArrayList;
import java.util.List;

public class BackfillingMediationHandler {
    public VISXMediationEventListener eventListener;
    /**
     * Holds only the entries whose class resolved, in the response's order.
     */
    public List<Mediation> mediations = new ArrayList<>();

    /**
     * The handler's own, so a new handler starts at the response's first adapter.
     */
    public int attemptIndex = 0;
    public BackfillingResponse response;
    public VisxMediationAdapter currentAdapter = null;

    /**
     * The trackers and SDK manager are set before loadMediations, because loadNextAdapter can
     * report a failure or start loadAd within this constructor.
     */
    public BackfillingMediationHandler(BackfillingResponse response, Context context, VisxAdViewContainer visxAdViewContainer, VisxAdSDKManager sdkManager, InternalActionTrackerImpl actionTracker, AdActionTracker adActionTracker) {
        this.response = response;
        this.sdkManager = sdkManager;
        this.actionTracker = actionTracker;
        this.adActionTracker = adActionTracker;
        eventListener = new VISXMediationEventListener(visxAdViewContainer, actionTracker, adActionTracker, sdkManager);
        loadMediations(context);
    }

    public VisxAdSDKManager sdkManager;
    public InternalActionTrackerImpl actionTracker;
    public AdActionTracker adActionTracker;

    /**
     * With two usable entries and the index at 1, this call moves the index to 2, which resets it
     * to 0 and reports failure.
     */
    public void initNextMediationAdapter(Context context) {
        attemptIndex++;
        loadNextAdapter(context);
    }

    public void destroy() {
        if (currentAdapter != null) {
            currentAdapter.destroy();
            currentAdapter = null;
        }
    }

    public void showInterstitial() {
        if (currentAdapter != null) {
            currentAdapter.show();
        }
    }

    public final void loadMediations(Context context) {
        // Any exception from registration is only logged. loadNextAdapter still runs and reports a
        // failure if nothing was registered.
        try {
            List<Mediation> mediationList = response.mediation;
            if (mediationList != null) {
                registerAvailableMediations(mediationList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VISX_SDK", "BackfillingResponse parsing issue: ", e);
        }
        loadNextAdapter(context);
    }

    public final void registerAvailableMediations(List<Mediation> list) {
        boolean isClassFound;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                isClassFound = false;
                String className = buildClassName(list.get(i).packageName, list.get(i).className);
                try {
                    // Loads the class without initializing it. The entry counts as found even when
                    // the class does not implement VisxMediationAdapter, and loadNextAdapter
                    // reports that case later.
                    Class<?> clazz = Class.forName(className, false, BackfillingMediationHandler.class.getClassLoader());
                    if (VisxMediationAdapter.class.isAssignableFrom(clazz)) {
                        // The instance is created only to test that construction works, and it is
                        // discarded.
                        clazz.newInstance();
                    }
                    isClassFound = true;
                } catch (InstantiationException e) {
                    Log.e("VISX_SDK", "Backfilling mediation failed : InstantiationException: " + e);
                } catch (IllegalAccessException e) {
                    Log.e("VISX_SDK", "Backfilling mediation failed : IllegalAccessException: " + e);
                } catch (ClassNotFoundException e) {
                    Log.e("VISX_SDK", "Backfilling mediation failed : ClassNotFoundException: " + e);
                }
                if (isClassFound) {
                    mediations.add(list.get(i));
                } else {
                    Log.w("VISX_SDK", "Class for package: " + list.get(i).packageName + " with className " + list.get(i).className + " not found");
                }
            } else {
                Log.w("VISX_SDK", "Mediation Adapter in Mediation List on position " + i + " is NULL");
            }
        }
    }

    /**
     * Returns "a.b.C" for "a.b" and "C". If either part is empty or null, it returns an empty
     * string, for which Class.forName throws ClassNotFoundException, so registration drops that
     * entry.
     */
    public final String buildClassName(String classPackage, String className) {
        String clazzName = "";
        if (!TextUtils.isEmpty(classPackage) && !TextUtils.isEmpty(className)) {
            clazzName = classPackage + "." + className;
        } else {
            Log.w("VISX_SDK", "Class package and/or className null or empty | classPackage value: " + classPackage + " className value: " + className);
        }
        return clazzName;
    }

    public final void loadNextAdapter(Context context) {
        Mediation mediation = null;
        if (mediations.size() > attemptIndex) {
            mediation = mediations.get(attemptIndex);
        } else {
            // After this reset, the next initNextMediationAdapter call increments first and
            // therefore loads index 1, not 0.
            attemptIndex = 0;
        }
        if (mediation != null) {
            try {
                if (mediation.className != null) {
                    Log.i("VISX_SDK", "Mediation adapter className to call: " + mediation.className);
                }
                String className = buildClassName(mediation.packageName, mediation.className);
                Class<?> clazz = Class.forName(className, false, BackfillingMediationHandler.class.getClassLoader());
                if (VisxMediationAdapter.class.isAssignableFrom(clazz)) {
                    VisxMediationAdapter adapter = (VisxMediationAdapter) clazz.newInstance();
                    currentAdapter = adapter;
                    adapter.loadAd(mediation.parameterMap, context, eventListener);
                } else {
                    actionTracker.onAdLoadingFailed(sdkManager, "Backfilling mediation failed : adapter does not implements VisxMediationAdapter interface.", true);
                }
            } catch (InstantiationException e) {
                Log.e("VISX_SDK", "Backfilling mediation failed : InstantiationException: " + e);
            } catch (IllegalAccessException e) {
                Log.e("VISX_SDK", "Backfilling mediation failed : IllegalAccessException: " + e);
            } catch (ClassNotFoundException e) {
                Log.e("VISX_SDK", "Backfilling mediation failed : ClassNotFoundException: " + e);
            }
        } else {
            actionTracker.onAdLoadingFailed(sdkManager, "Mediation failed, adapter class not present", true);
        }
    }
}
