// Stub server, standing in for the shop's server (every path under /jsy/api/ on any host, and /upload/ images), which can't be had.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public final class StubServer {
    public final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        store = Store.seeded();
        AccountApi.register(routes);
        HomeApi.register(routes);
        MineApi.register(routes);
        MarketApi.register(routes);
        PointsApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "application/json; charset=UTF-8";
        byte[] out;
        if (path.startsWith("/upload/")) {
            JsonObject f = store.find("files", "path", path);
            out = f != null ? Base64.getMimeDecoder().decode(Store.str(f, "data")) : placeholder();
            type = f != null && path.endsWith(".jpg") ? "image/jpeg" : "image/png";
        } else {
            int at = path.indexOf("/jsy/api");
            Route route = at < 0 ? null : routes.get(path.substring(at + 8));
            Reply reply;
            try {
                if (route == null) {
                    throw new Refusal("404", "接口不存在");
                }
                reply = route.handle(new Req(path, store, ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)));
            } catch (Refusal e) {
                reply = Reply.refused(e);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.refused(new Refusal("服务器错误"));
            }
            if (reply.html != null) {
                type = "text/html; charset=UTF-8";
                out = reply.html.getBytes(StandardCharsets.UTF_8);
            } else {
                out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] placeholder() throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            img.setRGB(i % 8, i / 8, 0xCCCCCC);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("http://127.0.0.1:" + s.port() + "/jsy/api/");
    }
}
