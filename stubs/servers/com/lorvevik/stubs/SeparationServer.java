/*
 * Stand-in for the separation service (upload, status, stems, analysis, lyrics, voice split,
 * delete, health) on 127.0.0.1. It is plain: no stem separation, chord/beat analysis or
 * speech-to-text is done. Each stem is a 44.1 kHz MP3 made from the upload with Debian's ffmpeg
 * (a band of the spectrum per instrument), the analysis and the lyrics follow from the upload's
 * duration, and the voice split takes the centre and the sides of the "voz" stem. Songs are kept
 * in memory by id, their files in a temp folder. Started by the tests and by ./start; the app is
 * pointed at it with the system properties acuafy.separador and acuafy.separador.health.
 */
package com.lorvevik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class SeparationServer {
    private static SeparationServer shared;

    /** The band of the upload each stem keeps (ffmpeg audio filters). */
    private static final Map<String, String> FILTERS = new HashMap<>();

    static {
        FILTERS.put("voz", "highpass=f=300,lowpass=f=3400");
        FILTERS.put("bateria", "highpass=f=5000");
        FILTERS.put("bajo", "lowpass=f=250");
        FILTERS.put("otros", "bandpass=f=1000:width_type=o:w=2");
        FILTERS.put("guitarra", "bandpass=f=700:width_type=o:w=1");
        FILTERS.put("piano", "bandpass=f=1500:width_type=o:w=1");
    }

    private static final List<String> FOUR = Arrays.asList("voz", "bateria", "bajo", "otros");
    private static final List<String> SIX = Arrays.asList("voz", "bateria", "bajo", "guitarra", "piano", "otros");
    private static final List<String> EXTENSIONS = Arrays.asList("mp3", "m4a", "wav", "ogg", "opus", "flac", "aac", "webm");

    private static final class Song {
        String id;
        String titulo;
        File dir;
        List<String> stems;
        /** en_cola, procesando, listo or error. */
        String estado = "en_cola";
        String error;
        /** Set by the worker once every stem, the analysis and the lyrics are made. */
        volatile boolean made;
        double seconds;
        String analisis;
        String letra;
        /** null before the split was asked for, then false until both voices exist. */
        Boolean voces;
    }

    private final HttpServer http;
    private final File root;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "separador-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Song> songs = new HashMap<>();
    /** While true every request is answered 503 separador_no_disponible (a server that is down). */
    public volatile boolean down;
    /** What health reports as ayudanteMac (the fast engine). */
    public volatile boolean fastEngine;

    /** The one server of this process; the first call starts it and points the app at it. */
    public static synchronized SeparationServer shared() throws IOException {
        if (shared == null) {
            shared = new SeparationServer();
            String base = "http://127.0.0.1:" + shared.http.getAddress().getPort();
            System.setProperty("acuafy.separador", base);
            System.setProperty("acuafy.separador.health", base);
        }
        return shared;
    }

    private SeparationServer() throws IOException {
        root = Files.createTempDirectory("separador").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/acuafy/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "separador-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The status the song has now, or null when unknown. */
    public synchronized String estado(String id) {
        Song s = songs.get(id);
        return s == null ? null : s.estado;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (down) {
                drain(ex);
                json(ex, 503, error("separador_no_disponible"));
            } else if (path.equals("/api/acuafy/health")) {
                JsonObject sep = new JsonObject();
                sep.addProperty("ayudanteMac", fastEngine);
                JsonObject out = new JsonObject();
                out.add("separador", sep);
                json(ex, 200, out);
            } else if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                drain(ex);
                json(ex, 401, error("sesion_invalida"));
            } else if (path.equals("/api/acuafy/separar") && ex.getRequestMethod().equals("POST")) {
                upload(ex);
            } else if (path.equals("/api/acuafy/separar") && ex.getRequestMethod().equals("DELETE")) {
                delete(ex, q.get("id"));
            } else if (path.equals("/api/acuafy/separar/estado")) {
                json(ex, 200, status(q.get("id")));
            } else if (path.equals("/api/acuafy/separar/pista")) {
                stem(ex, q.get("id"), q.get("p"));
            } else if (path.startsWith("/api/acuafy/separar/")) {
                extra(ex, path.substring("/api/acuafy/separar/".length()), q.get("id"));
            } else {
                json(ex, 404, error("no_existe"));
            }
        } catch (RuntimeException e) {
            json(ex, 500, error("fallo"));
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] bytes;
        try (InputStream in = ex.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String ext = header(ex, "X-Extension", "mp3").toLowerCase();
        String titulo = URLDecoder.decode(header(ex, "X-Titulo", ""), StandardCharsets.UTF_8);
        boolean six = header(ex, "X-Pistas", "4").equals("6");
        if (!EXTENSIONS.contains(ext)) {
            json(ex, 400, error("formato_no_admitido"));
            return;
        }
        if (bytes.length > 41_943_040) {
            json(ex, 413, error("archivo_muy_grande"));
            return;
        }
        if (bytes.length < 1024) {
            json(ex, 400, error("archivo_muy_chico"));
            return;
        }
        // The id rule the client checks: hex SHA-256 of the file cut to 32, and for six stems the
        // same rule over "<hash>:6".
        String id = sha32(bytes);
        if (six) id = sha32((id + ":6").getBytes(StandardCharsets.UTF_8));
        Song song;
        int ahead;
        synchronized (this) {
            song = songs.get(id);
            if (song == null || "error".equals(song.estado)) {
                song = new Song();
                song.id = id;
                song.titulo = titulo;
                song.stems = six ? SIX : FOUR;
                song.dir = new File(root, id);
                song.dir.mkdirs();
                Files.write(new File(song.dir, "original." + ext).toPath(), bytes);
                songs.put(id, song);
                Song made = song;
                worker.execute(() -> make(made, ext));
            }
            ahead = (int) songs.values().stream().filter(s -> s.estado.equals("en_cola") || s.estado.equals("procesando")).count();
        }
        JsonObject out = status(id);
        out.addProperty("id", id);
        if (out.has("posicion")) out.addProperty("posicion", Math.max(1, ahead));
        json(ex, 200, out);
    }

    /** Makes the stems, the analysis and the lyrics of the song from its upload. */
    private void make(Song song, String ext) {
        File original = new File(song.dir, "original." + ext);
        try {
            double seconds = duration(original);
            for (String stem : song.stems) {
                ffmpeg("-i", original.getPath(), "-af", FILTERS.get(stem), "-ar", "44100", "-ac", "2",
                        "-c:a", "libmp3lame", "-b:a", "128k", new File(song.dir, stem + ".mp3").getPath());
            }
            String analisis = analysis(seconds);
            String letra = lyrics(seconds);
            synchronized (this) {
                song.seconds = seconds;
                song.analisis = analisis;
                song.letra = letra;
                song.made = true;
            }
        } catch (IOException e) {
            synchronized (this) {
                song.estado = "error";
                song.error = "formato_no_admitido";
            }
        }
    }

    /** Each status request moves the song one step: en_cola, procesando, then listo once made. */
    private synchronized JsonObject status(String id) {
        Song song = id == null ? null : songs.get(id);
        if (song == null) return error("no_existe");
        JsonObject out = new JsonObject();
        out.addProperty("estado", song.estado);
        out.addProperty("titulo", song.titulo);
        if (song.estado.equals("en_cola")) {
            out.addProperty("posicion", 1);
            song.estado = "procesando";
        } else if (song.estado.equals("procesando") && song.made) {
            song.estado = "listo";
        } else if (song.estado.equals("error")) {
            out.addProperty("error", song.error);
        }
        return out;
    }

    /** The song of this id, or null once 404 no_existe is answered. */
    private Song known(HttpExchange ex, String id) throws IOException {
        Song song;
        synchronized (this) {
            song = id == null ? null : songs.get(id);
        }
        if (song == null) json(ex, 404, error("no_existe"));
        return song;
    }

    private void stem(HttpExchange ex, String id, String p) throws IOException {
        Song song = known(ex, id);
        if (song == null) return;
        boolean known = song.stems.contains(p) || (Boolean.TRUE.equals(song.voces) && (p.equals("voz_principal") || p.equals("coros")));
        File file = new File(song.dir, p + ".mp3");
        if (!"listo".equals(song.estado) || !known || !file.isFile()) {
            json(ex, 404, error("pista_vacia"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    /** analisis, letra and voces: 202 until made, then 200 with the JSON. */
    private void extra(HttpExchange ex, String tipo, String id) throws IOException {
        Song song = known(ex, id);
        if (song == null) return;
        String body = null;
        synchronized (this) {
            if ("listo".equals(song.estado)) {
                if (tipo.equals("analisis")) body = song.analisis;
                else if (tipo.equals("letra")) body = song.letra;
                else if (tipo.equals("voces")) {
                    if (song.voces == null) {
                        song.voces = false;
                        worker.execute(() -> splitVoices(song));
                    } else if (song.voces) {
                        JsonObject out = new JsonObject();
                        out.addProperty("ok", true);
                        JsonArray pistas = new JsonArray();
                        pistas.add("voz_principal");
                        pistas.add("coros");
                        out.add("pistas", pistas);
                        body = out.toString();
                    }
                } else {
                    json(ex, 404, error("no_existe"));
                    return;
                }
            }
        }
        if (body == null) {
            JsonObject out = new JsonObject();
            out.addProperty("estado", "procesando");
            json(ex, 202, out);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** Lead voice = the centre of the voz stem, backing voices = its sides. */
    private void splitVoices(Song song) {
        String voz = new File(song.dir, "voz.mp3").getPath();
        try {
            ffmpeg("-i", voz, "-af", "pan=stereo|c0=0.5*c0+0.5*c1|c1=0.5*c0+0.5*c1", "-ar", "44100", "-c:a", "libmp3lame", "-b:a", "128k",
                    new File(song.dir, "voz_principal.mp3").getPath());
            ffmpeg("-i", voz, "-af", "pan=stereo|c0=c0-c1|c1=c1-c0,volume=2", "-ar", "44100", "-c:a", "libmp3lame", "-b:a", "128k",
                    new File(song.dir, "coros.mp3").getPath());
            synchronized (this) {
                song.voces = true;
            }
        } catch (IOException e) {
            synchronized (this) {
                song.voces = null;
            }
        }
    }

    private void delete(HttpExchange ex, String id) throws IOException {
        synchronized (this) {
            Song song = id == null ? null : songs.get(id);
            if (song != null && (song.estado.equals("en_cola") || song.estado.equals("procesando"))) {
                json(ex, 409, error("en_proceso"));
                return;
            }
            if (song != null) {
                songs.remove(id);
                File[] files = song.dir.listFiles();
                if (files != null) for (File f : files) f.delete();
                song.dir.delete();
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        json(ex, 200, out);
    }

    /** The analysis sent for a song of this length: beats at 120 BPM, C major, chords C G Am F two seconds each. */
    public static String analysis(double seconds) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("bpm", 120.0);
        JsonArray pulsos = new JsonArray();
        for (double t = 0; t < seconds; t += 0.5) pulsos.add(Math.round(t * 1000) / 1000.0);
        out.add("pulsos", pulsos);
        JsonObject tonalidad = new JsonObject();
        tonalidad.addProperty("tonica", 0);
        tonalidad.addProperty("menor", false);
        out.add("tonalidad", tonalidad);
        int[] roots = {0, 7, 9, 5};
        boolean[] minor = {false, false, true, false};
        JsonArray acordes = new JsonArray();
        int n = 0;
        for (double t = 0; t < seconds; t += 2.0, n++) {
            JsonObject a = new JsonObject();
            a.addProperty("i", t);
            a.addProperty("f", Math.min(seconds, t + 2.0));
            a.addProperty("r", roots[n % 4]);
            a.addProperty("m", minor[n % 4]);
            acordes.add(a);
        }
        out.add("acordes", acordes);
        return out.toString();
    }

    /** The lyrics sent for a song of this length: a line every four seconds, four words of one second each. */
    public static String lyrics(double seconds) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        JsonArray lineas = new JsonArray();
        int n = 1;
        for (double t = 0; t + 1 <= seconds; t += 4.0, n++) {
            JsonObject line = new JsonObject();
            double end = Math.min(seconds, t + 4.0);
            String[] words = {"linea", String.valueOf(n), "de", "prueba"};
            line.addProperty("i", t);
            line.addProperty("f", end);
            line.addProperty("t", String.join(" ", words));
            JsonArray w = new JsonArray();
            for (int k = 0; k < words.length && t + k < end; k++) {
                JsonArray word = new JsonArray();
                word.add(t + k);
                word.add(Math.min(end, t + k + 1));
                word.add(words[k]);
                w.add(word);
            }
            line.add("w", w);
            lineas.add(line);
        }
        out.add("lineas", lineas);
        return out.toString();
    }

    private static double duration(File file) throws IOException {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("ffprobe: " + out);
            return Double.parseDouble(out);
        } catch (InterruptedException | NumberFormatException e) {
            throw new IOException("ffprobe: " + out, e);
        }
    }

    private static void ffmpeg(String... args) throws IOException {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-v";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("ffmpeg: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String sha32(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.substring(0, 32);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(HttpExchange ex, String name, String fallback) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? fallback : v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject error(String code) {
        JsonObject out = new JsonObject();
        out.addProperty("error", code);
        return out;
    }

    private static void drain(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
    }

    private static void json(HttpExchange ex, int code, JsonObject out) throws IOException {
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
