/*
 * Stand-in for the game's global score server, which is not rebuilt here. It keeps the scores
 * posted to it while it runs and answers GET with the top ten, highest first, one "name<TAB>score"
 * line each. POST takes the same lines. Start: java stubs/scoreserver/ScoreServer.java <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws IOException {
        List<String[]> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/scores", exchange -> {
            StringBuilder answer = new StringBuilder();
            synchronized (scores) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    for (String line : body.split("\n")) {
                        int tab = line.lastIndexOf('\t');
                        if (tab >= 0) {
                            scores.add(new String[] { line.substring(0, tab), String.valueOf(Integer.parseInt(line.substring(tab + 1).trim())) });
                        }
                    }
                    scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                }
                for (int i = 0; i < Math.min(10, scores.size()); i++) {
                    answer.append(scores.get(i)[0]).append('\t').append(scores.get(i)[1]).append('\n');
                }
            }
            reply(exchange, answer.toString());
        });
        server.start();
        System.out.println("Score server on http://localhost:" + server.getAddress().getPort() + "/scores");
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
