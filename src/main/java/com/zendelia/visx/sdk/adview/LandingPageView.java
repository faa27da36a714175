/*
 * A RelativeLayout built only from code, with two ways to pick a random id that findViewById finds
 * neither on the layout nor in its subtree, a setter for a close-button listener, and an
 * onConfigurationChanged override that calls super and logs.
 */
package com.zendelia.visx.sdk.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.Random;

@SuppressLint("ViewConstructor")
public class LandingPageView extends RelativeLayout {

    /**
     * Draws one random start value and steps up by one until no view has that id, wrapping from
     * Integer.MAX_VALUE to Integer.MIN_VALUE; if the draw is 41 and ids 41 and 42 are taken, it
     * returns 43.
     */
    private int getAvailableId() {
        Random rand = new Random();
        int preUniqueId = rand.nextInt();
        while (findViewById(preUniqueId) != null) {
            preUniqueId++;
        }
        Log.i("--->", "LandingPageView getAvailableId(): " + preUniqueId);
        return preUniqueId;
    }

    /**
     * Draws a fresh random value on every attempt instead of stepping, looping until one is
     * unused.
     */
    private int getUniqueIdForThisView() {
        int uniqueId;
        do {
            Random rand = new Random();
            uniqueId = rand.nextInt();

        } while (findViewById(uniqueId) != null);

        Log.i("--->", "LandingPageView getUniqueIdForThisView(): " + uniqueId);
        return uniqueId;
    }

    @UiThread
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        Log.i("--->", "LandingPageView setOnCloseButtonClickListener()");
        throw null;
    }

    public LandingPageView(Context context) {
        super(context);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("--->", "LandingPageView onConfigurationChanged()");
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            default:
                break;
        }

    }
}
