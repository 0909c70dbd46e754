// Stand-in for the game's account and notify server (not rebuilt): a small HTTP server on localhost, on the port of
// the brasaria_url meta-data. The example and the tests start it in-process.
//   POST /login   userPlatformId, Uid, accessToken, NickName -> {"code":0,"token","userinfo"}; no Uid or token -> a refusal
//   POST /notify  orderId, resend, sign, sdkParam -> {"result":"success"} when sign = MD5(orderId + resend + "YOUR_SIGN_KEY")
package brasaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Brasaria_Stub_Server {

    public static final int PORT = 18731;
    public static final int CODE_REFUSED = 201;

    private static HttpServer sServer;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/login", exchange -> answer(exchange, () -> login(form(exchange))));
        sServer.createContext("/notify", exchange -> answer(exchange, () -> notify(form(exchange))));
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static JSONObject login(Map<String, String> form) throws Exception {
        String uid = form.get("Uid");
        String token = form.get("accessToken");
        if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
            return new JSONObject().put("code", CODE_REFUSED).put("msg", "Uid and accessToken are required");
        }
        JSONObject userinfo = new JSONObject().put("uid", uid).put("nickName", form.get("NickName"))
                .put("userPlatformId", form.get("userPlatformId"));
        return new JSONObject().put("code", 0).put("token", md5(form.get("userPlatformId") + uid + token))
                .put("userinfo", userinfo.toString());
    }

    private static JSONObject notify(Map<String, String> form) throws Exception {
        boolean signed = md5(form.get("orderId") + form.get("resend") + "YOUR_SIGN_KEY").equals(form.get("sign"));
        return new JSONObject().put("result", signed ? "success" : "fail");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private interface Handler {
        JSONObject handle() throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        byte[] body;
        try {
            body = handler.handle().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
