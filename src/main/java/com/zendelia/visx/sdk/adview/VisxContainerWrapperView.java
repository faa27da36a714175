package com.zendelia.visx.sdk.adview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendelia.visx.sdk.util.HTMLValidator;

/**
 * This class wraps the {@link VisxAdViewContainer} inside a linear layout.
 * It can add "branding markup label" and "external advertising label".
 *
 */

public class VisxContainerWrapperView extends LinearLayout {

    public WebView brandMarkupView;
    public WebView advertisingLabelView;

    public VisxContainerWrapperView(Context context) {
        super(context);
        // Vertical order: advertising label (id 10001) on top, then the container, then the brand
        // markup (id 10002) at the bottom.
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParam);
    }

    public void addContainer(VisxAdViewContainer container) {
        if (getChildCount() > 0) {
            if (getChildCount() == 2) {
                // Two children means both labels are present, so index 1 puts the container
                // between them.
                addView(container, 1); //Add on the second position if there is "brand markup label" and "external advertising label".
            } else if (getChildCount() == 1) {
                // With one child, its id tells which label it is. The container goes after the
                // advertising label or before the brand markup.
                if (getChildAt(0).getId() == 10001) { // if "external advertising label" exist.
                    addView(container);
                } else {
                    addView(container, 0);  // if "branding markup label" exist.
                }
            }
        } else {
            addView(container);
        }
    }

    private WebView getBrandMarkupWebView() {
        if (null == brandMarkupView) {
            brandMarkupView = getWebView();
        }
        // Removing the view first lets it be added again without the error addView raises for a
        // child that already has a parent. It also moves the view to the last position.
        removeView(brandMarkupView);
        addView(brandMarkupView, getChildCount());
        return brandMarkupView;
    }

    private WebView getAdvertisingLabelWebView() {
        if (null == advertisingLabelView) {
            advertisingLabelView = getWebView();
        }
        removeView(advertisingLabelView);
        // Index 0 keeps the advertising label at the top.
        addView(advertisingLabelView, 0);
        return advertisingLabelView;
    }

    private WebView getWebView() {
        WebView webView = new WebView(getContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return webView;
    }

    private void setBackgroundTransparent(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setExternalAdvertisingLabel(String externalAdvertisingLabel) {
        // The label must not be null. An empty label is only logged.
        if (! externalAdvertisingLabel.isEmpty()) {
            // getAdvertisingLabelWebView() also adds the web view to this layout
            WebView webView = getAdvertisingLabelWebView();
            webView.setId(10001);

            // Plain text is wrapped in a 12px span; HTML is loaded as given. Like the brand markup,
            // it is loaded Base64 encoded, so '#' and '%' are not read as URL syntax.
            if (! HTMLValidator.isHtml(externalAdvertisingLabel)) { // if input-parameter not html conform then wrap it inside span
                externalAdvertisingLabel = "<span style=\"font-size:12px\">" + externalAdvertisingLabel + "</span>";
            }
            webView.loadData(Base64.encodeToString(externalAdvertisingLabel.getBytes(), Base64.NO_PADDING), "text/html", "base64");
            setBackgroundTransparent(webView);
        } else {
            Log.w("VISX_SDK", "External Advertising Label is empty, will be ignored");
        }
    }

    public void setAdvertisingLabel(String advertisingLabel) {
        // For null, empty or "undefined", the last branch runs and removes any existing label
        // view.
        if (!TextUtils.isEmpty(advertisingLabel) && !advertisingLabel.equals("undefined")) {
            // getAdvertisingLabelWebView() also adds the web view to this layout
            WebView webView = getAdvertisingLabelWebView();
            webView.setId(10001);

            if (!HTMLValidator.isHtml(advertisingLabel)) { // if input-parameter not html conform then wrap it inside span
                advertisingLabel = "<span style=\"font-size:12px\">" + advertisingLabel + "</span>";
            }
            // Base64 encoded, as the external label, so '#' and '%' are not read as URL syntax.
            webView.loadData(Base64.encodeToString(advertisingLabel.getBytes(), Base64.NO_PADDING), "text/html", "base64");
            setBackgroundTransparent(webView);
        } else if (!TextUtils.isEmpty(advertisingLabel) && !advertisingLabel.equals("undefined")) {
            Log.w("VISX_SDK", "API/Creative Advertising Label is empty, will be ignored");
        } else { // clear label
            if (advertisingLabelView != null) {
                removeView(advertisingLabelView);
            }
        }
    }

    /**
     * The brand markup label
     *
     * @param brandMarkup label text
     */
    public void setBrandMarkup(String brandMarkup) {
        // getBrandMarkupWebView() removes the web view and adds it again at the end of this layout
        WebView webView = getBrandMarkupWebView();
        // For null, empty or "undefined", the view just added above is removed again, and
        // brandMarkupView keeps its reference.
        if (!TextUtils.isEmpty(brandMarkup) && !brandMarkup.equals("undefined")) {
            webView.setVisibility(VISIBLE);
            webView.setId(10002);
            // The markup is Base64 encoded and loaded as "base64", so characters such as '#' and
            // '%' are not read as URL syntax.
            final String bm = Base64.encodeToString(brandMarkup.getBytes(), Base64.NO_PADDING);
            webView.post(() -> webView.loadData(bm, "text/html", "base64"));
            setBackgroundTransparent(webView);
        } else if (!TextUtils.isEmpty(brandMarkup) && !brandMarkup.equals("undefined")) { // hide label
            webView.setVisibility(GONE);
            brandMarkupView = null;
            Log.w("VISX_SDK", "WebView for brandingMarkupLabel not created. Reason: null, empty or undefined");
        } else { // clear label
            if (brandMarkupView != null) {
                removeView(brandMarkupView);
            }
        }
    }

    public void resizeView(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // Inside this class, LayoutParams is LinearLayout.LayoutParams.
            params = new LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        setLayoutParams(params);
    }
}
