/*
 * Stand-in for the app's own API server, which can't be had here. A small working replacement
 * (JDK HttpServer + Gson) that serves the apps of a data file (stubs/api/demo.json): it issues and
 * checks OAuth tokens, checks passwords, keeps what is posted in memory and serves its files under
 * /files/. The routes are in Api; this class holds the HTTP plumbing.
 */
package com.valreren.stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    final String base;
    final Api api;
    /** Files served under /files/: path → {bytes, content type}. */
    private final Map<String, Object[]> files = new HashMap<>();

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port, args.length > 1 ? args[1] : "stubs/api/demo.json");
        System.out.println("API stand-in on " + server.base);
        Thread.currentThread().join(); // serves until the process is stopped
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, "stubs/api/demo.json");
    }

    public static ApiServer start(int port, String dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer server = new ApiServer(http, new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http.start();
        return server;
    }

    private ApiServer(HttpServer http, String data) {
        this.http = http;
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject root = JsonParser.parseString(data.replace("{base}", base)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> file : root.getAsJsonObject("files").entrySet()) {
            putFile(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8), null);
        }
        api = new Api(this, root);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The live data of one app (config, events, attendees...), e.g. for a test to change a setting. */
    public JsonObject app(String name) {
        return api.apps.get(name);
    }

    /* ---------- HTTP ---------- */

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object value) {
            return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String body) {
            return new Reply(200, "text/html; charset=UTF-8",
                    ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A file part of a multipart request. */
    static class Part {
        String filename, type;
        byte[] data;
    }

    static class Req {
        String method, path, bearer;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new HashMap<>();

        String get(String key) {
            return params.get(key);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (this) {
                reply = req.path.startsWith("/files/") ? file(req.path.substring(7)) : api.route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Api.obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            req.bearer = auth.substring(7).trim();
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            parseForm(req.params, ex.getRequestURI().getRawQuery());
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseForm(req.params, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static void parseForm(Map<String, String> params, String text) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A key without "=" stands for a null value, as the app's form encoder writes it.
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // after the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename == null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.filename = filename;
                part.data = data;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.type = line.substring(13).trim();
                    }
                }
                req.parts.put(name, part);
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /* ---------- files ---------- */

    /** Stores a file and returns its URL. */
    String putFile(String path, byte[] data, String type) {
        if (type == null) {
            type = path.endsWith(".html") ? "text/html; charset=UTF-8"
                    : path.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
        }
        files.put(path, new Object[]{data, type});
        return base + "/files/" + path;
    }

    /** A stored file; a PNG not stored is drawn once (a square in a colour taken from its name). */
    private Reply file(String path) throws IOException {
        Object[] file = files.get(path);
        if (file == null && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, x < 4 || y < 4 || x > 59 || y > 59 ? 0xffffff : rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            putFile(path, out.toByteArray(), "image/png");
            file = files.get(path);
        }
        return file == null ? Reply.json(404, Api.obj("error", "no such file"))
                : new Reply(200, (String) file[1], (byte[]) file[0]);
    }
}
