/*
 * Stand-in for the ad server that the SDK calls, which cannot be had here: a small HTTPS server on
 * localhost with its own self-signed certificate for localhost (resources/adserver/localhost.p12),
 * which only the example and the tests trust.
 *
 * Ad units are registered with it. A GET reads the auid query parameter and answers in the format
 * that BaseNetworkManager reads: 200 text/javascript with the unit's creative markup ("adm") and
 * its label ("advertisementMessage.aboveContent"), or its mediation list ("fallback"); 204 for a
 * unit with nothing to serve, 404 for an unknown unit, 400 without auid, and 500 when the answer
 * can't be built.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class LocalAdServer implements AutoCloseable {

    private static final char[] PASSWORD = "localhost".toCharArray();

    private final Map<String, AdUnit> units = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final SSLContext clientContext;

    private static final class AdUnit {
        final String markup;
        final String label;
        final String fallback;

        AdUnit(String markup, String label, String fallback) {
            this.markup = markup;
            this.label = label;
            this.fallback = fallback;
        }
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public LocalAdServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalAdServer.class.getResourceAsStream("localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
    }

    /** A socket factory that trusts this server's certificate, for the client side. */
    public SSLSocketFactory clientSocketFactory() {
        return clientContext.getSocketFactory();
    }

    /**
     * Registers an ad unit. Any of markup, label (the above-content ad label) and fallback (the
     * mediation JSON object) may be null; a unit with none of them has nothing to serve.
     */
    public void register(String auid, String markup, String label, String fallback) {
        units.put(auid, new AdUnit(markup, label, fallback));
    }

    /** The request URL for an ad unit, as a host gives it to the SDK in debug URL mode. */
    public String url(String auid) {
        return "https://localhost:" + server.getAddress().getPort() + "/adj?auid=" + auid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body = "";
        try {
            String auid = queryParameter(exchange.getRequestURI().getRawQuery(), "auid");
            AdUnit unit = auid == null ? null : units.get(auid);
            if (auid == null) {
                status = 400;
                body = "auid is missing";
            } else if (unit == null) {
                status = 404;
                body = "unknown ad unit " + auid;
            } else if (unit.markup == null && unit.label == null && unit.fallback == null) {
                status = 204;
            } else {
                status = 200;
                body = answer(unit);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/javascript; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(AdUnit unit) throws Exception {
        JSONObject answer = new JSONObject();
        if (unit.markup != null) {
            answer.put("adm", unit.markup);
        }
        if (unit.label != null) {
            answer.put("advertisementMessage", new JSONObject().put("aboveContent", unit.label));
        }
        if (unit.fallback != null) {
            answer.put("fallback", new JSONObject(unit.fallback));
        }
        return answer.toString();
    }

    private static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
