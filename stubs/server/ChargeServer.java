// Stand-in for the app's charge server (check/modifyidfaflag, modifyidfa, getuid, reportid), which
// can't be had here. A small working server on 127.0.0.1, JDK only:
//     java stubs/server/ChargeServer.java PORT [FLAG]
// then start the app with -Dcharge.url=http://127.0.0.1:PORT/index.php/. modifyidfaflag answers
// FLAG (default "1"); modifyidfa maps olddevice to device and answers that newdevice; getuid
// answers one stable uid per email; reportid records the ID. A request missing a form field
// answers {"success":false}. Signs are not checked.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeServer {

    private final String mFlag;
    private final Map<String, String> mDevices = new HashMap<>();
    private final Map<String, String> mUids = new HashMap<>();
    private final List<String> mReported = new ArrayList<>();

    ChargeServer(String flag) {
        mFlag = flag;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ChargeServer server = new ChargeServer(args.length > 1 ? args[1] : "1");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("ChargeServer on http://127.0.0.1:" + port + "/index.php/ flag " + server.mFlag);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply = "{\"success\":false}";
        switch (name) {
            case "modifyidfaflag":
                if (has(form, "uid", "appid", "reqTimeStamp", "sign")) {
                    reply = answer("flag", mFlag);
                }
                break;
            case "modifyidfa":
                if (has(form, "uid", "appid", "device", "olddevice", "reqTimeStamp", "sign")) {
                    reply = answer("newdevice", mDevices.computeIfAbsent(form.get("olddevice"), k -> form.get("device")));
                }
                break;
            case "getuid":
                if (has(form, "uid", "appid", "email", "channel", "reqTimeStamp", "sign")) {
                    reply = answer("uid", mUids.computeIfAbsent(form.get("email"), k -> String.valueOf(100001 + mUids.size())));
                }
                break;
            case "reportid":
                if (has(form, "uid", "appid", "reqTimeStamp", "sign")) {
                    mReported.add(form.get("uid"));
                    reply = "{\"success\":true}";
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        System.out.println(name + " " + form + " -> " + reply + ("reportid".equals(name) ? " reported " + mReported : ""));
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String key, String value) {
        return "{\"success\":true,\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static boolean has(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (!form.containsKey(key) || form.get(key).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
