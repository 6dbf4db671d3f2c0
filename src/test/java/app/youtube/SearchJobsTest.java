/*
 * Exercises the Search tab of MainActivity and the stream resolution of YouTubeSearchClient, both
 * against the shared YouTubeServer. The UI tests start with openSearch, which signs in a fresh
 * user and keeps the activity and its SearchFragment in fields. type fills the query box, a button
 * or keyboard action starts the search, and shownTitles waits for searchPending to clear before it
 * lays out the results list and reads its titles. The stream tests call the client's suspend
 * functions from Java through run, which blocks on a coroutine. Titles are compared as sorted
 * sets, so list order is not part of those checks.
 */
package app.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.ui.fragments.SearchFragment;
import com.lorvevik.app.R;
import com.lorvevik.app.Wait;
import com.lorvevik.app.ui.activities.MainActivity;
import com.lorvevik.app.ui.activities.MainScreenJobsTest;
import com.lorvevik.stubs.AccountServer;
import com.lorvevik.stubs.YouTubeServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Search tab, the About dialog and stream resolution, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private YouTubeServer youtube;
    private MainActivity main;
    /**
     * Set by openSearch; the UI tests must call it before using main or search.
     */
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        // Calling shared() on both servers makes them available before any test runs; the stream
        // tests never call openSearch and get youtube only from here.
        AccountServer.shared();
        youtube = YouTubeServer.shared();
    }

    /** Signs up a fresh user and opens the main screen, which starts on the Search tab. */
    private void openSearch() throws Exception {
        main = MainScreenJobsTest.signedInMain();
        Wait.until("the search tab", () -> main.findViewById(R.id.etQuery) != null);
        // The SearchFragment sits in the modo_inline container, the same one the bottom menu
        // swaps.
        search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.modo_inline);
    }

    private void type(String query) {
        ((EditText) main.findViewById(R.id.etQuery)).setText(query);
    }

    /** Waits for the search under way and returns the titles the results list shows. */
    private List<String> shownTitles() {
        Wait.until("the search to end", () -> !search.searchPending);
        RecyclerView list = main.findViewById(R.id.rvResultados);
        // Without a measure and layout pass the RecyclerView has no children. A height of 2000
        // gives room for the few results these tests expect, because only bound children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * A TreeSet makes comparisons ignore order and duplicate titles.
     */
    private static Set<String> set(String... titles) {
        return new TreeSet<>(Arrays.asList(titles));
    }

    private TextView info() {
        return main.findViewById(R.id.tvInfo);
    }

    @Test
    public void eachTabListsItsOwnMatches() throws Exception {
        openSearch();
        // Mixed case still finds "Luz de Luna", so matching is expected to ignore case.
        type("LUZ de luna");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(set("Luz de Luna"), new TreeSet<>(shownTitles()));
        // The info line stays hidden when there are results.
        assertEquals(View.GONE, info().getVisibility());

        // The sources tab is expected to list only the official video, and the free tab both
        // matches.
        main.findViewById(R.id.btnSources).performClick();
        assertEquals(set("Luz de Luna (Video Oficial)"), new TreeSet<>(shownTitles()));

        main.findViewById(R.id.btnLibre).performClick();
        assertEquals(set("Luz de Luna", "Luz de Luna (Video Oficial)"), new TreeSet<>(shownTitles()));
        // The free search lists any kind, by the artist too.
        type("los faros");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(set("Noche Clara", "Camino Largo"), new TreeSet<>(shownTitles()));
    }

    @Test
    public void keyboardActionSearchesAndPullToRefreshSearchesAgain() throws Exception {
        openSearch();
        // The spaces around the query are expected to be trimmed before searching.
        type("  marea  ");
        ((EditText) main.findViewById(R.id.etQuery)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(set("Luz de Luna"), new TreeSet<>(shownTitles()));

        // A song added to the catalogue shows on the next pull.
        YouTubeServer.addItem(youtube.folder(), "Marea Baja", "Marea Alta", "song", true, "360p");
        // The pull must run the same query again and pick up the item just added to the catalogue.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        refresh(swipe);
        assertEquals(set("Luz de Luna", "Marea Baja"), new TreeSet<>(shownTitles()));
        // The refresh must end by clearing the spinner.
        assertFalse(swipe.isRefreshing());
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener, so the private mListener field
     * is read by reflection. It is called after setRefreshing(true), which leaves the spinner
     * showing as a user's pull would.
     */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void nothingFoundShowsTheMessageAndABlankQueryAsksNothing() throws Exception {
        openSearch();
        type("cumbia imposible");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(List.of(), shownTitles());
        assertEquals(View.VISIBLE, info().getVisibility());
        assertEquals("No se encontraron resultados", info().getText().toString());

        // searches() counts the queries the server has received. It must stay the same through the
        // four blank-query attempts below: the button, the keyboard action, the tab switch and the
        // pull.
        int asked = youtube.searches();
        type("   ");
        main.findViewById(R.id.btnSearch).performClick();
        ((EditText) main.findViewById(R.id.etQuery)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.findViewById(R.id.btnSources).performClick();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        refresh(swipe);
        // A blank query must leave no pending search and no spinner.
        assertFalse(search.searchPending);
        assertFalse(swipe.isRefreshing());
        assertEquals(asked, youtube.searches());
    }

    @Test
    public void theHeaderOpensTheAboutDialog() throws Exception {
        openSearch();
        // Clearing the recorded dialogs makes getLatestDialog return the About dialog and not an
        // earlier one.
        ShadowDialog.reset();
        main.findViewById(R.id.searchBar).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Cerrar", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Buscar actualizaciones", about.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the whole window, so labels anywhere in the dialog's views are
        // found.
        collectTexts(about.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("ACUAFY") && texts.contains("Creada por") && texts.contains("Lorvevik"));
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until("the dialog closed", () -> !about.isShowing());
    }

    /**
     * Depth-first walk that adds the text of every TextView in view order, empty ones and buttons
     * included.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectTexts(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    // ---- stream resolution, as the player and the downloads ask for it ----

    private static <T> T run(kotlin.jvm.functions.Function1<kotlin.coroutines.Continuation<? super T>, Object> call) throws Exception {
        // runBlocking drives the suspend call on the calling thread. From Java a suspend function
        // takes its continuation as the last argument, so the lambda hands on the one runBlocking
        // supplies, and the result comes back as T.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    private static String url(String file) {
        // The server's base address comes from a system property; a stream URL is expected to be
        // that base, "/media/" and the file the item records.
        return System.getProperty("acuafy.youtube.www") + "/media/" + file;
    }

    @Test
    public void audioTakesTheAndroidProgressiveStreamElseTheIosAudio() throws Exception {
        YouTubeSearchClient client = YouTubeSearchClient.INSTANCE;
        YouTubeServer.Item withProgressive = youtube.item("Luz de Luna");
        YouTubeServer.Item audioOnly = youtube.item("Noche Clara");
        // A watch URL with extra query parameters must still give the video id.
        String watch = "https://www.youtube.com/watch?v=" + withProgressive.id + "&t=10";
        assertEquals(url(withProgressive.progressive), run(c -> client.resolvePlayableUrl(watch, c)));
        // An id with the yt_ prefix works too; this item has no progressive stream, so its audio
        // stream is returned.
        assertEquals(url(audioOnly.audio), run(c -> client.resolvePlayableUrl("yt_" + audioOnly.id, c)));
        // An id the server does not know gives null and not an exception.
        String unknown = run(c -> client.resolvePlayableUrl("https://youtu.be/noExisteXXX?si=1", c));
        assertNull(unknown);
    }

    @Test
    public void videoOptionsComeSortedWithTheDefaultTheCodeChooses() throws Exception {
        YouTubeSearchClient client = YouTubeSearchClient.INSTANCE;
        // Served as 480p, 720p, 360p; the progressive stream stands in for 360p and is the default.
        YouTubeServer.Item video = youtube.item("Camino Largo");
        // A shorts URL with a query string must resolve to the same id.
        VideoStreamsBundle bundle = run(c -> client.resolveStreams("https://www.youtube.com/shorts/" + video.id + "?feature=share", c));
        assertEquals(video.id, bundle.videoId);
        // Labels come back highest first, although the server lists them as 480p, 720p, 360p.
        assertEquals(List.of("720p", "480p", "360p"), labels(bundle));
        assertEquals(url(video.progressive), bundle.defaultStreamUrl);
        // Index 2 is 360p. The progressive stream carries its own audio, so its audioUrl is null,
        // while the 720p option at index 0 pairs with the separate audio stream.
        VideoFormatOption sd = bundle.formats.get(2);
        assertTrue(sd.isProgressive);
        assertNull(sd.audioUrl);
        assertEquals(url(video.audio), bundle.formats.get(0).audioUrl);
        assertEquals(url(video.audio), bundle.audioUrl);

        // Without a progressive stream the default is the 720p video.
        YouTubeServer.Item song = youtube.item("Noche Clara");
        bundle = run(c -> client.resolveStreams(song.id, c));
        assertEquals(List.of("720p", "360p"), labels(bundle));
        assertEquals(url(song.video.get("720p")), bundle.defaultStreamUrl);
        assertFalse(bundle.formats.get(1).isProgressive);

        // An id the server doesn't know gives a bundle without options and an empty default.
        bundle = run(c -> client.resolveStreams("noExisteXXX", c));
        assertEquals(List.of(), labels(bundle));
        assertEquals("", bundle.defaultStreamUrl);
    }

    @Test
    public void theOfficialVideoOfASongIsFoundOnlyWhereTheArtistHasOne() throws Exception {
        YouTubeSearchClient client = YouTubeSearchClient.INSTANCE;
        // The title carries an "(Official Audio)" suffix and the channel a " - Topic" suffix, yet
        // the artist's official video is expected; the returned id has a three-character prefix,
        // which substring(3) strips before comparing.
        app.model.SearchResult clip = run(c -> new FindOfficialVideoCoroutine(client, "Luz de Luna (Official Audio)", "Marea Alta - Topic", 3L, null).invoke(null, c));
        assertEquals(youtube.item("Luz de Luna (Video Oficial)").id, clip.id.substring(3));
        // This artist has no official video in the catalogue, so null is expected.
        app.model.SearchResult none = run(c -> new FindOfficialVideoCoroutine(client, "Noche Clara", "Los Faros", 3L, null).invoke(null, c));
        assertNull(none);
    }

    /**
     * Quality labels in the bundle's order.
     */
    private static List<String> labels(VideoStreamsBundle bundle) {
        List<String> labels = new ArrayList<>();
        for (VideoFormatOption option : bundle.formats) labels.add(option.qualityLabel);
        return labels;
    }
}
