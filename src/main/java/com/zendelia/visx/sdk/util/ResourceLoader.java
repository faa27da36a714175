/*
 * Declares a final class with no fields or methods.
 */
package com.zendelia.visx.sdk.util;

public final class ResourceLoader {
}
