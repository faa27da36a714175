/*
 * Asks the user whether to save an ad's image and reports the result back to the ad view. The
 * constructor stores its arguments and immediately calls promptToStore. That method checks the URL
 * and permission, fills default dialog texts and shows a yes/no dialog. "Yes" creates a
 * StorePictureTask with this handler as its callback, and onTaskFinished turns the outcome into
 * fireSuccess or fireError.
 */
package com.zendelia.visx.sdk.mraid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.zendelia.visx.sdk.VisxAdSDKManager;
import com.zendelia.visx.sdk.adview.VisxAdView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public final class StorePictureHandler implements StorePictureTask.Callback {

    public final VisxAdSDKManager mVisxAdManager;
    public final String imageUrl;
    /**
     * These are not final because promptToStore replaces null texts with defaults; empty strings
     * are kept as given.
     */
    public String dialogMessage;
    public String positiveLabel;
    public String negativeLabel;

    public final Map<String, Boolean> permissions;

    public final VisxAdView mVisxAdView;

    private final String notPermittedMessage = "User does not permit storing this picture.";

    public StorePictureHandler(final VisxAdSDKManager visxAdManager, final String imageUrl, final String dialogMessage, final String positiveLabel, final String negativeLabel, final Map<String, Boolean> permissions, final VisxAdView mVisxAdView) {
        this.mVisxAdManager = visxAdManager;
        this.imageUrl = imageUrl;
        this.dialogMessage = dialogMessage;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.permissions = permissions;
        this.mVisxAdView = mVisxAdView;

        promptToStore();
    }


    private void startDownload(final URL url, final DialogInterface dialogInterface, final int i) {
        // URL should be valid
        new StorePictureTask(url, mVisxAdManager.context, this);
    }

    public void promptToStore() {
        // An empty URL or a denied permission returns silently, without firing an error.
        if (null == imageUrl || imageUrl.length() <= 0) {
            return;
        }

        // The map needs a "storePicture" entry, since its Boolean is unboxed here.
        if (!permissions.get("storePicture")) {
            return;
        }

        // A malformed URL is reported before any dialog is shown, so the user is never asked about
        // an image whose URL cannot be parsed.
        final URL url;
        try {
            url = new URL(imageUrl); // Parse URL before asking the user.
        } catch (MalformedURLException e) {
            mVisxAdView.fireError("Image URL is malformed.", "storePicture");
            return;
        }

        if (null == dialogMessage) {
            dialogMessage = "Do you want to save this picture to your device?";
        }

        if (null == positiveLabel) {
            positiveLabel = "yes";
        }

        if (null == negativeLabel) {
            negativeLabel = "no";
        }

        final AlertDialog dialog = new AlertDialog.Builder(mVisxAdManager.context).create();
        dialog.setMessage(dialogMessage);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel,
                (d, which) -> startDownload(url, d, which));
        // Declining and cancelling with the back button both fire the same not-permitted error.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeLabel,
                (d, which) -> mVisxAdView.fireError(notPermittedMessage, "storePicture"));

        dialog.setOnCancelListener(d -> {
            // User cancelled the dialog (by back button)!
            mVisxAdView.fireError(notPermittedMessage, "storePicture");
        });

        dialog.show();
    }

    @Override
    public void onTaskFinished(final StorePictureTaskOutcome taskOutcome) {
        Log.i("--->", "Store onTaskFinished()");

        // Any outcome other than SUCCESS reports that outcome's own message.
        if (taskOutcome == StorePictureTaskOutcome.SUCCESS) {
            mVisxAdView.fireSuccess("storePicture");
        } else {
            mVisxAdView.fireError(taskOutcome.message, "storePicture");
        }
    }
}
