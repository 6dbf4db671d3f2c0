/*
 * Click listener with three behaviours, chosen by the constructor that built it. Mode 0 toggles a
 * track's solo in the mixer and refreshes every row, mode 1 applies and stores an equalizer
 * preset, and mode 2 reports a result for deletion through the adapter's callback. The target and
 * data fields are cast per mode in onClick.
 */
package app.recording;

import android.media.audiofx.Equalizer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.PlayerActivity;

import app.model.SearchResult;
import app.downloads.MediaListAdapter;
import app.ui.fragments.PlayResultsCallback;
import audio.AudioEqualizerManager;

public final class ViewActionListener implements View.OnClickListener {
    /**
     * Holds a SeparadorActivity in mode 0, the preset name String in mode 1 and a SearchResult in
     * mode 2, while index is the track, the preset or the list position.
     */
    public final java.lang.Object data;
    public final int index;
    public final int mode;
    public final java.lang.Object target;

    public ViewActionListener(MultiTrackPlayer multiTrackPlayer, int i, SeparadorActivity separadorActivity) {
        this.mode = 0;
        this.target = multiTrackPlayer;
        this.index = i;
        this.data = separadorActivity;
    }

    public ViewActionListener(MediaListAdapter mediaListAdapter, SearchResult searchResult, int i) {
        this.mode = 2;
        this.target = mediaListAdapter;
        this.data = searchResult;
        this.index = i;
    }

    public ViewActionListener(int i, PlayerActivity playerActivity, String str) {
        this.mode = 1;
        this.index = i;
        this.target = playerActivity;
        this.data = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        java.lang.Object obj = this.data;
        int i = this.index;
        java.lang.Object obj2 = this.target;
        switch (this.mode) {
            case 0:
                MultiTrackPlayer multiTrackPlayer = (MultiTrackPlayer) obj2;
                // tapping the soloed track again clears the solo
                Integer num = multiTrackPlayer.soloTrack;
                // With no solo, tapping track 2 solos it, tapping 2 again clears the solo, and
                // tapping 1 while 2 is soloed moves the solo to 1. The player's volumes are
                // updated first, and then each row in the panel reruns its refresh.
                multiTrackPlayer.soloTrack = (num == null || num.intValue() != i) ? Integer.valueOf(i) : null;
                multiTrackPlayer.applyVolumes();
                SeparadorActivity separadorActivity = (SeparadorActivity) obj;
                ViewGroup viewGroup = separadorActivity.mixerPanel;
                int childCount = viewGroup.getChildCount();
                for (int i2 = 0; i2 < childCount; i2++) {
                    // each mixer row keeps its refresh action as the view tag
                    ViewGroup viewGroup2 = separadorActivity.mixerPanel;
                    java.lang.Object tag = viewGroup2.getChildAt(i2).getTag();
                    Runnable runnable = tag instanceof Runnable ? (Runnable) tag : null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                break;
            case 1:
                // The index is narrowed to short, the type that Equalizer.usePreset takes.
                short s = (short) i;
                PlayerActivity playerActivity = (PlayerActivity) obj2;
                try {
                    // With no equalizer instance the preset is still saved to preferences. If
                    // usePreset throws, the save is skipped and the error is logged.
                    Equalizer equalizer = AudioEqualizerManager.equalizer;
                    if (equalizer != null) {
                        equalizer.usePreset(s);
                    }
                    playerActivity.getSharedPreferences("lorvevik_equalizer_prefs", 0).edit().putInt("preset_index", s).apply();
                } catch (Exception e) {
                    Log.e("AudioEqualizerManager", "Error using preset " + ((int) s), e);
                }
                // The toast and the band rebuild run whether or not the preset was applied.
                Toast.makeText(playerActivity, "Modo: " + ((String) obj), Toast.LENGTH_SHORT).show();
                playerActivity.buildEqualizerBands();
                break;
            default:
                ((PlayResultsCallback) ((MediaListAdapter) obj2).onDelete).invoke((SearchResult) obj, Integer.valueOf(i));
                break;
        }
    }
}
