/*
 * Declares an empty final class with no fields or methods.
 */
package com.zendelia.visx.sdk.connection;

public final class NetworkReachability {

}
