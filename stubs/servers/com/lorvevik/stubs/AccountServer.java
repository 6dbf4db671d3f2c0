/*
 * Stand-in for the app's account server (sign-up, sign-in, session check, log out, usage events,
 * administrator messages, app updates), on 127.0.0.1. It keeps users, tokens, events and messages in
 * memory, so each answer follows from the calls before it. An update is published with an APK file:
 * GET /api/acuafy/version answers its versionCode and versionName as Debian's aapt reads them from
 * the APK, and GET /media/acuafy.apk serves the file. Started by the tests and by ./start; the app is
 * pointed at it with the system property acuafy.api.
 */
package com.lorvevik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountServer {
    private static AccountServer shared;

    private static final class User {
        String nombre;
        String clave;
        boolean blocked;
        final Set<Long> read = new HashSet<>();
    }

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    /** Events received, in arrival order, each with the user name that sent it. */
    public final List<JsonObject> events = new ArrayList<>();
    /** Songs added to playlists ({lista, id, titulo, artista, usuario}), in arrival order. */
    public final List<JsonObject> playlistSongs = new ArrayList<>();
    /** How many event batches were refused. */
    public int refusedBatches;
    /** The published update (versionCode, versionName, notas) and its APK; null before a publish. */
    private JsonObject version;
    private File apk;

    /** The one server of this process; the first call starts it and points the app at it. */
    public static synchronized AccountServer shared() throws IOException {
        if (shared == null) {
            shared = new AccountServer();
            System.setProperty("acuafy.api", "http://127.0.0.1:" + shared.http.getAddress().getPort());
        }
        return shared;
    }

    private AccountServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/acuafy/", this::handle);
        http.createContext("/media/", this::media);
        http.start();
    }

    /** Publishes an administrator message to every user. */
    public synchronized void postMessage(String texto) {
        JsonObject m = new JsonObject();
        m.addProperty("id", messages.size() + 1L);
        m.addProperty("t", System.currentTimeMillis() + messages.size());
        m.addProperty("texto", texto);
        messages.add(m);
    }

    /** Withdraws every administrator message. */
    public synchronized void clearMessages() {
        messages.clear();
    }

    /** Blocks the account: its session and sign-in answer cuenta_bloqueada from now on. */
    public synchronized void block(String usuario) {
        users.get(usuario).blocked = true;
    }

    /** Whether the user has marked the message with this id as read. */
    public synchronized boolean hasRead(String usuario, long id) {
        return users.get(usuario).read.contains(id);
    }

    /** Publishes apk as the current version, with its release notes; its version comes from aapt. */
    public synchronized void publish(File apkFile, String notas) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("aapt", "dump", "badging", apkFile.getPath()).redirectErrorStream(true).start();
        String badging = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("versionCode='(\\d+)' versionName='([^']*)'").matcher(badging);
        if (p.waitFor() != 0 || !m.find()) throw new IOException("not an APK: " + badging);
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", Long.parseLong(m.group(1)));
        v.addProperty("versionName", m.group(2));
        v.addProperty("notas", notas);
        version = v;
        apk = apkFile;
    }

    /** Withdraws the published update: the version and the APK answer 404 again. */
    public synchronized void withdraw() {
        version = null;
        apk = null;
    }

    private void media(HttpExchange ex) throws IOException {
        File file;
        synchronized (this) {
            file = ex.getRequestURI().getPath().equals("/media/acuafy.apk") ? apk : null;
        }
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file.toPath(), os);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/api/acuafy/version")) {
            JsonObject v;
            synchronized (this) {
                v = version;
            }
            byte[] body = (v == null ? error("no_existe") : v).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(v == null ? 404 : 200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        JsonObject in;
        try (InputStreamReader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(r);
            in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            in = new JsonObject();
        }
        JsonObject out;
        synchronized (this) {
            out = answer(ex.getRequestURI().getPath(), in);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(out.has("error") ? 400 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject answer(String path, JsonObject in) {
        switch (path) {
            case "/api/acuafy/registro": {
                String usuario = text(in, "usuario");
                if (!usuario.matches("^[a-z0-9._-]{3,24}$")) return error("usuario_no_valido");
                if (text(in, "clave").length() < 6) return error("clave_no_valida");
                if (text(in, "nombre").trim().length() < 2) return error("nombre_no_valido");
                if (users.containsKey(usuario)) return error("usuario_ocupado");
                User u = new User();
                u.nombre = text(in, "nombre").trim();
                u.clave = text(in, "clave");
                users.put(usuario, u);
                return session(usuario);
            }
            case "/api/acuafy/entrar": {
                User u = users.get(text(in, "usuario"));
                if (u == null || !u.clave.equals(text(in, "clave"))) return error("datos_incorrectos");
                if (u.blocked) return error("cuenta_bloqueada");
                return session(text(in, "usuario"));
            }
            case "/api/acuafy/salir":
                tokens.remove(text(in, "token"));
                return new JsonObject();
            default:
                break;
        }
        String usuario = tokens.get(text(in, "token"));
        User user = users.get(usuario);
        if (user == null || user.blocked) {
            if (path.equals("/api/acuafy/eventos")) refusedBatches++;
            return error(user == null ? "sesion_invalida" : "cuenta_bloqueada");
        }
        JsonObject out = new JsonObject();
        switch (path) {
            case "/api/acuafy/sesion":
                return out;
            case "/api/acuafy/eventos":
                for (JsonElement e : in.getAsJsonArray("eventos")) {
                    JsonObject event = e.getAsJsonObject().deepCopy();
                    event.addProperty("usuario", usuario);
                    events.add(event);
                }
                return out;
            case "/api/acuafy/mensajes": {
                long desde = in.has("desde") ? in.get("desde").getAsLong() : 0L;
                JsonArray list = new JsonArray();
                for (JsonObject m : messages) {
                    if (m.get("t").getAsLong() > desde && !user.read.contains(m.get("id").getAsLong())) list.add(m);
                }
                out.add("mensajes", list);
                return out;
            }
            case "/api/acuafy/listas/agregar": {
                JsonObject song = in.deepCopy();
                song.remove("token");
                song.addProperty("usuario", usuario);
                playlistSongs.add(song);
                return out;
            }
            case "/api/acuafy/mensajes/leidos":
                for (JsonElement id : in.getAsJsonArray("ids")) user.read.add(id.getAsLong());
                return out;
            default:
                return error("no_existe");
        }
    }

    private JsonObject session(String usuario) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, usuario);
        JsonObject u = new JsonObject();
        u.addProperty("usuario", usuario);
        u.addProperty("nombre", users.get(usuario).nombre);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.add("usuario", u);
        return out;
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }
}
