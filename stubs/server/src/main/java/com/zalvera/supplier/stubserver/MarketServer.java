/*
 * Stand-in for the market backend (BuildConfig.DOMAIN_NAME) and its image host (BuildConfig.IMAGE_DOMAIN_NAME),
 * which can't be had here: plain HTTP on the loopback address, serving every call of ApiService under /market/
 * from an in-memory store seeded by market-data.json, and pictures on the image port.
 */
package com.zalvera.supplier.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** Starts alone through main, or in-process with start(apiPort, imagePort) and stop(). */
public class MarketServer {
    /** The ports of the default build's BuildConfig. */
    public static final int API_PORT = 9000, IMAGE_PORT = 8899;
    static final String BASE = "/market/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer api, images;
    private Market market;

    public static void main(String[] args) throws IOException {
        MarketServer server = new MarketServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : API_PORT, args.length > 1 ? Integer.parseInt(args[1]) : IMAGE_PORT);
        System.out.println("Market API:  " + server.apiUrl());
        System.out.println("Image host:  " + server.imageUrl());
    }

    /** Starts both servers with a freshly seeded store; port 0 picks a free port. */
    public synchronized void start(int apiPort, int imagePort) throws IOException {
        try (InputStream data = MarketServer.class.getResourceAsStream("/market-data.json")) {
            market = new Market(data);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api = HttpServer.create(new InetSocketAddress(loopback, apiPort), 0);
        api.createContext("/", this::api);
        images = HttpServer.create(new InetSocketAddress(loopback, imagePort), 0);
        images.createContext("/", this::image);
        api.start();
        images.start();
    }

    public void start() throws IOException {
        start(API_PORT, IMAGE_PORT);
    }

    public synchronized void stop() {
        if (api != null) api.stop(0);
        if (images != null) images.stop(0);
        api = images = null;
    }

    public String apiUrl() {
        return "http://" + api.getAddress().getHostString() + ":" + api.getAddress().getPort() + BASE;
    }

    public String imageUrl() {
        return "http://" + images.getAddress().getHostString() + ":" + images.getAddress().getPort() + "/";
    }

    /** The last code the SMS gateway sent to this phone (also written to the log), or null. */
    public String lastSmsCode(String phone) {
        return market.codes.get(phone);
    }

    private void api(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Object[] answer = path.startsWith(BASE)
                ? market.handle(x.getRequestMethod(), path.substring(BASE.length()), x.getRequestHeaders().getFirst("token"),
                        x.getRequestURI().getRawQuery(),
                        x.getRequestHeaders().getFirst("Content-Type"), read(x.getRequestBody()))
                : new Object[]{404, Market.obj("meta", Market.obj("success", 0, "message", "接口不存在", "errorCode", 404), "data", null)};
        send(x, (Integer) answer[0], "application/json; charset=utf-8", gson.toJson((JsonObject) answer[1]).getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded file by its name, else a small solid-colour PNG made from the requested name. */
    private void image(HttpExchange x) throws IOException {
        read(x.getRequestBody());
        String name = x.getRequestURI().getPath().substring(1);
        byte[] file = market.uploads.get(name);
        if (file != null) {
            send(x, 200, Market.contentType(name), file);
            return;
        }
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
        for (int i = 0; i < 120 * 120; i++) img.setRGB(i % 120, i / 120, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(x, 200, "image/png", png.toByteArray());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
