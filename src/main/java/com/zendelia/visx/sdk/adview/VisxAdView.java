package com.zendelia.visx.sdk.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.mraid.JavaScriptBridgeInterface;
import com.zendelia.visx.sdk.mraid.MraidProperties;
import com.zendelia.visx.sdk.util.DisplayUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * VisxAdView extends {@link WebView} and implements {@link ViewableStateThread.ViewableChangeListener}.
 *
 * It has some method to change the behavior of the WebView and manage the interaction between the WebView
 * and the {@link JavaScriptBridgeInterface}.
 * It reports whether the view is viewable or not and can resize the {@link VisxAdView}.
 */
@SuppressLint("ViewConstructor")
public class VisxAdView extends WebView implements ViewableStateThread.ViewableChangeListener {

    /**
     * Pixels per dp for this device, read once here; notifySizeChange divides by it to send sizes
     * in dp.
     */
    public float density;
    public ViewableStateThread viewableThread;

    /**
     * True between onAnimationStart and onAnimationEnd; while it is set, onSizeChanged sends no
     * sizeChange.
     */
    public volatile boolean animating = false;

    /**
     * It creates an instance of the {@link VisxAdView}
     *
     * @param context the current context
     * @param jsBridge an instance of the {@link JavaScriptBridgeInterface}
     */
    public VisxAdView(Context context, JavaScriptBridgeInterface jsBridge) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        /*
         * Set web settings for the VisxAdView
         */
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        /*
         * Add java script interface called "mraid_bridge", that is used from webUI to interact with application
         */
        addJavascriptInterface(jsBridge, "mraid_bridge");

        // The view starts hidden; onVisibilityChanged starts a viewable thread only once the view
        // becomes VISIBLE.
        this.setVisibility(View.INVISIBLE);
        this.setBackgroundColor(Color.TRANSPARENT);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * It calls mraid.fireEvent() in the web view
     *
     * @param event the string to recognize the event on JS
     * @param data the params to use inside the JS function
     */
    public final void fireEvent(String event, HashMap<String, String> data) {
        // The map becomes a JSON object literal, for example {"action":"close"}. The event name
        // goes between single quotes as it is, so it must not contain a single quote.
        String jsonObject = new JSONObject(data).toString();
        evaluateJs("mraid.fireEvent('" + event + "', " + jsonObject + ");");
    }

    /**
     * It fires the 'sizeChange' event with the size converted to dp
     */
    public final void notifySizeChange(int width, int height) {
        // Example: 1080 px at density 3.0 gives 360 dp; 541 px at density 2.0 gives 270.5, which
        // Math.round turns into 271.
        int dpWidth = Math.round(width / density);
        int dpHeight = Math.round(height / density);
        String notifySizeChange = "mraid.fireEvent('sizeChange', {"
                + "'width':" + dpWidth + ", "
                + "'height':" + dpHeight
                + "});";
        evaluateJs(notifySizeChange);
    }

    /**
     * Load a full url in the current view
     *
     * @param url the url to load
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * It stops the current {@link ViewableStateThread} if it is alive
     */
    public void stopViewableThread() {
        // Only a live thread is stopped. The stopped flag and the interrupt end it, and clearing
        // the field lets a later visibility change start a new one.
        if (viewableThread != null && viewableThread.isAlive()) {
            Log.i("--->", "ViewableStateThread setStopped()");
            viewableThread.stopRequested = true;
            viewableThread.interrupt();
            viewableThread = null;
        }
    }

    /**
     * Interface method for {@link ViewableStateThread.ViewableChangeListener}
     * Called when the state of the view changes
     *
     * @param isVisible the state of the view,
     *                  true if its visible to user,
     *                  false otherwise
     */
    @Override
    public void onViewableChange(boolean isVisible) {
        setViewable(isVisible);
    }

    /**
     * It calls mraid.getAbsoluteScreenSize() in the web view
     */
    public void getAbsoluteScreenSize() {
        evaluateJs("mraid.getAbsoluteScreenSize()");
    }

    /**
     * It fires the 'success' event
     *
     * @param action the action to be used inside the JS function
     */
    public void fireSuccess(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        fireEvent("success", params);
    }

    /**
     * It fires the 'error' event
     *
     * @param message the error message
     * @param action error's the action
     */
    public void fireError(String message, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("action", action);
        fireEvent("error", params);
    }

