/*
 * Handles clicks on the player screen with one listener class whose integer mode, fixed at
 * construction, picks the branch in onClick. Most branches act on PlayerActivity and the static
 * PlaybackManager. The favourite and playlist branches launch coroutines on the activity's scope,
 * each with the shared DownloadsDatabase instance. The practice branch fills a
 * PracticeDialogBuilder field by field before building the sheet's views with its helpers, and
 * replaces PlaybackRate.listener while that sheet is open. Any mode without its own case opens the
 * video quality chooser.
 */
package app.playback;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.R;
import com.lorvevik.app.ui.activities.PlayerActivity;

import util.PracticeDialogBuilder;
import db.downloads.DownloadsDatabase;
import app.model.SearchResult;
import app.recording.DismissListener;
import app.ui.fragments.DelegatingAction;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** Listener de clic genérico del reproductor. */
public final class PlayerClickListener implements android.view.View.OnClickListener {
    /**
     * Picks the onClick branch: values 0 to 16 have their own cases, and any other value, such as
     * 17 or -1, reaches the default quality chooser.
     */
    public final int mode;
    /**
     * The player screen whose flags, bindings, preferences and coroutine scope the branches read
     * and change.
     */
    public final com.lorvevik.app.ui.activities.PlayerActivity activity;

    public PlayerClickListener(com.lorvevik.app.ui.activities.PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PlayerActivity activity = this.activity;

        // The mode is fixed at construction; modes 0 and 2 do the same thing, as do modes 1 and 7.
        switch (this.mode) {
            case 0:
                // Outside video mode a tap here does nothing, so the controls stay as they are.
                if (PlaybackManager.isVideoMode()) {
                    activity.toggleControls();
                }
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                if (PlaybackManager.isVideoMode()) {
                    activity.toggleControls();
                }
                return;
            case 3: {
                boolean wasLandscape = activity.landscape;
                activity.landscape = !wasLandscape;
                // Requests portrait (1) when it was landscape, otherwise sensor landscape (6); the
                // flag flips first, so it already holds the new state.
                activity.setRequestedOrientation(wasLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                return;
            }
            case 4:
                // Picture-in-picture is requested on every click; this branch does not check video
                // mode.
                activity.enterPictureInPicture();
                return;
            case 5:
                // The toast text follows the flipped flag: turning it on shows "ACTIVADAS",
                // turning it off shows "DESACTIVADAS".
                activity.visualizerEnabled = !activity.visualizerEnabled;
                // The new value is saved before the toast and relayout, under the same key on
                // every toggle.
                activity.getSharedPreferences("lorvevik_prefs", Context.MODE_PRIVATE).edit().putBoolean("visualizer_active", activity.visualizerEnabled).apply();
                Toast.makeText(activity, activity.visualizerEnabled ? "Barras Visuales: ACTIVADAS" : "Barras Visuales: DESACTIVADAS", Toast.LENGTH_SHORT).show();
                activity.updateLayoutForState();
                return;
            case 6:
                // Modes 6 and 8 differ only in the flag passed to onPlayingChanged: false here,
                // true in mode 8.
                activity.onPlayingChanged(false);
                return;
            case 7:
                activity.finish();
                return;
            case 8:
                activity.onPlayingChanged(true);
                return;
            case 9:
                // The icon is chosen from the state read before the pause or resume call.
                if (PlaybackManager.isPlaying()) {
                    // Pause is paired with the play icon, so after pausing the button offers to
                    // resume.
                    PlaybackManager.pause();
                    activity.binding.playPauseButton.setImageResource(R.drawable.player_play);
                } else {
                    PlaybackManager.resume();
                    activity.binding.playPauseButton.setImageResource(R.drawable.player_pause);
                }
                return;
            case 10:
                // The track info is refreshed in the same click, right after the skip call
                // returns.
                PlaybackManager.previous();
                activity.updateTrackInfo();
                return;
            case 11:
                PlaybackManager.next();
                activity.updateTrackInfo();
                return;
            case 12: {
                // Recorre los modos de repetición: desactivado -> todo -> una -> desactivado
                int newRepeatMode = 0;
                // Maps repeat mode 0 to 2, 2 to 1 and any other value to 0; with no player the UI
                // is told 0.
                // Only "one" loops inside the player (see PlaybackManager.repeatMode).
                androidx.media3.exoplayer.ExoPlayer player = PlaybackManager.player;
                if (player != null) {
                    int repeatMode = 2;
                    int current = PlaybackManager.repeatMode;
                    if (current != 0) {
                        if (current != 2) {
                            repeatMode = 0;
                        } else {
                            repeatMode = 1;
                        }
                    }
                    PlaybackManager.repeatMode = repeatMode;
                    // Stored 2 still gives REPEAT_MODE_OFF, so a click going from 0 to 2 leaves
                    // the player itself not looping.
                    player.setRepeatMode(repeatMode == 1 ? androidx.media3.common.Player.REPEAT_MODE_ONE : androidx.media3.common.Player.REPEAT_MODE_OFF);
                    newRepeatMode = repeatMode;
                }
                // This runs even with no player, so the button is set to 0 while
                // PlaybackManager.repeatMode keeps its earlier value.
                activity.updateRepeatButton(newRepeatMode);
                return;
            }
            case 13: {
                SearchResult track = PlaybackManager.getCurrentTrack();
                // Does nothing without a current track; the task goes to BuildersKt.launch with
                // activity.activityScope.
                if (track != null) {
                    // The trailing null passed to the task's constructor is its continuation
                    // argument; the launch starts it right away with the default start mode.
                    DownloadsDatabase database = DownloadsDatabase.cache.getInstance(activity);
                    FavoriteToggle task = new FavoriteToggle(activity, database, track, null);
                    BuildersKt.launch(activity.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                }
                return;
            }
            case 14: {
                SearchResult track = PlaybackManager.getCurrentTrack();
                // Same guard and launch as the favourite case above.
                if (track != null) {
                    DownloadsDatabase database = DownloadsDatabase.cache.getInstance(activity);
                    AddToPlaylistDialog task = new AddToPlaylistDialog(activity, database, track, null);
                    BuildersKt.launch(activity.activityScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                }
                return;
            }
            case 15: {
                // Context, sheet and colours are set on the builder before any of its helpers
                // build views.
                PracticeDialogBuilder builder = new PracticeDialogBuilder();
                builder.context = activity;
                BottomSheetDialog sheet = new BottomSheetDialog(activity);
                builder.dialog = sheet;
                builder.accentColor = activity.getColor(R.color.accent);
                builder.textColor = activity.getColor(R.color.text_primary);
                builder.subtextColor = activity.getColor(R.color.text_secondary);
                // sliderMax is roundToInt(20.0), which is 20, so the speed slider has positions 0
                // to 20: progress 10 gives 0.5 + 10 × 0.05 = 1.0, and 20 gives 1.5.
                builder.sliderMax = MathKt.roundToInt(20.0F);

                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setBackgroundColor(layout.getContext().getColor(R.color.bg_card));
                // Padding is 20 dp left and right, 16 dp on top and 24 dp below, each converted by
                // builder.dp.
                layout.setPadding(builder.dp(20), builder.dp(16), builder.dp(20), builder.dp(24));

                TextView title = new TextView(activity);
                title.setText("\ud83c\udf9a  Modo pr\u00e1ctica");
                title.setTextSize(18.0F);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextColor(builder.textColor);
                layout.addView(title);

                layout.addView(builder.label("Tono"));
                builder.tvTono = builder.newValueView();
                MaterialButton pitchDown = builder.button("\u2212 \u00bd", new ButtonAction(3));
                // pitchView is the same view as builder.tvTono, given width 0 and weight 1 so it
                // fills the space between the two pitch buttons.
                View pitchView = builder.tvTono;
                pitchView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                // ButtonAction 3 is the "− ½" button and ButtonAction 4 the "+ ½" button, on
                // either side of the pitch value.
                layout.addView(builder.row(pitchDown, pitchView, builder.button("+ \u00bd", new ButtonAction(4))));

                layout.addView(builder.label("Velocidad"));
                TextView speedView = builder.newValueView();
                builder.tvVelocidad = speedView;
                // Unlike the pitch value, the speed value sits on its own line above the slider
                // rather than inside a row.
                layout.addView(speedView);
                Context context = layout.getContext();
                SeekBar seekBar = new SeekBar(context);
                // The slider has sliderMax steps; SeekListener's builder mode turns each step into
                // 0.05 of speed above 0.5.
                seekBar.setMax(builder.sliderMax);
                int accentColor = builder.accentColor;
                seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
                seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
                // Building SeekListener with the builder gives it its speed mode.
                seekBar.setOnSeekBarChangeListener(new SeekListener(builder));
                builder.seekBar = seekBar;
                layout.addView(seekBar);

                // String.format uses the default locale, so 0.5 shows as "0.50×" or "0,50×"
                // depending on the device.
                Iterable speeds = CollectionsKt.listOf(new Float[]{0.5F, 0.75F, 1.0F, 1.25F});
                // One button per preset speed, each with a SpeedOption holding that speed; all
                // four share a single row, in list order.
                ArrayList<MaterialButton> speedButtons = new ArrayList<>();
                Iterator iterator = speeds.iterator();
                while (iterator.hasNext()) {
                    float speed = ((Number) iterator.next()).floatValue();
                    speedButtons.add(builder.button(String.format("%.2f\u00d7", speed), new SpeedOption(speed)));
                }
                MaterialButton[] buttons = speedButtons.toArray(new MaterialButton[0]);
                // The row receives a copy of the button array as its arguments.
                layout.addView(builder.row(Arrays.copyOf(buttons, buttons.length)));

                layout.addView(builder.label("Repetir un tramo (A-B)"));
                TextView repeatView = builder.newValueView();
                builder.tvRepeat = repeatView;
                layout.addView(repeatView);
                // Mark A and Remove use ButtonAction modes 5 and 6, while Mark B uses MarkBAction
                // with the layout and mode 3.
                layout.addView(builder.row(builder.button("Marcar A", new ButtonAction(5)),
                        builder.button("Marcar B", new MarkBAction(layout, 3)),
                        builder.button("Quitar", new ButtonAction(6))));

                layout.addView(builder.label("Pistas"));
                // The two stem buttons differ only in StemOption's mode: 0 for the four-part
                // split, 1 for the six-part split.
                layout.addView(builder.button("Separar voz, bater\u00eda, bajo e instrumentos", new StemOption(builder, 0)));
                layout.addView(builder.button("Separar en 6 (tambi\u00e9n guitarra y piano)", new StemOption(builder, 1)));

                LinearLayout.LayoutParams params = null;
                // The top margin is set only when the button already has LinearLayout params;
                // otherwise they are left unchanged.
                View resetButton = builder.button("Restablecer todo", new ButtonAction(2));
                // These are whatever layout params builder.button put on the reset button.
                ViewGroup.LayoutParams layoutParams = resetButton.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    params = (LinearLayout.LayoutParams) layoutParams;
                }
                if (params != null) {
                    params.topMargin = builder.dp(16);
                }
                layout.addView(resetButton);

                BottomSheetDialog dialog = builder.dialog;
                // The whole vertical layout becomes the sheet's single content view.
                dialog.setContentView(layout);
                // Encadena el listener anterior y lo restaura al cerrar el diálogo
                Function0 previousListener = PlaybackRate.listener;
                // PlaybackRate.listener must be read before it is replaced, or the wrapper would
                // delegate to itself.
                PlaybackRate.listener = new DelegatingAction(previousListener, 2, builder);
                // The dismiss handler is given the listener that was in place before the sheet
                // opened, not the wrapper set just above.
                dialog.setOnDismissListener(new DismissListener(previousListener, 1));
                // Fills the value views before the sheet is shown.
                builder.refresh();
                // The sheet is shown only after the wrapper listener, the dismiss handler and the
                // filled value views are in place.
                dialog.show();
                return;
            }
            case 16: {
                // The flag is flipped before the relayout, so updateLayoutForState sees the new
                // playlist state.
                activity.playlistVisible = !activity.playlistVisible;
                activity.updateLayoutForState();
                int activeColor = activity.getColor(R.color.accent);
                int inactiveColor = activity.getColor(R.color.text_primary);
                // The icon tint follows playlistVisible: the accent colour when the playlist is
                // shown, the other colour when it is hidden.
                int tint = !activity.playlistVisible ? inactiveColor : activeColor;
                // The tint goes on the view bound as visualizerToggle.
                activity.binding.visualizerToggle.setColorFilter(tint);
                return;
            }
            default: {
                SearchResult track = PlaybackManager.getCurrentTrack();
                String url;
                String fileUrl;
                // Los archivos locales se reproducen en su resolución original
                if ((track == null || (url = track.url) == null || !url.startsWith("/"))
                        && (track == null || (fileUrl = track.url) == null || !fileUrl.startsWith("file://"))) {
                    // labels and values pair by position, so keep both arrays the same length and
                    // order.
                    String[] labels = {"Autom\u00e1tica (Calidad adaptable)", "1080p \u2022 Full HD",
                            "720p \u2022 Alta definici\u00f3n (HD)",
                            "480p \u2022 Definici\u00f3n est\u00e1ndar (SD)", "360p \u2022 Ahorro de datos",
                            "240p \u2022 Modo ligero"};
                    String[] values = {"Auto", "1080p", "720p", "480p", "360p", "240p"};
                    MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(activity).setTitle("Calidad de Reproducci\u00f3n");
                    // DialogClickListener gets the values array with mode 1 and the activity, so a
                    // tap on the third label, "720p • …", pairs with "720p".
                    alertBuilder.setItems(labels, new DialogClickListener(values, 1, activity));
                    // The close button has no handler, so it only dismisses the dialog.
                    alertBuilder.setNegativeButton("Cerrar", null);
                    alertBuilder.show();
                    return;
                }
                Toast.makeText(activity, "El archivo descargado se reproduce en su resoluci\u00f3n original", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
