/*
 * A long-click listener that uses kind to choose among three unrelated actions, casting owner and
 * payload differently for each. Kind 0 logs out, pauses playback and asks a MainActivity host to
 * redirect to authentication. Kind 1 asks for confirmation before deleting a named list. Any other
 * kind shows the options menu for a SeparatedSong. Every branch returns true, so the long click is
 * always consumed.
 */
package app.ui.fragments;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lorvevik.app.ui.activities.MainActivity;

import app.account.AccountRepository;
import app.playback.PlaybackManager;
import app.playback.DialogClickListener;
import app.recording.SeparatedSong;

import java.util.Arrays;

public final class ItemLongClickListener implements View.OnLongClickListener {
    /**
     * A Context for kind 0, and a LibraryFragment for every other kind.
     */
    public final Object owner;
    /**
     * A DownloadsFragment for kind 0, the list name String for kind 1, and a SeparatedSong
     * otherwise.
     */
    public final Object payload;
    public final int kind;

    public ItemLongClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                AccountRepository.logout((Context) obj2);
                PlaybackManager.pause();
                FragmentActivity activity = ((DownloadsFragment) obj).getActivity();
                // Only a MainActivity host is redirected. With any other host the user is still
                // logged out and playback is paused, but the screen stays put.
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    mainActivity.redirectToAuth(null);
                }
                return true;
            case 1:
                LibraryFragment libraryFragment = (LibraryFragment) obj2;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(libraryFragment.requireContext());
                String str = (String) obj;
                // The confirmation dialog passes the list name to DialogClickListener kind 3. Its
                // message says only the list is removed and the songs themselves stay.
                dialogBuilder.setTitle("¿Borrar la lista «" + str + "»?").setMessage("Solo se borra la lista; las canciones siguen en Mis pistas.").setPositiveButton("Borrar", new DialogClickListener(libraryFragment, 3, str)).setNegativeButton("Cancelar", null).show();
                return true;
            default:
                LibraryFragment libraryFragment2 = (LibraryFragment) obj2;
                AlertDialog.Builder titledBuilder = new AlertDialog.Builder(libraryFragment2.requireContext()).setTitle(((SeparatedSong) obj).title);
                String[] strArr = {"Abrir mezclador", "Cambiar nombre", "Agregar a una lista…", "Borrar del teléfono"};
                // While a list filter is active, a fifth option is added. Arrays.copyOf pads the
                // array to length 5 with null, and the next line fills index 4 with the
                // remove-from-list label.
                String currentFilter = libraryFragment2.currentFilter;
                if (currentFilter != null) {
                    strArr = (String[]) Arrays.copyOf(strArr, 5);
                    strArr[4] = "Quitar de «" + currentFilter + "»";
                }
                titledBuilder.setItems((CharSequence[]) strArr, new DialogClickListener(libraryFragment2, 2, (SeparatedSong) obj)).show();
                return true;
        }
    }
}
