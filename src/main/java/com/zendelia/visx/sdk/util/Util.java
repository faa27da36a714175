/*
 * Decodes URL-encoded strings as UTF-8.
 */
package com.zendelia.visx.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class Util {

    /**
     * Turns "%20" and "+" into spaces; if UTF-8 were unsupported, returns the input unchanged.
     */
    public static String urlDecode(String encodedUrl) {
        String decodedUrl;
        try {
            decodedUrl = URLDecoder.decode(encodedUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            decodedUrl = encodedUrl;
        }
        return decodedUrl;
    }

}
