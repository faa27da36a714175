/*
 * Loads the SDK's mraid.js into a Rhino scope that also serves as window, beside a stub
 * mraid_bridge that records each setResizeProperties call. It then runs the SDK's init call and a
 * creative's call, and checks two things: the bridge gets the arguments as strings in a fixed
 * order, and mraid.supports answers from the feature map that was sent.
 */
package com.zendelia.visx.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Runs the mraid.js that the SDK serves, with a bridge that records what reaches it. */
public class MraidScriptTest {

    @Test
    public void theCreativesCallsReachTheBridgeAsItsStringsAndItReadsWhatTheSdkSent() throws Exception {
        String mraidJs = new String(Files.readAllBytes(Paths.get("src/main/assets/visx/mraid.js")), StandardCharsets.UTF_8);
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable window = cx.initStandardObjects();
            // The global scope is made its own window property, since the script reaches globals
            // through window as it would in a browser.
            window.put("window", window, window);
            // The stub pushes each call's arguments as one array, so calls ends up as a list of
            // argument lists.
            cx.evaluateString(window, "var calls = []; var mraid_bridge = {setResizeProperties: function () {"
                    + " calls.push(Array.prototype.slice.call(arguments)); }};", "bridge", 1, null);
            cx.evaluateString(window, mraidJs, "mraid.js", 1, null);
            // As the SDK's init script sends it.
            cx.evaluateString(window, "internal.setFeatureSupport({\"sms\":true,\"tel\":false});", "init", 1, null);

            cx.evaluateString(window, "mraid.setResizeProperties({width: 250, height: 120, offsetX: 15, offsetY: 30,"
                    + " customClosePosition: 'top-right', allowOffscreen: false});", "creative", 1, null);

            // The numbers arrive as strings in the order width, height, customClosePosition,
            // offsetX, offsetY, allowOffscreen, which is not the key order of the object the
            // creative passed.
            assertEquals("[[\"250\",\"120\",\"top-right\",\"15\",\"30\",\"false\"]]",
                    Context.toString(cx.evaluateString(window, "JSON.stringify(calls)", "check", 1, null)));
            assertEquals("true false", Context.toString(cx.evaluateString(window,
                    "mraid.supports('sms') + ' ' + mraid.supports('tel')", "check", 1, null)));
        } finally {
            // Exit pairs with enter in finally, so the thread's Rhino context is released even
            // when an assertion fails.
            Context.exit();
        }
    }
}
