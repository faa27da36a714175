/*
 * Holds immutable value classes for the MRAID state and for the expand and resize properties, plus
 * a boolean parser for the string values the bridge passes.
 */
package com.zendelia.visx.sdk.mraid;

/**
 * Data model of the MRAID state and the properties a creative sets through the bridge.
 */
public class MraidProperties {

    /**
     * toString returns the MRAID state name that mraid.setState() receives.
     */
    public enum State {
        /**
         * Each constant carries the lowercase name that toString returns, so concatenating a state
         * into a script writes "expanded", not "EXPANDED".
         */
        LOADING("loading"),
        DEFAULT("default"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden");

        public final String value;

        State(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    // Data model of the JavaScript setExpandProperties() data object
    public static class ExpandProperties {

        public final int width;
        public final int height;
        public final boolean useCustomClose;

        /**
         * All fields are final, so changed properties need a new instance.
         */
        public ExpandProperties(final int width, final int height, final boolean useCustomClose) {
            this.width = width;
            this.height = height;
            this.useCustomClose = useCustomClose;
        }
    }

    // Data model of the JavaScript setResizeProperties() data object
    public static class ResizeProperties {

        public final int width;
        public final int height;
        public final EnhancedMraidProperties.CloseButtonPosition customClosePosition;
        public final int offsetX;
        public final int offsetY;
        public final boolean allowOffscreen;

        /**
         * Values are stored as given; nothing here checks ranges or nulls, customClosePosition
         * included.
         */
        public ResizeProperties(final int width, final int height,
                                final EnhancedMraidProperties.CloseButtonPosition customClosePosition,
                                final int offsetX, final int offsetY, final boolean allowOffscreen) {
            this.width = width;
            this.height = height;
            this.customClosePosition = customClosePosition;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.allowOffscreen = allowOffscreen;
        }
    }

    /**
     * "true" in any case gives true; null and every other value give false.
     */
    public static boolean parseBoolean(final String value) {
        // Case is ignored but nothing else is: "TRUE" gives true, while "yes", "1" and " true"
        // give false.
        return Boolean.parseBoolean(value);
    }
}
