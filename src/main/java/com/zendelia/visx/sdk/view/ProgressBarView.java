/*
 * A progress bar that starts visible at 0 of 100, spans its parent's width and is pinned to the
 * bottom of a RelativeLayout; its progress is set as a fraction rather than a count.
 */
package com.zendelia.visx.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressBarView extends ProgressBar {
    public ProgressBarView(Context parent, AttributeSet s, int style) {
        super(parent, null, style);
        setVisibility(View.VISIBLE);
        setProgress(0);
        setMax(100);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
    }

    public void setProgressBarProgress(double progress) {
        int max = getMax();
        // The progress is a fraction of max, so 0.375 with max 100 gives Math.round(37.5) = 38.
        setProgress((int) Math.round(progress * max));
    }
}
