/*
 * Stand-in for the app's two API hosts, api.example and s.numberplay.example, which can't be had
 * here: an HTTPS server on 127.0.0.1:443 with only the endpoints that the app calls. It keeps the
 * SMS codes, passports and posted bodies in memory and prints each code in place of the SMS.
 * Its certificate (stubs/keystore.p12) names both hosts; stubs/hosts maps them to this machine.
 * Run alone from the project's root: java stubs/server/stub/ApiServer.java
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final char[] PASSWORD = "changeit".toCharArray();
    static final long SIGN_WINDOW_MS = 5 * 60 * 1000;

    /** The last code sent to each phone. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The passport id of each phone that has logged in. */
    public static final Map<String, String> passports = new ConcurrentHashMap<>();
    /** Each JSON body received, by endpoint name (ware_active, ad_click). */
    public static final Map<String, List<String>> bodies = new ConcurrentHashMap<>();

    static HttpsServer server;
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in on https://127.0.0.1:443");
    }

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/keystore.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/math/time", exchange ->
                answer(exchange, 200, "{\"code\":200,\"message\":\"ok\",\"timestamp\":" + System.currentTimeMillis() + "}"));
        server.createContext("/api/v1/pass_port/send_code", ApiServer::sendCode);
        server.createContext("/api/v1/math/ware_passport", ApiServer::passport);
        server.createContext("/api/v1/math/ware_active", ApiServer::keep);
        server.createContext("/api/v1/math/ad_click", ApiServer::keep);
        server.start();
    }

    static void sendCode(HttpExchange exchange) throws IOException {
        if (!signed(exchange)) {
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        String phone = query != null && query.startsWith("phone=") ? query.substring(6) : "";
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        answer(exchange, 200, "{\"code\":200,\"message\":\"ok\"}");
    }

    static void passport(HttpExchange exchange) throws IOException {
        if (!signed(exchange)) {
            return;
        }
        String body = body(exchange);
        String phone = field(body, "phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(field(body, "smsCode"))) {
            // Errors come in the body, which the app reads; only a right code carries data.
            answer(exchange, 200, "{\"code\":400,\"message\":\"wrong code\"}");
            return;
        }
        String pId = passports.computeIfAbsent(phone, p -> String.valueOf(passports.size() + 1));
        answer(exchange, 200, "{\"code\":200,\"message\":\"ok\",\"data\":{\"pId\":\"" + pId + "\"}}");
    }

    static void keep(HttpExchange exchange) throws IOException {
        if (!signed(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = body(exchange);
        System.out.println(path + " " + body);
        bodies.computeIfAbsent(path.substring(path.lastIndexOf('/') + 1), k -> new CopyOnWriteArrayList<>()).add(body);
        answer(exchange, 200, "{\"code\":200,\"message\":\"ok\"}");
    }

    /** Answers 401 unless the sign header decrypts to the app's fields with a current timestamp. */
    static boolean signed(HttpExchange exchange) throws IOException {
        String sign = exchange.getRequestHeaders().getFirst("sign");
        String prefix = "app_type=android&app_version=20&channel=" + exchange.getRequestHeaders().getFirst("channel") + "&timestamp=";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8)));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
            if (plain.startsWith(prefix)
                    && Math.abs(Long.parseLong(plain.substring(prefix.length())) - System.currentTimeMillis()) <= SIGN_WINDOW_MS) {
                return true;
            }
        } catch (Exception e) {
            // a missing or malformed sign is refused below
        }
        answer(exchange, 401, "{\"code\":401,\"message\":\"bad sign\"}");
        return false;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A string field of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
