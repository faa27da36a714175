/*
 * Checks where renderAd inserts its injected scripts into creative markup of varying shapes. Each
 * case sets adMarkup, renders it, and reads the HTML last loaded into the ad WebView. It then
 * collapses the injected OMID and MRAID blocks into the marker S followed by "|", so each expected
 * string shows only the insertion point. One manager is reused for every case, and it is rendered
 * only after it is set up.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zendelia.visx.sdk.util.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where renderAd puts the OMID script, through HtmlInjector's anchors. */
@RunWith(RobolectricTestRunner.class)
public class HtmlInjectionTest {

    /**
     * The opening tag every injected script starts with; followed by "|" it marks where the
     * injection landed.
     */
    private static final String S = "<script type=\"text/javascript\">";

    @Test
    public void theScriptGoesAsEarlyAsTheMarkupAllows() throws Exception {
        try (AdTestHost host = new AdTestHost()) {
            VisxAdSDKManager manager = host.build(host.server.url("1"), AdSize.SMARTPHONE_320x50);
            // renderAd is called only after the manager's asynchronous setup has produced an
            // orientationHandler.
            AdTestHost.waitUntil(() -> manager.orientationHandler != null);

            // An opening head tag is matched regardless of case and attributes, so the scripts go
            // right after it.
            assertEquals("<!DOCTYPE html><html><HEAD class=a>" + S + "|</head><body></body></html>",
                    render(manager, "<!DOCTYPE html><html><HEAD class=a></head><body></body></html>"));
            // "<header>" does not count as a head tag, so with no head opening the scripts go in
            // front of the closing "</head>".
            assertEquals("<html><header></header>" + S + "|</head>", render(manager, "<html><header></header></head>"));
            assertEquals("<html>" + S + "|<body></body></html>", render(manager, "<html><body></body></html>"));
            // Tags inside a comment are ignored, so the first real tag, "<body>", decides the
            // place.
            assertEquals("<!-- <html><head> -->" + S + "|<body>", render(manager, "<!-- <html><head> --><body>"));
            assertEquals("<!doctype html>" + S + "|<div></div>", render(manager, "<!doctype html><div></div>"));
            // With no html, head or body tag, the scripts go after the first plain tag, here ahead
            // of the creative's own script.
            assertEquals("<div>" + S + "|<script>x()</script></div>", render(manager, "<div><script>x()</script></div>"));
            assertEquals("text <!-- <b> -->" + S + "|<img src=a>", render(manager, "text <!-- <b> --><img src=a>"));
            // An unterminated comment hides any later tag, so the scripts go at the very start.
            assertEquals(S + "|just text <!-- <p>", render(manager, "just text <!-- <p>"));
        }
    }

    /**
     * Renders the markup and returns the page with the injected scripts, OMID and then the MRAID
     * environment, cut down to one tag.
     */
    private static String render(VisxAdSDKManager manager, String markup) {
        manager.adMarkup = markup;
        manager.renderAd();
        String html = shadowOf(manager.adView).getLastLoadDataWithBaseURL().data;
        // "(?s)" lets ".*?" cross line breaks, and the lazy matches stop at the first closing
        // script tag, so the pattern only matches when the OMID block is immediately followed by
        // the MRAID_ENV block.
        return html.replaceAll("(?s)" + S + ".*?</script>" + S + "window\\.MRAID_ENV = .*?</script>", S + "|");
    }
}
