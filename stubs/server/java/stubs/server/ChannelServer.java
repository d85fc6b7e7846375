/*
 * Requests run on a four-thread pool through handle, which counts each path, calls route, turns
 * number, state or JSON parse errors into 400 and other exceptions into 500, and then closes the
 * exchange. route handles login first, then checks the session, then the id paths, then the fixed
 * api names, and sends every other path to serve. Handlers read JSON, query strings or a multipart
 * body split by hand, and keep content in the ContentStore. share changes that content under the
 * store's lock. All replies go out through send. JSON replies carry success and message fields
 * built by ok or fail.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's channel server: the REST API the app calls under its base URL (net.api.RESTClient,
 * "api/...") and the content host its channel items' frames are fetched from (ChannelItem.getFullPath), both on
 * one loopback port. A session cookie comes from api/login; every other api call without it answers 401.
 * <p>
 * Run: {@code ChannelServer [port] [version]}, or the system properties vizopic.server.port (8089),
 * vizopic.server.version (2.5.3), vizopic.server.countries (stubs/server/countries.json),
 * vizopic.server.data (else a temp folder, removed on exit) and vizopic.server.pagesize (10).
 */
public class ChannelServer {

    static final String COOKIE = "vizo_session";
    private static final Pattern ID_PATH = Pattern.compile("api/(update_content|add_thumb_for_template|delete_content)/(\\d+)");
    private static final Pattern CONTENT_PATH = Pattern.compile("content/(\\w+)/(\\d+)/([\\w.]+)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final ContentStore store;
    private final String version;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    public int pageSize = Integer.getInteger("vizopic.server.pagesize", 10);
    public boolean verbose;
    /** Set, api/login answers 401, as a server that refuses the device. */
    public volatile boolean refuseLogin;
    /** A data folder of startLocal, removed by stop. */
    private Path tempDir;

    public ChannelServer(int port, String version, Path countries, Path dataDir) throws IOException {
        this.version = version;
        this.store = new ContentStore(dataDir, JsonParser.parseString(
                new String(Files.readAllBytes(countries), StandardCharsets.UTF_8)).getAsJsonArray());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * A server on a free loopback port with the countries of stubs/server/countries.json (the working directory
     * is the project's) and its data in a temp folder that stop removes.
     */
    public static ChannelServer startLocal(String version) throws IOException {
        Path data = Files.createTempDirectory("vizo-channel");
        ChannelServer s = new ChannelServer(0, version, Paths.get("stubs/server/countries.json"), data);
        s.tempDir = data;
        s.start();
        return s;
    }

    /** Shares every content zip of a folder to the channel, as api/create_content with sns-type "channel" does. */
    public int seed(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return 0;
        }
        try (Stream<Path> zips = Files.list(folder)) {
            List<Path> list = zips.filter(p -> p.toString().endsWith(".zip")).sorted().collect(Collectors.toList());
            for (Path zip : list) {
                ContentStore.Content c = store.create(zip.getFileName().toString().replace(".zip", "").replace('_', ' '));
                store.putZip(c, zip.getFileName().toString(), Files.readAllBytes(zip), null, "channel", 0);
                share(c, "channel", null);
            }
            return list.size();
        }
    }

    public void start() {
        server.start();
    }

    public void stop() throws IOException {
        server.stop(0);
        executor.shutdownNow();
        if (tempDir != null) {
            ContentStore.deleteTree(tempDir);
        }
    }

    /** Base URL, for the system property vizopic.server: http://127.0.0.1:port/ */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Ends every session, so that the next api call answers 401. */
    public void logoutAll() {
        sessions.clear();
    }

    /** How many requests came for a path (without query), e.g. "api/login". */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vizopic.server.port", 8089);
        String version = args.length > 1 ? args[1] : System.getProperty("vizopic.server.version", "2.5.3");
        Path countries = Paths.get(System.getProperty("vizopic.server.countries", "stubs/server/countries.json"));
        String data = System.getProperty("vizopic.server.data");
        Path dataDir = data != null ? Files.createDirectories(Paths.get(data)) : Files.createTempDirectory("vizo-channel");
        ChannelServer s = new ChannelServer(port, version, countries, dataDir);
        s.verbose = true;
        if (data == null) {
            s.tempDir = dataDir;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
        Path seed = Paths.get(System.getProperty("vizopic.server.seed", "stubs/server/seed"));
        int seeded = s.seed(seed);
        s.start();
        System.out.println("Vizo channel server on " + s.url() + " (version " + version + ", "
                + s.store.countries().size() + " countries from " + countries + ", " + seeded + " channel items from "
                + seed + ", data in " + dataDir + ")");
        System.out.println("Point the app at it with -Dvizopic.server=" + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        requests.merge(path, 1, Integer::sum);
        int code;
        try {
            code = route(ex, path);
        } catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException e) {
            code = reply(ex, 400, fail("bad request: " + e.getMessage()));
        } catch (Exception e) {
            code = reply(ex, 500, fail(String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + code);
        }
        ex.close();
    }

    private int route(HttpExchange ex, String path) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (path.equals("api/login")) {
            return login(ex);
        }
        if (path.startsWith("api/") && !hasSession(ex)) {
            return reply(ex, 401, fail("login required"));
        }
        Matcher m = ID_PATH.matcher(path);
        if (m.matches()) {
            ContentStore.Content c = store.get(Long.parseLong(m.group(2)));
            if (c == null) {
                return reply(ex, 404, fail("no content " + m.group(2)));
            }
            if (m.group(1).equals("delete_content")) {
                store.delete(c.id);
                return reply(ex, 200, ok("deleted " + c.id));
            }
            Map<String, Part> parts = multipart(ex);
            Part file = parts.get("image-data");
            if (file == null) {
                return reply(ex, 400, fail("image-data required"));
            }
            if (m.group(1).equals("add_thumb_for_template")) {
                ContentStore.Thumb t = store.putThumb(c, file.data, text(parts, "thumb-template"), null);
                return reply(ex, 200, contentReply(base, c, t));
            }
            String sns = text(parts, "sns-type");
            store.putZip(c, file.filename, file.data, null, sns, 0);
            share(c, sns, null);
            return reply(ex, 200, contentReply(base, c, store.lastThumb(c, null, null)));
        }
        switch (path) {
            case "api/v2/get_channel":
                return getChannel(ex);
            case "api/create_content_thumb":
                return createContentThumb(ex, base);
            case "api/create_content": {
                Map<String, Part> parts = multipart(ex);
                Part file = parts.get("image-data");
                if (file == null || !isZip(file.data)) {
                    return reply(ex, 400, fail("a content zip is required"));
                }
                String type = text(parts, "thumbnail-type");
                String sns = text(parts, "sns-type");
                ContentStore.Content c = store.create(text(parts, "description"));
                store.putZip(c, file.filename, file.data, type, sns, number(text(parts, "position")));
                share(c, sns, null);
                return reply(ex, 200, contentReply(base, c, store.lastThumb(c, null, null)));
            }
            case "api/access_channel": {
                long id = json(ex).get("content-id").getAsLong();
                if (!store.countView(id)) {
                    return reply(ex, 404, fail("no content " + id));
                }
                JsonObject o = ok("viewed");
                o.add("data", new Gson().toJsonTree(Map.of(String.valueOf(id), store.get(id).views)));
                return reply(ex, 200, o);
            }
            case "api/get_view_count": {
                JsonObject o = ok("views");
                o.add("data", new Gson().toJsonTree(store.viewCounts()));
                return reply(ex, 200, o);
            }
            case "api/get_country": {
                JsonObject o = ok("countries");
                o.add("data", store.countries());
                return reply(ex, 200, o);
            }
            case "api/get_version": {
                JsonObject o = ok("version");
                JsonObject data = new JsonObject();
                data.addProperty("android", version);
                o.add("data", data);
                return reply(ex, 200, o);
            }
            case "api/get_short_link": {
                JsonObject body = json(ex);
                ContentStore.Content c = store.get(body.get("content-id").getAsLong());
                if (c == null) {
                    return reply(ex, 404, fail("no content " + body.get("content-id")));
                }
                ContentStore.Thumb t = store.lastThumb(c, string(body, "thumbnail-type"), string(body, "sns-type"));
                String key = store.shortLink("v/" + c.id + (t == null ? "" : "?t=" + t.n));
                JsonObject o = ok("short link");
                o.addProperty("url", base + "s/" + key);
                o.addProperty("image_id", c.id);
                return reply(ex, 200, o);
            }
            default:
                return serve(ex, path, base);
        }
    }

    private int login(HttpExchange ex) throws IOException {
        if (refuseLogin) {
            return reply(ex, 401, fail("device refused"));
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
        return reply(ex, 200, ok("logged in"));
    }

    private boolean hasSession(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.contains(kv[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The three forms of create_content_thumb: a multipart thumbnail image, a multipart content zip (with a
     * description, shared to the channel), or JSON without a file. An empty content-id makes a new content.
     */
    private int createContentThumb(HttpExchange ex, String base) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>();
        Part file = null;
        if (contentType != null && contentType.startsWith("multipart/")) {
            Map<String, Part> parts = multipart(ex);
            for (Map.Entry<String, Part> p : parts.entrySet()) {
                fields.put(p.getKey(), p.getValue().text());
            }
            file = parts.get("image-data");
        } else {
            for (Map.Entry<String, JsonElement> e : json(ex).entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        String id = fields.get("content-id");
        String type = fields.get("thumbnail-type");
        String sns = fields.get("sns-type");
        int position = number(fields.get("position"));
        ContentStore.Content c;
        if (id == null || id.isEmpty()) {
            if (file == null) {
                return reply(ex, 400, fail("image-data required for a new content"));
            }
            c = store.create(fields.get("description"));
        } else if ((c = store.get(Long.parseLong(id))) == null) {
            return reply(ex, 404, fail("no content " + id));
        }
        ContentStore.Thumb t;
        if (file != null && isZip(file.data)) {
            store.putZip(c, file.filename, file.data, type, sns, position);
            t = store.lastThumb(c, type, sns);
        } else if (file != null) {
            t = store.putThumb(c, file.data, type, sns);
        } else {
            t = store.frameThumb(c, type, sns, position);
        }
        share(c, sns, fields.get("description"));
        return reply(ex, 200, contentReply(base, c, t));
    }

    private void share(ContentStore.Content c, String sns, String description) {
        synchronized (store) {
            if (description != null) {
                c.description = description;
            }
            if ("channel".equals(sns)) {
                c.channel = true;
            }
        }
    }

    private int getChannel(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int sort = number(q.get("sort"));
        int lastSortValue = number(q.get("last_sort_value"));
        List<ContentStore.Content> page = store.page(number(q.get("last_id")), sort, lastSortValue,
                q.get("filter_country"), pageSize);
        JsonArray items = new JsonArray();
        for (ContentStore.Content c : page) {
            JsonObject item = new JsonObject();
            item.addProperty("id", c.id);
            item.addProperty("content_id", c.id);
            item.addProperty("img_name_format", ContentStore.IMG_NAME_FORMAT);
            item.addProperty("org_nums", c.frames);
            item.addProperty("thumb_nums", c.frames);
            item.addProperty("org_path", "content/org/" + c.id);
            item.addProperty("thumb_path", "content/thumb/" + c.id);
            item.addProperty("description", c.description);
            item.addProperty("access_nums", c.views);
            item.addProperty("orientation", c.orientation);
            item.add("info", c.info);
            item.addProperty("country", c.country);
            item.addProperty("sortId", sort == 1 ? c.views : c.id);
            items.add(item);
        }
        JsonObject o = ok("channel");
        o.add("data", items);
        o.addProperty("last_sort_value", page.isEmpty() ? lastSortValue
                : (int) items.get(items.size() - 1).getAsJsonObject().get("sortId").getAsLong());
        return reply(ex, 200, o);
    }

    /** Frames and thumbnails (content/...), the page a shared url opens (v/{id}) and short links (s/{key}). */
    private int serve(HttpExchange ex, String path, String base) throws IOException {
        Matcher m = CONTENT_PATH.matcher(path);
        if (m.matches()) {
            Path file = store.file(m.group(1), m.group(2), m.group(3));
            if (file != null) {
                return send(ex, 200, "image/jpeg", Files.readAllBytes(file));
            }
        } else if (path.matches("v/\\d+")) {
            ContentStore.Content c = store.get(Long.parseLong(path.substring(2)));
            if (c != null) {
                int n = number(query(ex.getRequestURI().getRawQuery()).get("t"));
                String image = c.thumbs.size() > n ? thumbUrl(base, c, c.thumbs.get(n)) : thumbUrl(base, c, null);
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(c.description)
                        + "</title></head><body><p>" + escape(c.description) + "</p>"
                        + (image == null ? "" : "<img src=\"" + image + "\">")
                        + "<p>" + c.frames + " frames, " + c.views + " views</p></body></html>";
                return send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("s/")) {
            String target = store.resolveShortLink(path.substring(2));
            if (target != null) {
                ex.getResponseHeaders().add("Location", base + target);
                return send(ex, 302, "text/plain", new byte[0]);
            }
        }
        return reply(ex, 404, fail("not found: " + path));
    }

    private JsonObject contentReply(String base, ContentStore.Content c, ContentStore.Thumb t) {
        JsonObject o = ok("content " + c.id);
        o.addProperty("url", base + "v/" + c.id + (t == null ? "" : "?t=" + t.n));
        o.addProperty("url_thumbnail", thumbUrl(base, c, t));
        o.addProperty("image_id", c.id);
        return o;
    }

    /** The image of a thumbnail, or without one the first frame's thumbnail; null for a content without images. */
    private static String thumbUrl(String base, ContentStore.Content c, ContentStore.Thumb t) {
        if (t != null) {
            String[] kindAndName = t.file.split("/");
            return base + "content/" + kindAndName[0] + "/" + c.id + "/" + kindAndName[1];
        }
        return c.frames > 0 ? base + "content/thumb/" + c.id + "/" + String.format(ContentStore.IMG_NAME_FORMAT, "0000") : null;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static int reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        return send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return code;
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static int number(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : p.text();
    }

    private static boolean isZip(byte[] data) {
        return data.length > 3 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body at its boundary into parts by name. */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            throw new IllegalStateException("not multipart: " + type);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part p = new Part();
                p.filename = file.find() ? file.group(1) : null;
                p.data = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
                parts.put(name.group(1), p);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
