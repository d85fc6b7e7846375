/*
 * Keeps contents in an id-ordered map and short links in a hash map, with ids and link keys drawn
 * from two counters, and writes each content's files under its numbered folder. putZip unpacks a
 * zip's frame_NNNN.jpg entries, info.json and thumb.jpg. It then writes a quarter-size copy of
 * each frame and records a thumbnail. page filters shared contents that have frames by country and
 * returns the items after the last one seen. Every method that reads or changes the maps or
 * counters is synchronized on the store.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the storage behind the channel server (the contents, their frames, thumbnails, views and
 * short links): kept in memory, with the files under one data folder laid out as
 * {@code <data>/<id>/org|thumb|share/<file>}, served as {@code content/org|thumb|share/<id>/<file>}.
 */
final class ContentStore {

    static final String IMG_NAME_FORMAT = "frame_%s.jpg";
    private static final Pattern FRAME = Pattern.compile("frame_\\d{4}\\.jpg");

    /** One uploaded content; it is a channel item once it was shared to the channel. */
    static final class Content {
        final long id;
        String name;
        String description;
        boolean channel;
        int views;
        int frames;
        int orientation;
        JsonObject info = new JsonObject();
        String country = "";
        final List<Thumb> thumbs = new ArrayList<>();

        Content(long id) {
            this.id = id;
        }
    }

    /** A thumbnail made for a share: file is relative to the content's folder (share/3.jpg or org/frame_0002.jpg). */
    static final class Thumb {
        final int n;
        final String type;
        final String sns;
        final String file;

        Thumb(int n, String type, String sns, String file) {
            this.n = n;
            this.type = type;
            this.sns = sns;
            this.file = file;
        }
    }

    private final Path dir;
    private final JsonArray countries;
    private final Map<Long, Content> contents = new TreeMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private long nextId = 1;
    private long nextLink = 1296;

    ContentStore(Path dir, JsonArray countries) {
        this.dir = dir;
        this.countries = countries;
    }

    JsonArray countries() {
        return countries;
    }

    synchronized Content get(long id) {
        return contents.get(id);
    }

    synchronized Content create(String description) {
        Content c = new Content(nextId++);
        c.description = description;
        contents.put(c.id, c);
        return c;
    }

    synchronized boolean delete(long id) throws IOException {
        Content c = contents.remove(id);
        if (c == null) {
            return false;
        }
        shortLinks.values().removeIf(url -> url.startsWith("v/" + id + "?") || url.equals("v/" + id));
        deleteTree(dir.resolve(String.valueOf(id)));
        return true;
    }

