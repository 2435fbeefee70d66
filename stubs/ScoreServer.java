/*
 * STAND-IN for the high-score server that Submit Score talks to (the app descriptor's url). It is
 * not the real server: a small HTTP server on this machine's loopback that takes nickName, phone
 * and score from the query string or from a form body, answers 1 and keeps the submission (printed
 * and appended to a file) when all three are there, and answers 0 when one is missing.
 *
 * Run: java stubs/ScoreServer.java [port, default 8099] [file, default scores.txt]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class ScoreServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        final String file = args.length > 1 ? args[1] : "scores.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/score", exchange -> answer(exchange, file));
        server.start();
        System.out.println("score server stand-in on http://localhost:" + port + "/score");
    }

    private static void answer(HttpExchange exchange, String file) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        String nickName = params.get("nickName");
        String phone = params.get("phone");
        String score = params.get("score");
        String reply = "0";
        if (nickName != null && phone != null && score != null) {
            String line = "nickName=" + nickName + " phone=" + phone + " score=" + score;
            System.out.println(line);
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(line + System.lineSeparator());
            }
            reply = "1";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // name=value pairs joined by &; an empty value counts as missing
    private static void parse(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
