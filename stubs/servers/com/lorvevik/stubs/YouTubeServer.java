/*
 * Stand-in for the two YouTube hosts the app talks to (music.youtube.com and www.youtube.com), on
 * 127.0.0.1. It serves only what the app calls: POST /youtubei/v1/search (WEB_REMIX songs or videos,
 * and WEB), POST /youtubei/v1/player (ANDROID: progressive formats; IOS: adaptive formats), GET of
 * the media URLs it hands out (with Range) and GET of thumbnails. Every answer is built from a
 * catalogue folder: media files plus catalogue.json, an array of items
 * {id, title, artist, kind ("song" or "video"), seconds, audio, progressive, video {label: file}},
 * re-read whenever it changes. addItem makes an item's files with Debian's ffmpeg (a few seconds of
 * tone, tiny pictures) and adds it to the folder. Started by the tests and by ./start; the app is
 * pointed at it with the system properties acuafy.youtube.music and acuafy.youtube.www.
 */
package com.lorvevik.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class YouTubeServer {
    /** One catalogue entry, as catalogue.json holds it (file names are relative to the folder). */
    public static final class Item {
        public String id;
        public String title;
        public String artist;
        /** "song" or "video". */
        public String kind;
        public int seconds;
        /** Audio-only m4a, or null. */
        public String audio;
        /** Progressive mp4 with audio (what ANDROID gets), or null. */
        public String progressive;
        /** Video-only mp4 per quality label ("1080p", ...), in the order they are served. */
        public Map<String, String> video = new LinkedHashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SONGS_PARAMS = "EgWKAQIIAWoQEAMQBBAJEAoQBRAREBAQFQ%3D%3D";
    private static final String VIDEOS_PARAMS = "EgWKAQIQAWoQEAMQBBAJEAoQBRAREBAQFQ%3D%3D";
    /** Picture size made for each quality label (small, in the label's 16:9 shape). */
    private static final Map<String, String> SIZES = new LinkedHashMap<>();

    static {
        SIZES.put("1080p", "192x108");
        SIZES.put("720p", "128x72");
        SIZES.put("480p", "86x48");
        SIZES.put("360p", "64x36");
    }

    private static YouTubeServer shared;

    private final HttpServer http;
    private final Path folder;
    private final String base;
    private final AtomicInteger searches = new AtomicInteger();
    private long loadedStamp = -1;
    private List<Item> loaded = new ArrayList<>();

    /**
     * The one server of this process; the first call starts it and points the app at it. Its
     * catalogue is the folder named by the system property acuafy.youtube.catalogue, or else a
     * temporary folder filled with sampleCatalogue.
     */
    public static synchronized YouTubeServer shared() throws IOException {
        if (shared == null) {
            String named = System.getProperty("acuafy.youtube.catalogue");
            Path folder;
            if (named != null && !named.isEmpty()) {
                folder = Paths.get(named);
            } else {
                folder = Files.createTempDirectory("youtube-catalogue");
                sampleCatalogue(folder);
            }
            shared = new YouTubeServer(folder);
            System.setProperty("acuafy.youtube.music", shared.base);
            System.setProperty("acuafy.youtube.www", shared.base);
        }
        return shared;
    }

    private YouTubeServer(Path folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "youtube-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The catalogue folder. */
    public Path folder() {
        return folder;
    }

    /** The catalogue as it stands. */
    public synchronized List<Item> items() throws IOException {
        Path file = folder.resolve("catalogue.json");
        long stamp = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() ^ Files.size(file) : 0;
        if (stamp != loadedStamp) {
            List<Item> items = new ArrayList<>();
            if (Files.exists(file)) {
                for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                    items.add(GSON.fromJson(e, Item.class));
                }
            }
            loaded = items;
            loadedStamp = stamp;
        }
        return loaded;
    }

    /** The catalogue item with this title. */
    public Item item(String title) throws IOException {
        for (Item item : items()) {
            if (item.title.equals(title)) return item;
        }
        throw new IllegalArgumentException("no item titled " + title);
    }

    /** The file of the folder that one of the URLs this server handed out names. */
    public Path fileOf(String url) {
        return folder.resolve(url.substring(url.lastIndexOf('/') + 1));
    }

    /** How many search requests arrived so far. */
    public int searches() {
        return searches.get();
    }

    /** Fills a folder with the sample catalogue: two songs and two videos of two artists. */
    public static void sampleCatalogue(Path folder) throws IOException {
        addItem(folder, "Luz de Luna", "Marea Alta", "song", true, "1080p", "720p", "480p", "360p");
        addItem(folder, "Luz de Luna (Video Oficial)", "Marea Alta", "video", true, "1080p", "720p", "480p", "360p");
        addItem(folder, "Noche Clara", "Los Faros", "song", false, "720p", "360p");
        addItem(folder, "Camino Largo", "Los Faros", "video", true, "480p", "720p", "360p");
    }

    /**
     * Makes an item's files with ffmpeg (4 s of a tone of its own, an m4a, a progressive mp4 when
     * asked, a video-only mp4 per label) and adds the item to the folder's catalogue.json. Audio and
     * video streams are over the 50,000 bytes that the app's downloads ask of a file.
     */
    public static synchronized Item addItem(Path folder, String title, String artist, String kind,
                                            boolean progressive, String... videoLabels) throws IOException {
        Files.createDirectories(folder);
        Item item = new Item();
        item.id = idFor(title + "\n" + artist + "\n" + kind);
        item.title = title;
        item.artist = artist;
        item.kind = kind;
        item.seconds = 4;
        int tone = 300 + Math.floorMod(item.id.hashCode(), 600);
        String sine = "sine=frequency=" + tone + ":duration=" + item.seconds;
        // One ffmpeg run makes all of the item's files.
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", sine,
                "-f", "lavfi", "-i", "testsrc=size=192x108:rate=10:duration=" + item.seconds));
        item.audio = item.id + ".m4a";
        args.addAll(List.of("-map", "0:a", "-c:a", "aac", "-b:a", "192k", item.audio));
        if (progressive) {
            item.progressive = item.id + ".mp4";
            args.addAll(List.of("-map", "1:v", "-map", "0:a", "-s", "64x36", "-c:v", "libx264", "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "192k", "-movflags", "+faststart", item.progressive));
        }
        for (String label : videoLabels) {
            String file = item.id + "-" + label + ".mp4";
            args.addAll(List.of("-map", "1:v", "-s", SIZES.getOrDefault(label.replaceAll("p.*", "p"), "64x36"), "-c:v", "libx264",
                    "-preset", "ultrafast", "-b:v", "150k", "-minrate", "150k", "-maxrate", "150k", "-bufsize", "150k",
                    "-x264-params", "nal-hrd=cbr", "-pix_fmt", "yuv420p", "-movflags", "+faststart", file));
            item.video.put(label, file);
        }
        ffmpeg(folder, args.toArray(new String[0]));
        Path file = folder.resolve("catalogue.json");
        JsonArray all = new JsonArray();
        if (Files.exists(file)) {
            // An item added again replaces the one before.
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                if (!e.getAsJsonObject().get("id").getAsString().equals(item.id)) all.add(e);
            }
        }
        all.add(GSON.toJsonTree(item));
        // Written aside and moved in, so that a request never reads half a catalogue.
        Path next = Files.createTempFile(folder, "catalogue", ".tmp");
        Files.writeString(next, GSON.toJson(all));
        Files.move(next, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        return item;
    }

    private static String idFor(String key) {
        try {
            // 11 letters and digits, so that no file name made from an id starts like an option.
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 11; i++) id.append(alphabet.charAt((hash[i] & 0xff) % alphabet.length()));
            return id.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ffmpeg(Path folder, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("ffmpeg failed: " + log);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/youtubei/v1/search")) {
                searches.incrementAndGet();
                send(ex, 200, search(body(ex)));
            } else if (method.equals("POST") && path.equals("/youtubei/v1/player")) {
                send(ex, 200, player(body(ex)));
            } else if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (method.equals("GET") && path.startsWith("/vi/")) {
                thumbnail(ex, path.split("/")[2]);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IllegalStateException | com.google.gson.JsonParseException | NullPointerException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String clientName(JsonObject body) {
        return body.getAsJsonObject("context").getAsJsonObject("client").get("clientName").getAsString();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- search ----

    private static String normalize(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** Items whose title and artist together hold every word of the query, case and accents aside. */
    private List<Item> matching(String query, String kind) throws IOException {
        String[] words = normalize(query).split(" ");
        List<Item> found = new ArrayList<>();
        for (Item item : items()) {
            if (kind != null && !kind.equals(item.kind)) continue;
            String text = " " + normalize(item.title + " " + item.artist) + " ";
            boolean all = true;
            for (String word : words) {
                if (!word.isEmpty() && !text.contains(word)) all = false;
            }
            if (all) found.add(item);
        }
        return found;
    }

    private JsonObject search(JsonObject body) throws IOException {
        String query = body.get("query").getAsString();
        String client = clientName(body);
        if (client.equals("WEB_REMIX")) {
            String params = body.has("params") ? body.get("params").getAsString() : "";
            String kind = params.equals(SONGS_PARAMS) ? "song" : params.equals(VIDEOS_PARAMS) ? "video" : null;
            JsonArray rows = new JsonArray();
            for (Item item : matching(query, kind)) rows.add(musicRow(item));
            JsonArray sections = new JsonArray();
            if (rows.size() > 0) {
                JsonObject shelf = new JsonObject();
                shelf.add("title", runs(kind == null ? "Resultados" : kind.equals("song") ? "Canciones" : "Videos"));
                shelf.add("contents", rows);
                sections.add(wrap("musicShelfRenderer", shelf));
            }
            JsonObject tab = new JsonObject();
            tab.addProperty("title", "YT Music");
            tab.addProperty("selected", true);
            tab.add("content", wrap("sectionListRenderer", wrap("contents", sections)));
            JsonArray tabs = new JsonArray();
            tabs.add(wrap("tabRenderer", tab));
            return wrap("contents", wrap("tabbedSearchResultsRenderer", wrap("tabs", tabs)));
        }
        if (client.equals("WEB")) {
            JsonArray videos = new JsonArray();
            for (Item item : matching(query, null)) {
                JsonObject v = new JsonObject();
                v.addProperty("videoId", item.id);
                v.add("thumbnail", wrap("thumbnails", thumbnails(item)));
                v.add("title", runs(item.title));
                v.add("ownerText", runs(item.artist));
                JsonObject length = new JsonObject();
                length.addProperty("simpleText", duration(item.seconds));
                v.add("lengthText", length);
                videos.add(wrap("videoRenderer", v));
            }
            JsonArray sections = new JsonArray();
            sections.add(wrap("itemSectionRenderer", wrap("contents", videos)));
            return wrap("contents", wrap("twoColumnSearchResultsRenderer",
                    wrap("primaryContents", wrap("sectionListRenderer", wrap("contents", sections)))));
        }
        throw new IllegalStateException("unknown client " + client);
    }

    private JsonObject musicRow(Item item) {
        JsonObject titleRuns = runs(item.title);
        JsonObject watch = new JsonObject();
        watch.addProperty("videoId", item.id);
        titleRuns.getAsJsonArray("runs").get(0).getAsJsonObject().add("navigationEndpoint", wrap("watchEndpoint", watch));
        JsonObject meta = runs(item.kind.equals("song") ? "Canción" : "Video", " • ", item.artist, " • ", duration(item.seconds));
        JsonArray columns = new JsonArray();
        columns.add(wrap("musicResponsiveListItemFlexColumnRenderer", wrap("text", titleRuns)));
        columns.add(wrap("musicResponsiveListItemFlexColumnRenderer", wrap("text", meta)));
        JsonObject row = new JsonObject();
        row.add("thumbnail", wrap("musicThumbnailRenderer", wrap("thumbnail", wrap("thumbnails", thumbnails(item)))));
        row.add("flexColumns", columns);
        JsonObject data = new JsonObject();
        data.addProperty("videoId", item.id);
        row.add("playlistItemData", data);
        return wrap("musicResponsiveListItemRenderer", row);
    }

    private JsonArray thumbnails(Item item) {
        JsonArray list = new JsonArray();
        for (int size : new int[]{60, 120}) {
            JsonObject t = new JsonObject();
            t.addProperty("url", base + "/vi/" + item.id + "/" + (size == 60 ? "default" : "hqdefault") + ".jpg");
            t.addProperty("width", size);
            t.addProperty("height", size);
            list.add(t);
        }
        return list;
    }

    private static String duration(int seconds) {
        return seconds / 60 + ":" + String.format(Locale.ROOT, "%02d", seconds % 60);
    }

    private static JsonObject runs(String... texts) {
        JsonArray runs = new JsonArray();
        for (String text : texts) {
            JsonObject run = new JsonObject();
            run.addProperty("text", text);
            runs.add(run);
        }
        return wrap("runs", runs);
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    // ---- player ----

    private JsonObject player(JsonObject body) throws IOException {
        String videoId = body.get("videoId").getAsString();
        String client = clientName(body);
        Item item = null;
        for (Item candidate : items()) {
            if (candidate.id.equals(videoId)) item = candidate;
        }
        JsonObject answer = new JsonObject();
        JsonObject status = new JsonObject();
        if (item == null) {
            status.addProperty("status", "ERROR");
            status.addProperty("reason", "Este video no está disponible");
            answer.add("playabilityStatus", status);
            return answer;
        }
        status.addProperty("status", "OK");
        answer.add("playabilityStatus", status);
        JsonObject details = new JsonObject();
        details.addProperty("videoId", item.id);
        details.addProperty("title", item.title);
        details.addProperty("author", item.artist);
        details.addProperty("lengthSeconds", String.valueOf(item.seconds));
        answer.add("videoDetails", details);

        JsonObject streaming = new JsonObject();
        JsonArray adaptive = new JsonArray();
        if (item.audio != null) {
            // YouTube's itag 140 is AAC audio at about 128 kbps; here it carries the m4a that
            // addItem encodes at 192k, and its bitrate field is worked out from the file size over
            // the item's seconds.
            adaptive.add(format(item, 140, "audio/mp4; codecs=\"mp4a.40.2\"", item.audio, null));
        }
        int itag = 300;
        for (Map.Entry<String, String> v : item.video.entrySet()) {
            // YouTube gives each itag one fixed format (137 is 1080p, 136 720p, 135 480p and 134
            // 360p for avc1 mp4), whereas here itags count up from 300 in the item's label order,
            // so the same label can get a different itag on another item (1080p is 300 for "Luz de
            // Luna", 480p is 300 for "Camino Largo").
            adaptive.add(format(item, itag++, "video/mp4; codecs=\"avc1.4d401f\"", v.getValue(), v.getKey()));
        }
        if (client.equals("ANDROID")) {
            JsonArray formats = new JsonArray();
            if (item.progressive != null) {
                // YouTube's itag 18 is a 640x360 mp4 with AAC audio; here the same itag and 360p
                // label carry the 64x36 progressive file that addItem made, and format() reports
                // 64x36.
                formats.add(format(item, 18, "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", item.progressive, "360p"));
            }
            streaming.add("formats", formats);
        } else if (!client.equals("IOS")) {
            throw new IllegalStateException("unknown client " + client);
        }
        streaming.add("adaptiveFormats", adaptive);
        answer.add("streamingData", streaming);
        return answer;
    }

    private JsonObject format(Item item, int itag, String mimeType, String file, String qualityLabel) throws IOException {
        long length = Files.size(folder.resolve(file));
        JsonObject f = new JsonObject();
        f.addProperty("itag", itag);
        f.addProperty("url", base + "/media/" + file);
        f.addProperty("mimeType", mimeType);
        f.addProperty("bitrate", length * 8 / Math.max(1, item.seconds));
        if (qualityLabel != null) {
            // On YouTube a 1080p label comes with 1920x1080, but here width and height are those
            // of the small picture from SIZES (192x108 for 1080p), and a label with a frame rate
            // such as 720p60 takes its base label's size.
            String[] size = SIZES.getOrDefault(qualityLabel.replaceAll("p.*", "p"), "64x36").split("x");
            f.addProperty("width", Integer.parseInt(size[0]));
            f.addProperty("height", Integer.parseInt(size[1]));
            f.addProperty("qualityLabel", qualityLabel);
        }
        f.addProperty("contentLength", String.valueOf(length));
        f.addProperty("approxDurationMs", String.valueOf(item.seconds * 1000L));
        return f;
    }

    // ---- media and thumbnails ----

    private void media(HttpExchange ex, String name) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (name.contains("/") || !file.startsWith(folder) || !Files.isRegularFile(file) || name.equals("catalogue.json")) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long size = Files.size(file);
        long from = 0;
        long to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).trim().split("-", -1);
            try {
                if (parts[0].isEmpty()) {
                    from = Math.max(0, size - Long.parseLong(parts[1]));
                } else {
                    from = Long.parseLong(parts[0]);
                    if (!parts[1].isEmpty()) to = Math.min(to, Long.parseLong(parts[1]));
                }
            } catch (NumberFormatException e) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            if (from >= size || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            partial = true;
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".m4a") ? "audio/mp4" : name.endsWith(".wav") ? "audio/wav" : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(partial ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            while (length > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) break;
                out.write(buffer, 0, n);
                length -= n;
            }
        }
    }

    /** A small picture in a colour of the item's own; 404 for an id not in the catalogue. */
    private void thumbnail(HttpExchange ex, String id) throws IOException {
        boolean known = false;
        for (Item item : items()) {
            if (item.id.equals(id)) known = true;
        }
        if (!known) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        // Every thumbnail name gets the same 120x90 JPEG here, while YouTube's hqdefault.jpg is
        // 480x360 and only default.jpg is 120x90; the square 60 and 120 sizes that thumbnails()
        // lists do not match this picture either.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (id.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 120, 90);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }
}
