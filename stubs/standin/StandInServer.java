/*
 * Stand-in, not part of the library: one small HTTPS server on 127.0.0.1:443 for the three servers
 * the library talks to and that can't be had here. The hosts file stubs/hosts points their names
 * at this machine, and the key made by the build (target/ssl/server.p12) is trusted by the JVM.
 *   GET  /captcha_android_sdk.html  a minimal captcha page whose showCaptcha answers through jsBridge
 *   POST /dataproxy/message         the report collector: {"code":0} when cnt equals the body's lines
 *   POST /                          the risk server: a token computed from the request's device fields
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.turingfd.sdk.antibot_oversea.Lynx;
import com.tencent.turingfd.sdk.antibot_oversea.Lyra;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    static final String PAGE = "<!DOCTYPE html><html><body><script>\n"
        + "function showCaptcha(appid, payload) {\n"
        + "  var options = JSON.parse(payload);\n"
        + "  jsBridge.onSuccess(JSON.stringify({ret: 0, appid: appid, ticket: 'ticket-' + options.ssid, randstr: 'rs'}));\n"
        + "}\n</script></body></html>";

    /** Every record the collector accepted or refused, in arrival order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** How many device-token requests the risk server answered. */
    public static int riskRequests;
    /** The extra values of the last device-token request, by tag. */
    public static volatile Lynx lastExtra;
    static HttpsServer server;

    /**
     * Starts the server in this JVM unless it runs here already. Returns false when another
     * process holds the port, which is then taken to be this stand-in.
     */
    public static synchronized boolean ensureStarted() throws Exception {
        if (server != null) {
            return true;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/ssl/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return false;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/captcha_android_sdk.html", ex -> reply(ex, 200, "text/html", PAGE.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/dataproxy/message", StandInServer::collect);
        server.createContext("/", StandInServer::risk);
        server.start();
        return true;
    }

    static void collect(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String[] lines = form.getOrDefault("body", "").split("\n", -1);
        Collections.addAll(received, lines);
        boolean ok = String.valueOf(lines.length).equals(form.get("cnt"));
        System.out.println("collector: " + lines.length + " record(s) from " + form.get("groupId") + (ok ? "" : ", cnt " + form.get("cnt") + " refused"));
        reply(ex, 200, "application/json", ("{\"code\":" + (ok ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Token: SHA-256 over the device id, Android ID and package name the request carries. */
    static void risk(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Lyra answer = new Lyra(128);
        try {
            Lynx request = new Lynx(ex.getRequestBody().readAllBytes());
            Lynx body = new Lynx(request.readBytes(0));
            Lynx extra = new Lynx(request.readBytes(1));
            lastExtra = extra;
            answer.writeInt(0, 0);
            answer.writeString(token(extra.readString(264) + "|" + extra.readString(275) + "|" + body.readString(10)), 1);
            answer.writeInt(0, 2);
            synchronized (StandInServer.class) {
                riskRequests++;
            }
        } catch (Exception e) {
            answer.writeInt(-1, 0);
        }
        reply(ex, 200, "application/octet-stream", answer.toByteArray());
    }

    /** Lower-case hex SHA-256 of the fields. */
    public static String token(String fields) throws Exception {
        StringBuilder token = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(fields.getBytes(StandardCharsets.UTF_8))) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
