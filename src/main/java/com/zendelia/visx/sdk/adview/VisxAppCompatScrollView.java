/*
 * A ScrollView that forwards every scroll offset change to one optional listener, after the
 * framework's own handling, passing itself with the new and old offsets.
 */
package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public class VisxAppCompatScrollView extends ScrollView {
    /**
     * Interface definition for a callback to be invoked when the view is scrolled.
     */
    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public OnScrollChangeListener mScrollListener;

    public VisxAppCompatScrollView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setAppCompatOnScrollChangeListener(OnScrollChangeListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // With no listener set, scrolling still works but nothing is reported.
        if (null != mScrollListener) {
            mScrollListener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
