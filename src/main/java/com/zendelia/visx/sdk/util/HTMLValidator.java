/*
 * isHtml answers true on the first markup-like match found anywhere in the text.
 */
package com.zendelia.visx.sdk.util;

import java.util.regex.Pattern;

/**
 * Tells HTML markup from plain text.
 */
public final class HTMLValidator {

    // An opening or closing tag, a self-closing tag, a comment or an entity.
    private static final Pattern HTML_PATTERN = Pattern.compile(
            "<\\s*[a-zA-Z][^>]*>|</\\s*[a-zA-Z][^>]*>|<!--.*?-->|&[a-zA-Z][a-zA-Z0-9]*;|&#\\d+;",
            Pattern.DOTALL);

    /**
     * Whether the text holds HTML markup. Null and empty text are not HTML.
     */
    public static boolean isHtml(String text) {
        // For example, "3 < 4" is plain text because "<" is not followed by a letter, while "Tom
        // &amp; Jerry" counts as HTML through its entity.
        return text != null && HTML_PATTERN.matcher(text).find();
    }
}
