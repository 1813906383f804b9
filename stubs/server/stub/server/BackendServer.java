// Stands in for the SDK's backend server: HTTP plumbing, the request envelope and its crypto.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The backend stand-in on 127.0.0.1. Tests and the start call {@link #start()} (idempotent) and
 * read the state through {@link Endpoints}; {@link #main} runs it alone.
 */
public final class BackendServer extends Endpoints {
    public static final int DEFAULT_PORT = 18920;
    /** The manifest's GameID and GameKey meta-data. */
    public static final String GAME_ID = "2046";
    public static final String GAME_KEY = "a7f3c9e1b5d24680";

    /** The keys the SDK signs besides the caller's own; a null value is signed as "null". */
    private static final String[] SIGNED = {"rand", "aps", "device", "idfa", "game", "isPhone", "imei",
            "phoneModel", "model", "androidVersion", "sdkVersion", "key", "action", "encrypt", "uid", "token", "time"};

    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploadDir;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        super("http://127.0.0.1:" + port, loadData());
        uploadDir = Files.createTempDirectory("stub-server-upload");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + base);
    }

    /** Starts the server on its default port (or -Dstub.server.port), or returns the running one. */
    public static synchronized BackendServer start() {
        return start(Integer.getInteger("stub.server.port", DEFAULT_PORT));
    }

    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on " + port, e);
            }
        }
        return running;
    }

    /** Stops the running server, if any; its state goes with it. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public String url() {
        return base;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", DEFAULT_PORT));
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** data.json, which the build puts on the class path beside these classes. */
    private static JsonObject loadData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path, ex.getRequestURI().getRawQuery());
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = new LinkedHashMap<>();
            Upload file = type.startsWith("multipart/") ? multipart(body, type, fields) : null;
            if (file == null) formFields(new String(body, StandardCharsets.UTF_8), fields);
            JsonObject reply;
            try {
                Req req = open(path, fields);
                req.file = file;
                JsonElement data = post(path, req);
                reply = reply(200, "ok", data);
            } catch (Fail f) {
                reply = reply(f.code, f.getMessage(), null);
            }
            log("POST " + path + " -> " + reply.get("code") + " " + reply.get("message").getAsString());
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log(path + " failed: " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private void get(HttpExchange ex, String path, String query) throws IOException {
        Matcher img = Pattern.compile("/img/([\\w-]+?)(?:_(\\d+)x(\\d+))?\\.png").matcher(path);
        if (img.matches()) {
            send(ex, 200, "image/png", images.computeIfAbsent(path, k -> png(img.group(1),
                    img.group(2) == null ? 64 : Integer.parseInt(img.group(2)),
                    img.group(3) == null ? 64 : Integer.parseInt(img.group(3)))));
            return;
        }
        if (path.startsWith("/upload/")) {
            Path f = uploadDir.resolve(path.substring(8)).normalize();
            if (f.startsWith(uploadDir) && Files.isRegularFile(f)) {
                send(ex, 200, guessType(f.toString()), Files.readAllBytes(f));
                return;
            }
        }
        String html = page(path, query == null ? Map.of() : queryFields(query));
        log("GET " + path + (html == null ? " -> 404" : ""));
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** A solid PNG whose colour follows the name, so placeholders tell apart. */
    private static byte[] png(String name, int w, int h) {
        BufferedImage image = new BufferedImage(Math.min(w, 2000), Math.min(h, 2000), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Keeps an uploaded file under a fresh name and answers its URL. */
    @Override
    protected String keepFile(Upload file) {
        try {
            String ext = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')) : "";
            String name = System.nanoTime() + ext.replaceAll("[^.\\w]", "");
            Files.write(uploadDir.resolve(name), file.bytes);
            uploads.add(uploadDir.resolve(name));
            return base + "/upload/" + name;
        } catch (IOException e) {
            throw new Fail(500, "Không lưu được tệp");
        }
    }

    // ---------------------------------------------------------------- form bodies

    private static void formFields(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    /** WebPath builds "url?k=v&k=v", and the pay path itself holds a "?": split on both. */
    private static Map<String, String> queryFields(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("[?&]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Reads the text parts into fields and returns the file part "name". */
    private static Upload multipart(byte[] body, String type, Map<String, String> fields) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String boundary;
        if (b.find()) boundary = b.group(1);
        else { // no boundary in the header: take the body's first line
            int nl = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            boundary = new String(body, 2, nl - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (fileName.find()) file = new Upload(fileName.group(1), value);
                else fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- envelope

    /**
     * Finds the g, s and d fields by their tag, decrypts d and checks the sign. Field names are
     * gameId + letters + index i, the tag standing at len(letters) - 1 - i.
     */
    @Override
    protected Req open(String action, Map<String, String> fields) {
        Map<Character, String> tagged = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(GAME_ID) || k.length() < GAME_ID.length() + 3) continue;
            String letters = k.substring(GAME_ID.length(), k.length() - 1);
            char last = k.charAt(k.length() - 1);
            if (!Character.isDigit(last)) continue;
            int pos = letters.length() - 1 - (last - '0');
            if (pos >= 0 && letters.length() <= 8) tagged.put(letters.charAt(pos), e.getValue());
        }
        if (!GAME_ID.equals(tagged.get('g'))) throw new Fail(403, "Sai mã trò chơi");
        String json = aesDecrypt(tagged.get('d'), md5(GAME_KEY), md5(GAME_ID).substring(5, 21));
        if (json == null) throw new Fail(403, "Dữ liệu yêu cầu không giải mã được");
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
            p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        if (!sign(p, action).equals(tagged.get('s'))) throw new Fail(403, "Chữ ký không hợp lệ");
        return new Req(action, p);
    }

    /** md5(base64(values in key order)), ascending for an even rand and descending for odd. */
    private static String sign(Map<String, String> p, String action) {
        boolean asc = Integer.parseInt(p.getOrDefault("rand", "0")) % 2 == 0;
        TreeMap<String, String> m = new TreeMap<>(asc ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
        for (String k : SIGNED) m.put(k, "null");
        m.putAll(p);
        m.put("key", GAME_KEY);
        m.put("game", GAME_ID);
        m.put("action", action);
        StringBuilder sb = new StringBuilder();
        for (String v : m.values()) sb.append(v);
        return md5(Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The log-in token as LoggingModel.refreshToken decrypts it. */
    @Override
    protected String tokenCipher(String token, String idfa) {
        String key = new StringBuilder(md5(GAME_ID + idfa)).reverse().toString();
        String iv = new StringBuilder(md5(GAME_KEY)).reverse().substring(10, 26);
        return aesEncrypt(token, key, iv);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesEncrypt(String text, String key, String iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return HexFormat.of().formatHex(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesDecrypt(String hex, String key, String iv) {
        if (hex == null || hex.length() < 32 || hex.length() % 2 != 0) return null;
        try {
            byte[] bytes = HexFormat.of().parseHex(hex);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A request: its path, the decrypted parameters and the uploaded file, if any. */
    public static final class Req {
        public final String path;
        public final Map<String, String> params;
        Upload file;

        Req(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** An error reply: the SDK shows its message; 400 means the token ran out. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static List<String> list(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : joined.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }
}
