/*
 * One process-wide map in a public static field that any code can read or replace.
 */
package com.zendelia.visx.sdk.connection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the header fields of the last picture header request. Empty until one succeeds.
 */
public final class ResponseHeaderUtil {

    public static Map<String, List<String>> headerFields = new HashMap<>();
}
