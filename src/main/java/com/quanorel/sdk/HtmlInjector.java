/*
 * Splices a script string into markup at the first match of a given tag pattern whose start lies
 * outside the supplied comment ranges. The public patterns pair each anchor tag with whether the
 * script goes after it or before it. injectAfter and injectBefore both run the shared inject loop,
 * which rebuilds the caller's StringBuilder only when it succeeds.
 */
package com.quanorel.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inserts a script into ad markup next to the first anchor tag that lies outside every HTML
 * comment. renderAd tries the patterns from FIRST to LAST, so the script goes as early into the
 * document as its structure allows.
 */
public final class HtmlInjector {

    /**
     * The optional group needs whitespace after the tag name, so "<head>" and "<head lang=x>"
     * match but "<header>" does not.
     */
    public static final Pattern FIRST_AFTER_PATTERN = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern FIRST_BEFORE_PATTERN = Pattern.compile("</head\\s*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern SECOND_AFTER_PATTERN = Pattern.compile("<html(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern SECOND_BEFORE_PATTERN = Pattern.compile("<body(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    public static final Pattern THIRD_AFTER_PATTERN = Pattern.compile("<!DOCTYPE[^>]*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern THIRD_BEFORE_PATTERN = Pattern.compile("<script(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches any tag-like text: "<", an optional "!", "/" or "?", then a letter, as in "<div>" or
     * "</p>".
     */
    public static final Pattern LAST_BEFORE_PATTERN = Pattern.compile("<[!/?]?[a-zA-Z][^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Puts the script right after the first anchor outside the comment ranges.
     *
     * @return whether the anchor was found; only then does builder hold the new markup
     */
    public static boolean injectAfter(String markup, StringBuilder builder, Pattern pattern, String script, int[][] commentRanges) {
        return inject(markup, builder, pattern, script, commentRanges, true);
    }

    /**
     * Puts the script right before the first anchor outside the comment ranges.
     *
     * @return whether the anchor was found; only then does builder hold the new markup
     */
    public static boolean injectBefore(String markup, StringBuilder builder, Pattern pattern, String script, int[][] commentRanges) {
        return inject(markup, builder, pattern, script, commentRanges, false);
    }

    private static boolean inject(String markup, StringBuilder builder, Pattern pattern, String script, int[][] commentRanges, boolean after) {
        Matcher matcher = pattern.matcher(markup);
        // Only a match's start is tested: in "<!-- <head> --><head>" the range is [0, 12), so the
        // first "<head>", at 5, is skipped and the one at 15 is used.
        while (matcher.find()) {
            if (!isInComment(matcher.start(), commentRanges)) {
                int position = after ? matcher.end() : matcher.start();
                // The builder is cleared only here, so when no anchor is found it keeps what the
                // caller put in it.
                builder.setLength(0);
                builder.append(markup, 0, position).append(script).append(markup, position, markup.length());
                return true;
            }
        }
        return false;
    }

    // A range runs from the start of "<!--" to the start of "-->".
    private static boolean isInComment(int index, int[][] commentRanges) {
        for (int[] range : commentRanges) {
            if (index >= range[0] && index < range[1]) {
                return true;
            }
        }
        return false;
    }
}
