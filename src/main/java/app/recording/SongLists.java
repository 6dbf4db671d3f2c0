package app.recording;

import android.content.Context;
import android.util.Log;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's song lists in "Mis pistas": an ordered map from list name to the song ids (separation
 * hashes) in it, kept as one JSON object in filesDir/listas.json, for example
 * {"Ensayo del sábado":["3f2a…","9b1c…"]}. Key order is the order the lists were created in.
 */
public final class SongLists {
    private static final String FILE_NAME = "listas.json";

    private SongLists() {
    }

    /** All lists in stored order; an empty map when there is no file or it can't be read. */
    public static synchronized Map<String, List<String>> loadLists(Context context) {
        LinkedHashMap<String, List<String>> lists = new LinkedHashMap<>();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.isFile()) {
            return lists;
        }
        try {
            JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray ids = json.optJSONArray(name);
                ArrayList<String> songs = new ArrayList<>();
                if (ids != null) {
                    for (int i = 0; i < ids.length(); i++) {
                        songs.add(ids.getString(i));
                    }
                }
                lists.put(name, songs);
            }
        } catch (Exception e) {
            Log.w("SongLists", "No se pudieron leer las listas", e);
        }
        return lists;
    }

    /** Replaces every stored list with lists, keeping its order. Returns false if the write failed. */
    public static synchronized boolean saveLists(Context context, Map<String, ? extends List<String>> lists) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ? extends List<String>> entry : lists.entrySet()) {
                json.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            File file = new File(context.getFilesDir(), FILE_NAME);
            File tmp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Log.w("SongLists", "No se pudieron guardar las listas", e);
            return false;
        }
    }

    /**
     * Appends songId to the list called name, creating the list at the end when it doesn't exist.
     * A song already in the list stays where it is. Returns false only if saving failed.
     */
    public static synchronized boolean addToList(Context context, String name, String songId) {
        Map<String, List<String>> lists = loadLists(context);
        List<String> songs = lists.get(name);
        if (songs == null) {
            songs = new ArrayList<>();
            lists.put(name, songs);
        } else if (songs.contains(songId)) {
            return true;
        }
        songs.add(songId);
        return saveLists(context, lists);
    }
}
