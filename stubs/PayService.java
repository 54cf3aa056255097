// Stand-in for the channel's pay service (a billing service, not rebuilt here): a tiny HTTP server
// on localhost answering POST /pay_service/upload_async. It answers every order unpaid, a JSON reply
// with "code"; only code among the tests may set paid. Start it with: java stubs/PayService.java [port]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PayService {

    public static volatile boolean paid = false;

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/pay_service/upload_async", exchange -> {
            String porder = "";
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("porder=")) {
                    porder = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                }
            }
            String body = paid ? "{\"porder\":\"" + porder + "\"}"
                    : "{\"code\":1,\"msg\":\"unpaid\",\"porder\":\"" + porder + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("PayService stand-in on http://localhost:" + port + "/pay_service/upload_async (unpaid)");
    }
}
