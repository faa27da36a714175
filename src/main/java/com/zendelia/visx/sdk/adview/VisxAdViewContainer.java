package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.adview.effect.UnderstitialHandler;

/**
 * VisxAdViewContainer extends {@link RelativeLayout} and holds the {@link VisxAdView}.
 *
 * It informs a {@link Callback} about events like the initialization of its size,
 * a rotation or the closing of the view.
 */
public class VisxAdViewContainer extends RelativeLayout {


    /**
     * size stored when it has been initialized before a callback was set
     */
    public Point initialSize;

    /**
     * callback which will be called from VIS.X SDK to inform client that size of ad view has been initialized
     */
    public Callback callback;

    public ModalViewCallback modalViewCallback;

    public UnderstitialHandler understitialHandler;

    /**
     * Set at the first change from 0x0 to a non-zero size, so onSizeInitialized is delivered at
     * most once per container.
     */
    public boolean sizeInitialized = false;

    public VisxAdViewContainer(Context context) {
        super(context);
        initBackground();
    }

    public VisxAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public VisxAdViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // A size seen before any callback existed is delivered here once and then dropped.
        if (initialSize != null) {
            callback.onSizeInitialized(initialSize.x, initialSize.y);
            initialSize = null; // it's no longer needed
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait trigger onRotate. Other orientation values, or a missing
        // callback, are ignored.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && callback != null) {
            callback.onRotate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i("--->", "VisxAdViewContainer onSizeChanged(): w: " + w + " h: " + h + " old h: " + oldh + " old w: " + oldw);

        super.onSizeChanged(w, h, oldw, oldh);

        // Shrinking from a non-zero size to 0x0 counts as closing, once a callback is set.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0 && callback != null) {
            callback.onClosed();
        }

        // Only the first change from 0x0 to a non-zero size counts as the initial size.
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && !sizeInitialized) {
            sizeInitialized = true;
            if (callback == null) {
                // With no callback yet, the size is kept for setCallback to deliver.
                initialSize = new Point(w, h);
                return;
            }

            // Anything the client callback throws, including Errors, is logged instead of passed
            // up into the layout pass.
            try {
                callback.onSizeInitialized(w, h);
            } catch (RuntimeException e) { // log instead of crashing
                Log.e("--->", "VIS.X SDK failed : RuntimeException.", e);
            } catch (Exception e) {
                Log.e("--->", "VIS.X SDK failed : Caught Exception.", e);
            } catch (Error e) {
                Log.e("--->", "VIS.X SDK failed : Uncaught Error.", e);
            }
        }
    }

    /*
     * -----------------------------------------
     * Custom methods
     * -----------------------------------------
     */

    public void addCustomView(View view) {
        if (view != null) {
            if (view instanceof VisxAdView) {  //html add
                // An ad view replaces every child. Other views are added next to the existing
                // ones.
                removeAllViews();
                addView(view);
            } else {
                addView(view);
            }
        }
    }

    public void setModalViewCallback(ModalViewCallback modalViewCallback) {
        this.modalViewCallback = modalViewCallback;
    }

    public ModalViewCallback getModalViewCallback() {
        return modalViewCallback;
    }

    public UnderstitialHandler getUnderstitialHandler() {
        return understitialHandler;
    }

    public void setUnderstitialHandler(UnderstitialHandler understitialHandler) {
        this.understitialHandler = understitialHandler;
    }

    public interface ModalViewCallback {
        void onClosed();
    }

    public interface Callback {
        /**
         * Called when size of ad view container has been initialized
         */
        public void onSizeInitialized(int width, int height);

        /**
         * Called when rotation took place
         */
        public void onRotate();

        /**
         * Called when view is closed
         */
        public void onClosed();

        /**
         * Called from {@link VisxAdViewContainer#onDestroy()}
         */
        public void onDestroy();

        /**
         * Called from {@link VisxAdViewContainer#onCloseExpandedAd()}
         */
        void onCloseExpandedAd();
    }

    /**
     * Sets the layout size of the container.
     *
     * @param width  new width
     * @param height new height
     */
    public void updateSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // LinearLayout params match VisxContainerWrapperView, the LinearLayout that
            // addContainer places this container in.
            params = new LinearLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        setLayoutParams(params);
    }

    /**
     * Initialize the layout background as transparent when no background is set
     */
    public final void initBackground() {
        Drawable backgroundDrawable = getBackground();
        /* backgroundDrawable will be null when background is not set by API ( layout or code ) */
        if (backgroundDrawable == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A callback must have been set before this is called.
     */
    public void onDestroy() {
        callback.onDestroy();
    }

    public void onCloseExpandedAd() {
        callback.onCloseExpandedAd();
    }
}
