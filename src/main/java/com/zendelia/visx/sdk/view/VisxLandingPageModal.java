/*
 * Opens the URL from the intent in a full-screen WebView with JavaScript and DOM storage on. A
 * progress bar sits over the page, and a bar of back, forward, refresh and close buttons runs
 * along the bottom. onCreate builds the layout and loads the page, then calls initBrowserControls,
 * which needs rootLayout and webView already set. Each button's NavigationButton.isActionAvailable
 * decides whether a press is tinted. Icons come from density-suffixed classpath PNGs, with
 * drawable resources as a fallback, and the WebView is destroyed with the activity.
 */
package com.zendelia.visx.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanorel.sdk.LandingPageChromeClient;
import com.quanorel.sdk.LandingPageWebViewClient;
import com.zendelia.visx.sdk.adview.BrowserControlBackground;
import com.zendelia.visx.sdk.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class VisxLandingPageModal extends Activity {
    public static int modalCount;
    public RelativeLayout rootLayout;
    public WebView webView;
    public ProgressBarView progressBar;

    public static Intent createIntent(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, VisxLandingPageModal.class);
        intent.putExtra("url_key", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The bottom-aligned layout params set in the ProgressBarView constructor are replaced a
        // few lines below.
        this.progressBar = new ProgressBarView(this, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_TOP);
        this.progressBar.setLayoutParams(lp);
        this.progressBar.setVisibility(View.VISIBLE);
        this.rootLayout = new RelativeLayout(this);
        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.webView.requestFocusFromTouch();
        this.webView.setWebChromeClient(new LandingPageChromeClient(this));
        // When the extra is missing, finish() does not return, so the WebView and layout setup
        // below still run.
        String url = "";
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("url_key") == null) {
            finish();
            Log.w("VISX_SDK", "Landing page cannot be opened, URL value is null");
        } else {
            url = getIntent().getExtras().getString("url_key");
        }
        this.webView.loadUrl(url);
        this.webView.setWebViewClient(new LandingPageWebViewClient(this));
        this.rootLayout.addView(this.webView);
        // The bar is added after the WebView, so RelativeLayout draws it over the page.
        this.rootLayout.addView(this.progressBar);
        this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(this.rootLayout);
        // This must follow setContentView, because getAvailableId searches the content view for
        // free ids.
        initBrowserControls();
    }

    /**
     * Starts at a random int and counts up until findViewById finds no view with that id. For
     * example, a start of 5 with 5 taken returns 6.
     */
    private int getAvailableId() {
        int id = new Random().nextInt();
        while (true) {
            if (findViewById(id) == null) {
                Log.i("--->", "LandingPageActivity Modal getAvailableId(): " + id);
                return id;
            }
            id++;
        }
    }

    public void initBrowserControls() {
        Log.i("--->", "LandingPageView initBrowserControls()");
        this.rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(this);
        int id = getAvailableId();
        linearLayout.setId(id);
        BrowserControlBackground drawable = new BrowserControlBackground();
        // This is 1 dp in pixels, so density 3.0 gives 3.
        drawable.height = (int) (getResources().getDisplayMetrics().density * 1.0f);
        linearLayout.setBackground(drawable);
        // Each button gets weight 1 in setupImageButton, so the four share the width equally.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This pins the control bar to the bottom of rootLayout, opposite the progress bar.
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayout.setLayoutParams(linearLayoutParams);
        // Back and forward read the WebView history, so they tint on press only when there is a
        // page to move to; refresh and close always tint.
        ImageButton backBtn = new NavigationButton(this) {
            @Override
            public boolean isActionAvailable() {
                return VisxLandingPageModal.this.webView.canGoBack();
            }
        };
        ImageButton forwardBtn = new NavigationButton(this) {
            @Override
            public boolean isActionAvailable() {
                return VisxLandingPageModal.this.webView.canGoForward();
            }
        };
        ImageButton refreshBtn = new NavigationButton(this) {
            @Override
            public boolean isActionAvailable() {
                return true;
            }
        };
        NavigationButton closeBtn = new NavigationButton(this) {
            @Override
            public boolean isActionAvailable() {
                return true;
            }
        };
        backBtn.setOnClickListener(view -> this.webView.goBack());
        forwardBtn.setOnClickListener(view -> this.webView.goForward());
        refreshBtn.setOnClickListener(view -> this.webView.reload());
        // Closing here finishes without clearing rootLayout; onDestroy still releases the WebView.
        closeBtn.setOnClickListener(view -> finish());
        // The touch listener set by setupImageButton always returns false, so the click listeners
        // above still fire.
        setupImageButton(backBtn, "ic_menu_back", this);
        setupImageButton(forwardBtn, "ic_menu_forward", this);
        setupImageButton(refreshBtn, "ic_menu_refresh", this);
        setupImageButton(closeBtn, "ic_menu_close_clear_cancel", this);
        // The order of addView sets the buttons from left to right.
        linearLayout.addView(backBtn);
        linearLayout.addView(forwardBtn);
        linearLayout.addView(refreshBtn);
        linearLayout.addView(closeBtn);
        this.rootLayout.addView(linearLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Views are removed before finishing so the page is detached from the layout first.
        this.rootLayout.removeAllViews();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The page is released with the activity, whichever way it was closed.
        this.webView.destroy();
        super.onDestroy();
    }

    /**
     * Makes btn a transparent, 40 dp tall cell with weight 1, a press tint and an icon. The tint
     * works only for a NavigationButton. An empty file name throws IllegalArgumentException after
     * the listener and layout are already set.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupImageButton(ImageButton btn, String btnImageFileName, Context context) {
        Log.i("--->", "LandingPageView setupImageButton()");
        float density = context.getResources().getDisplayMetrics().density;
        // This is 32 dp in pixels; it is used only to pick the icon file suffix below.
        int pixelSize = (int) (32.0f * density);
        btn.setBackgroundColor(Color.TRANSPARENT);
        // Width 0 with weight 1 lets the LinearLayout split its width equally among the buttons.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, (int) (40.0f * density));
        layoutParam.weight = 1.0f;
        btn.setLayoutParams(layoutParam);
        btn.setOnTouchListener((view, motionEvent) -> {
            try {
                NavigationButton navButton = (NavigationButton) view;
                // ACTION_DOWN tints with a faint black only when the action is available.
                // ACTION_UP or ACTION_OUTSIDE clear the tint.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && navButton.isActionAvailable()) {
                    view.setBackgroundColor(0x22000000);
                    return false;
                }
                // Any other action, such as MOVE, keeps the tint as it is. ACTION_DOWN on an
                // unavailable button reaches this check too, and since it is neither UP nor
                // OUTSIDE it changes nothing.
                if (motionEvent.getAction() != MotionEvent.ACTION_OUTSIDE) {
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                }
                view.setBackgroundColor(Color.TRANSPARENT);
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        });
        // At density 1.0, pixelSize 32 picks _mdpi; at 1.5 it is 48 and picks _hdpi; at 2.0 it is
        // 64 and picks _xhdpi.
        String fileNameSuffix = pixelSize <= 32 ? "_mdpi.png" : pixelSize <= 48 ? "_hdpi.png" : "_xhdpi.png";
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        if (btnImageFileName.length() > 0) {
            // The classpath of ResourceLoader's loader is tried first, for example
            // ic_menu_back_hdpi.png. If nothing is found, a drawable resource with the bare name
            // in the app package is decoded instead.
            InputStream imgStream = ResourceLoader.class.getClassLoader().getResourceAsStream(btnImageFileName + fileNameSuffix);
            Bitmap bitmap = imgStream == null ? BitmapFactory.decodeResource(resources, resources.getIdentifier(btnImageFileName, "drawable", packageName)) : BitmapFactory.decodeStream(imgStream);
            // The stream is closed only after decoding, and a failure to close is ignored because
            // the bitmap is already built.
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException ignored) {
                }
            }
            btn.setImageBitmap(bitmap);
            return;
        }
        throw new IllegalArgumentException("No filename specified");
    }

    /**
     * setupImageButton's touch listener casts to this type and calls isActionAvailable to decide
     * whether a press is tinted.
     */
    public abstract static class NavigationButton extends ImageButton {
        public abstract boolean isActionAvailable();

        public NavigationButton(Context context) {
            super(context);
        }
    }
}
