/*
 * Stands in for the app's backend server (HttpManager's BasicUri and PhotoUri): a local HTTP server
 * on 127.0.0.1. It reads each request's parameters (query, urlencoded form, multipart upload), hands
 * them to Api, serves uploaded pictures back and draws the images the data file names (img/*.png).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static String basicUri;
    private static String photoUri;
    private static Api api;
    /** While true every request is answered 503, as by a server that is down (the app's error paths). */
    public static volatile boolean down;

    /** Starts the stand-in once (free port) and returns basicUri; later calls return the same. */
    public static synchronized String start() {
        if (basicUri == null) launch(0);
        return basicUri;
    }

    /** Starts it on args[0] (or a free port), prints the URLs and the seeded accounts, keeps running. */
    public static void main(String[] args) throws Exception {
        synchronized (Backend.class) {
            launch(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        }
        System.out.println("baobei.basicUri=" + basicUri);
        System.out.println("baobei.photoUri=" + photoUri);
        JSONObject users = api.state.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String phone = it.next();
            JSONObject u = users.getJSONObject(phone);
            System.out.println("account " + phone + " / " + u.getString("password") + ", device " + u.getString("deviceNo"));
        }
        JSONObject devices = api.state.getJSONObject("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String no = it.next();
            if (devices.getJSONObject(no).getString("owner").isEmpty()) System.out.println("free device " + no);
        }
        Thread.currentThread().join();
    }

    /** The last verification code "sent" to this phone, or null. */
    public static String sentCode(String mobileNo) {
        return api == null ? null : api.sentCode(mobileNo);
    }

    /** The live data: users (with car, alerts, message setting), devices with trips, rescues, news, catalogue. */
    public static JSONObject state() {
        start();
        return api.state;
    }

    private static void launch(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String data = new String(Files.readAllBytes(Paths.get(System.getProperty("baobei.data", "stubs/backend/data.json"))), UTF_8);
            api = new Api(new JSONObject(data), base);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread inherits daemon from the thread that starts it: tests can end
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            photoUri = base;
            basicUri = base + "hsapi/";
            System.setProperty("baobei.basicUri", basicUri);
            System.setProperty("baobei.photoUri", photoUri);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                out = png(path.hashCode() & 0xffffff);
                type = "image/png";
            } else if (path.startsWith("/upload/")) {
                out = api.file(path.substring(1));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> p = new HashMap<>();
                form(p, ex.getRequestURI().getRawQuery());
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                String[] file = null;
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    file = multipart(p, new String(body, ISO_8859_1), attr(ct, "boundary"));
                } else {
                    form(p, new String(body, ISO_8859_1));
                }
                String reply = api.call(path, p, file == null ? null : file[1].getBytes(ISO_8859_1), file == null ? null : file[0]);
                out = reply == null ? null : reply.getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = "{\"res\":{\"resultCode\":\"9009\",\"msg\":\"系统异常\"}}".getBytes(UTF_8);
        }
        if (out == null) {
            out = "not found".getBytes(UTF_8);
            type = "text/plain";
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Adds the pairs of a urlencoded text (query or form body), decoded as UTF-8. */
    private static void form(Map<String, String> p, String text) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /**
     * Reads a multipart/form-data body (bytes as ISO-8859-1 text): fields go into p as UTF-8,
     * the file part is returned as {file name, content}, or null when there is none.
     */
    private static String[] multipart(Map<String, String> p, String body, String boundary) {
        String delimiter = "--" + boundary;
        String[] file = null;
        int i = body.indexOf(delimiter);
        while (i >= 0 && !body.startsWith("--", i + delimiter.length())) {
            int start = body.indexOf("\r\n", i) + 2;
            int next = body.indexOf("\r\n" + delimiter, start);
            int headEnd = body.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = body.substring(start, headEnd);
            String value = body.substring(headEnd + 4, next);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                file = new String[]{fileName, value};
            } else if (name != null) {
                p.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
            }
            i = next + 2;
        }
        return file;
    }

    /** The value of key=value or key="value" in a header (the key after ';' or at the start). */
    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]*)", Pattern.CASE_INSENSITIVE).matcher(header);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** A 32x32 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int w = 32, row = 1 + 3 * w;
        byte[] raw = new byte[w * row];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * row + 1 + 3 * x;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(zipped)) {
            d.write(raw);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", zipped.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        o.write(ByteBuffer.allocate(4).putInt(data.length).array());
        o.write(type.getBytes(ISO_8859_1));
        o.write(data);
        o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
