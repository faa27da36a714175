/*
 * Holds the SDK manager and a centered progress bar in the inverse style, built once in the
 * constructor. The JavaScript bridge reaches this handler through the manager to pass video
 * position strings.
 */
package com.quanorel.sdk;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zendelia.visx.sdk.VisxAdSDKManager;

public class LegacyVideoHandler {

  public final VisxAdSDKManager sdkManager;
  public final ProgressBar progressBar;

  public LegacyVideoHandler(@NonNull VisxAdSDKManager sdkManager) {
    Log.i("--->", "LegacyVideoViewHandler CONSTRUCTOR");
    this.sdkManager = sdkManager;

    // The bar is built with the manager's context and not attached to any view here. Its centered
    // RelativeLayout params only take effect inside a RelativeLayout parent.
    progressBar = new ProgressBar(sdkManager.getContext(), null, android.R.attr.progressBarStyleInverse);
    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressBar.setLayoutParams(progressParams);
  }

  public void setVideoPosition(String position) {
    Log.i("--->", "LegacyVideoViewHandler setVideoPosition");

    Log.i("--->", "setVideoPosition()");

    if (position == null || position.equals("top")) {
    } else if (position.equals("middle")) {
    }

  }
}
