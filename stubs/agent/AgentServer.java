// Stand-in for the publisher's agent server, on 127.0.0.1 (JDK HttpServer). POST /pay/getExtraInfo
// checks sign = MD5 of "channel_id=..&game_id=..&order_sn=..&pay_sign=..&time=.." and answers 403
// {"ret":-1} when it is wrong, else {"ret":1} for an order marked paid and {"ret":0} for any other.
// Run by itself: java -cp target/test-classes agent.AgentServer PORT PAY_SIGN
package agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AgentServer implements HttpHandler {
    private final HttpServer server;
    private final String paySign;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public AgentServer(int port, String paySign) throws IOException {
        this.paySign = paySign;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pay/getExtraInfo", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void markPaid(String orderSn) {
        paidOrders.add(orderSn);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signed = "channel_id=" + form.get("channel_id") + "&game_id=" + form.get("game_id")
                + "&order_sn=" + form.get("order_sn") + "&pay_sign=" + paySign + "&time=" + form.get("time");
        boolean ok = "POST".equals(exchange.getRequestMethod()) && md5(signed).equals(form.get("sign"));
        byte[] body = ("{\"ret\":" + (ok ? (paidOrders.contains(form.get("order_sn")) ? 1 : 0) : -1) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(ok ? 200 : 403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        AgentServer server = new AgentServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("agent.url=" + server.url());
    }
}
