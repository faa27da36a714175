/*
 * Each HttpConnection is a Runnable started on a fresh thread. processQueue is synchronized, so
 * concurrent callers can't push the active count past 10.
 */
package com.zendelia.visx.sdk.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The process-wide queue of ad requests: at most 10 HttpConnections run at once, each on its own
 * background thread, and the others wait in pendingConnections.
 */
public class ConnectionManager {

    public static ConnectionManager instance;

    public final List<HttpConnection> pendingConnections = Collections.synchronizedList(new ArrayList<>());
    public final List<HttpConnection> activeConnections = Collections.synchronizedList(new ArrayList<>());

    /**
     * Moves pending connections to the active list and starts them while fewer than 10 run.
     */
    public synchronized void processQueue() {
        // With 12 pending and 8 active, two start and 10 stay pending; nothing in this method
        // takes a connection out of the active list.
        while (!pendingConnections.isEmpty() && activeConnections.size() < 10) {
            HttpConnection connection = pendingConnections.remove(0);
            activeConnections.add(connection);
            new Thread(connection).start();
        }
    }
}
