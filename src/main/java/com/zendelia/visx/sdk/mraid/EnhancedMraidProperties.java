/*
 * Extends MraidProperties with two position enums that carry their MRAID string forms, plus an
 * immutable holder for exit-alert dialog texts. Each enum's toString returns that string, and
 * CloseButtonPosition.fromString maps it back, so close-button positions round-trip between the
 * two forms.
 */
package com.zendelia.visx.sdk.mraid;

public final class EnhancedMraidProperties extends MraidProperties{

    public enum AdPosition {
        TOP("top"),
        BOTTOM("bottom");

        public final String value;

        AdPosition(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the string form, e.g. TOP gives "top" wherever the value is turned into
            // text.
            return value;
        }
    }

    public enum CloseButtonPosition {
        TOP_LEFT("top-left"),
        TOP_RIGHT("top-right"),
        BOTTOM_LEFT("bottom-left"),
        BOTTOM_RIGHT("bottom-right"),
        CENTER("center"),
        TOP_CENTER("top-center"),
        BOTTOM_CENTER("bottom-center");

        public final String value;

        CloseButtonPosition(final String value) {
            this.value = value;
        }

        public static CloseButtonPosition fromString(final String value) {
            // Null or any unmatched string falls back to TOP_RIGHT; matching is exact and
            // case-sensitive, so "Top-Left" also yields TOP_RIGHT.
            CloseButtonPosition position = TOP_RIGHT;
            if (null == value) return position;
            if (value.equals("top-left")) position = TOP_LEFT;
            else if (value.equals("top-right")) position = TOP_RIGHT;
            else if (value.equals("bottom-left")) position = BOTTOM_LEFT;
            else if (value.equals("bottom-right")) position = BOTTOM_RIGHT;
            else if (value.equals("center")) position = CENTER;
            else if (value.equals("top-center")) position = TOP_CENTER;
            else if (value.equals("bottom-center")) position = BOTTOM_CENTER;
            return position;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    // Data model of the JavaScript setExitApplicationAlertData() data object
    public static class AlertData {

        /**
         * BrowserHandler uses these texts for the dialog title, message and the accept and decline
         * buttons.
         */
        public AlertData(final String title, final String message, final String positiveText, final String negativeText) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
        }

        public final String title;
        public final String message;
        public final String positiveText;
        public final String negativeText;
    }
}