    /** Replaces the frames and info.json of c with those of a content zip; a thumb.jpg in it becomes a thumbnail. */
    synchronized void putZip(Content c, String zipName, byte[] zip, String type, String sns, int position) throws IOException {
        Path base = dir.resolve(String.valueOf(c.id));
        deleteTree(base.resolve("org"));
        deleteTree(base.resolve("thumb"));
        Files.createDirectories(base.resolve("org"));
        Files.createDirectories(base.resolve("thumb"));
        int frames = 0;
        byte[] thumb = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (e.isDirectory()) {
                    continue;
                }
                byte[] bytes = in.readAllBytes();
                if (FRAME.matcher(name).matches()) {
                    Files.write(base.resolve("org").resolve(name), bytes);
                    frames++;
                } else if (name.equals("info.json")) {
                    JsonElement info = JsonParser.parseString(new String(bytes, "UTF-8"));
                    c.info = info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
                } else if (name.equals("thumb.jpg")) {
                    thumb = bytes;
                }
            }
        }
        c.frames = frames;
        c.name = zipName == null ? null : zipName.replaceFirst("\\.zip$", "");
        c.info.addProperty("name", c.name);
        c.orientation = c.info.has("orientation") ? c.info.get("orientation").getAsInt() : 0;
        c.country = countryOf(c.info);
        try (Stream<Path> org = Files.list(base.resolve("org"))) {
            for (Path frame : org.collect(Collectors.toList())) {
                scale(frame, base.resolve("thumb").resolve(frame.getFileName()));
            }
        }
        if (thumb != null) {
            putThumb(c, thumb, type, sns);
        } else if (type != null) {
            frameThumb(c, type, sns, position);
        }
    }

    /** Stores an uploaded thumbnail image of c. */
    synchronized Thumb putThumb(Content c, byte[] jpg, String type, String sns) throws IOException {
        int n = c.thumbs.size();
        Path share = dir.resolve(c.id + "/share");
        Files.createDirectories(share);
        Files.write(share.resolve(n + ".jpg"), jpg);
        Thumb t = new Thumb(n, type, sns, "share/" + n + ".jpg");
        c.thumbs.add(t);
        return t;
    }

    /** Makes the frame at position (or the first) the thumbnail of a share that sent no image. */
    synchronized Thumb frameThumb(Content c, String type, String sns, int position) {
        if (c.frames == 0) {
            return null;
        }
        int index = position >= 0 && position < c.frames ? position : 0;
        Thumb t = new Thumb(c.thumbs.size(), type, sns, "org/" + String.format(IMG_NAME_FORMAT, String.format("%04d", index)));
        c.thumbs.add(t);
        return t;
    }

    synchronized Thumb lastThumb(Content c, String type, String sns) {
        for (int i = c.thumbs.size() - 1; i >= 0; i--) {
            Thumb t = c.thumbs.get(i);
            if ((type == null || type.equals(t.type)) && (sns == null || sns.equals(t.sns))) {
                return t;
            }
        }
        return null;
    }

    synchronized String shortLink(String target) {
        String key = Long.toString(nextLink++, 36);
        shortLinks.put(key, target);
        return key;
    }

    synchronized String resolveShortLink(String key) {
        return shortLinks.get(key);
    }

    /** A served file of content/{kind}/{id}/{name}, or null. */
    Path file(String kind, String id, String name) {
        if (!kind.matches("org|thumb|share") || !id.matches("\\d+") || !name.matches("[\\w.]+")) {
            return null;
        }
        Path p = dir.resolve(id).resolve(kind).resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }

    synchronized boolean countView(long id) {
        Content c = contents.get(id);
        if (c == null) {
            return false;
        }
        c.views++;
        return true;
    }

    synchronized Map<String, Integer> viewCounts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Content c : contents.values()) {
            counts.put(String.valueOf(c.id), c.views);
        }
        return counts;
    }

    /**
     * One page of the channel: sort 0 newest (highest id) first, 1 most viewed first (then newest). A page
     * starts after the item last_id (whose sort value for sort 1 is last_sort_value); last_id 0 starts at the top.
     */
    synchronized List<Content> page(long lastId, int sort, int lastSortValue, String country, int size) {
        Comparator<Content> order = Comparator.comparingLong((Content c) -> -c.id);
        if (sort == 1) {
            order = Comparator.comparingInt((Content c) -> -c.views).thenComparing(order);
        }
        return contents.values().stream()
                .filter(c -> c.channel && c.frames > 0)
                .filter(c -> country == null || country.isEmpty() || country.equalsIgnoreCase(c.country))
                .filter(c -> lastId <= 0 || (sort == 1
                        ? c.views < lastSortValue || (c.views == lastSortValue && c.id < lastId)
                        : c.id < lastId))
                .sorted(order)
                .limit(size)
                .collect(Collectors.toList());
    }

    /** The name of the country of countries.json that the place in info.json lies in, by name or code; else "". */
    private String countryOf(JsonObject info) {
        JsonElement location = info.get("location");
        JsonElement name = location != null && location.isJsonObject() ? location.getAsJsonObject().get("country") : null;
        if (name == null || !name.isJsonPrimitive()) {
            return "";
        }
        String country = name.getAsString();
        for (JsonElement e : countries) {
            JsonObject o = e.getAsJsonObject();
            if (country.equalsIgnoreCase(o.get("name").getAsString())
                    || (o.has("code") && country.equalsIgnoreCase(o.get("code").getAsString()))) {
                return o.get("name").getAsString();
            }
        }
        return country;
    }

    /** A quarter-size copy of a frame; a file that is no readable image is copied as it is. */
    private static void scale(Path src, Path dst) throws IOException {
        BufferedImage img = ImageIO.read(src.toFile());
        if (img == null) {
            Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        int w = Math.max(1, img.getWidth() / 4);
        int h = Math.max(1, img.getHeight() / 4);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ImageIO.write(out, "jpg", dst.toFile());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(p)) {
            for (Path f : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(f);
            }
        }
    }
}
