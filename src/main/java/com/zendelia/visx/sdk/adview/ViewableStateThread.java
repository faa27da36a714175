/*
 * Polls a VisxAdView about every 100 ms on a background thread, asking getGlobalVisibleRect
 * whether any part is on screen and calling onViewableChange only when that answer differs from
 * the last one. While the view is VISIBLE it also passes it to an ExposureTracker on each pass.
 * The view is held weakly, so the loop ends once it is collected, and it also ends on interrupt,
 * on stopRequested or on any RuntimeException.
 */
package com.zendelia.visx.sdk.adview;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.quanorel.sdk.ExposureTracker;

import java.lang.ref.WeakReference;

public class ViewableStateThread extends Thread {

    public final WeakReference<VisxAdView> viewRef;
    /**
     * Volatile so that a value written by another thread is seen by the loop on its next check.
     */
    public volatile boolean stopRequested;
    /**
     * Last reported state, seeded from startState; with startState false and the view on screen,
     * the first pass reports true once and later passes stay silent.
     */
    public boolean viewable;
    public ExposureTracker visibilityTracker;

    /**
     * Construct ViewableStateThread
     *
     * @param view        target view
     * @param startState  initial state
     */
    public ViewableStateThread(VisxAdView view, boolean startState) {
        Log.i("--->", "ViewableStateThread CONSTRUCTOR");
        this.viewRef = new WeakReference<>(view);
        this.viewable = startState;
        this.visibilityTracker = new ExposureTracker();
    }


    public synchronized void start() {
        Log.i("--->", "ViewableStateThread start()");
        // Cleared before super.start(); a Thread can be started only once, so a second call throws
        // IllegalThreadStateException.
        this.stopRequested = false;
        super.start();
    }

    public void interrupt() {
        Log.i("--->", "ViewableStateThread interrupt()");
        super.interrupt();
        Log.d("ViewableStateThread", "interrupt()");
    }

    @Override
    public void run() {
        Log.i("--->", "ViewableStateThread run()");
        boolean state;
        final Rect r = new Rect();

        while (!isInterrupted() && !this.stopRequested && this.viewRef != null && this.viewRef.get() != null) {


            try {
                if (viewRef.get().getVisibility() == View.VISIBLE) {
                    visibilityTracker.updateExposure(viewRef.get());
                }
                state = viewRef.get().getGlobalVisibleRect(r);

                if (state != this.viewable) {
                    Log.d("ViewableStateThread", "state changed!");
                    this.viewable = state;
                    viewRef.get().onViewableChange(this.viewable);
                }


            } catch (final RuntimeException e) {
                // no sense to continue thread if unexpected exception occurred
                break;
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                Log.e("ViewableStateThread", "InterruptedException in ViewableStateThread.run(): " + e.getMessage());
                // sleep clears the flag; set it again so the loop ends
                Thread.currentThread().interrupt();
            }
        }
    }

    public interface ViewableChangeListener {
        void onViewableChange(boolean newState);
    }
}