    /**
     * It calls non_mraid.setViewable() in the web view, if non_mraid is defined
     *
     * @param isVisible the state of the current view,
     *                  true if its visible,
     *                  false otherwise
     */
    public void setViewable(boolean isVisible) {
        // The typeof check keeps the call from throwing a script error on pages that define no
        // non_mraid object.
        String setViewable = "if(typeof non_mraid !== 'undefined') " +
                "\tnon_mraid.setViewable(" + isVisible + ");";
        evaluateJs(setViewable);
    }

    /**
     * It sets the default position of the ad view relative to the given frame,
     * once the view has been laid out with a non-zero size.
     */
    public void setDefaultPosition(final Rect visibleFrame) {

        ViewTreeObserver vto = getViewTreeObserver();
        // The listener runs on every layout pass until the view has a non-zero size. It then sends
        // the position and removes itself, so the position is sent once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] adViewLocation = new int[2];
                getLocationOnScreen(adViewLocation);

                if (getWidth() != 0 && getHeight() != 0) {
                    //set the default position.
                    int adViewRelativeLeft = adViewLocation[0] - visibleFrame.left;
                    int adViewRelativeTop = adViewLocation[1] - visibleFrame.top;

                    adViewRelativeLeft = DisplayUtil.pxToDp(adViewRelativeLeft, VisxAdView.this.getContext());
                    adViewRelativeTop = DisplayUtil.pxToDp(adViewRelativeTop, VisxAdView.this.getContext());

                    String js = "{ \"x\" : " + adViewRelativeLeft + " , \"y\" : " + adViewRelativeTop
                            + " , \"width\" : " + DisplayUtil.pxToDp(getWidth(), getContext())
                            + " , \"height\" : " + DisplayUtil.pxToDp(getHeight(), getContext()) + " }";
                    // The JSON goes in between single quotes, so the page receives it as a string,
                    // not as an object.
                    String setDefaultPosition = "non_mraid.setDefaultPosition('" + js + "');";
                    evaluateJs(setDefaultPosition);

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * It calls mraid.setState() in the web view
     *
     * @param mraidState the new mraid state
     */
    public void setState(MraidProperties.State mraidState) {
        // The page receives the enum's toString() value as the state name.
        String setState = "mraid.setState('" + mraidState + "');";
        evaluateJs(setState);
    }

    /**
     * Receives the type of the focused element; currently it has no effect.
     *
     * @param type the type of focus in the view
     */
    public void setFocusedElementType(String type) {
        if (!type.contains("input")) {
            type.contains("select");
        }
    }

    /**
     * Inject javascript on the UI thread
     *
     * @param js The javascript that should be injected
     */
    public void evaluateJs(final String js) {
        // post() runs the load on the UI thread, so this can be called from other threads, such as
        // the viewable thread. A "javascript:" URL runs the script in the page already loaded.
        post(() -> loadUrl("javascript:" + js));
    }

    /*
     * -----------------------------------------
     * WebView overriding
     * -----------------------------------------
     */

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        //stop/re-start isViewable check thread
        if (viewableThread != null && viewableThread.isAlive()) {
            // 1. Stop isViewable check thread
            Log.i("--->", "ViewableStateThread setStopped()");
            viewableThread.stopRequested = true;
            viewableThread = null;
        }

        // 2. Create new thread
        if (visibility == View.VISIBLE) {
            // A new thread starts each time the view becomes visible. Any earlier thread was
            // flagged stopped above.
            viewableThread = new ViewableStateThread(this, false);
            viewableThread.start();
        } else {
            // Any state other than VISIBLE reports not viewable to the page at once.
            onViewableChange(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The thread is stopped before the view leaves the window, so it stops reporting for a
        // detached view.
        stopViewableThread();
        super.onDetachedFromWindow();
    }

    // Skip the size notification while an animation is in progress;
    // it is sent once the animation ends.
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old size of zero means this is the first layout, which sends no sizeChange.
        if (oldw == 0 || oldh == 0) { // ignore first size call
            return;
        }

        if (animating) { // make sure currently there is no animation is in progress
            return;
        }

        notifySizeChange(w, h);
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
        // Sends the size the animation ended at, since onSizeChanged skipped every step in
        // between.
        notifySizeChange(this.getWidth(), this.getHeight());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the layout size of this view.
     *
     * @param width  new width
     * @param height new height
     */
    public void resizeView(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params yet, RelativeLayout params are created to match
        // VisxAdViewContainer, which is a RelativeLayout.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        setLayoutParams(params);
    }
}
