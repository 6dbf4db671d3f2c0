/*
 * Handles the two stem-screen buttons: kind 0 asks for confirmation before permanently deleting a
 * separated song, and kind 1 starts splitting its vocals. The two constructors differ only in
 * parameter order, and that order is what selects the kind. The delete confirmation hands the
 * button, the activity and the song id to a kind 0 DialogClickHandler, which runs the delete.
 */
package app.recording;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

import androidx.appcompat.app.AlertDialog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class StemButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final MaterialButton button;
    public final SeparadorActivity context;
    public final String songId;

    /**
     * Putting the button first selects kind 1, the voice split.
     */
    public StemButtonClickListener(MaterialButton materialButton, SeparadorActivity separadorActivity, String songId) {
        this.kind = 1;
        this.button = materialButton;
        this.context = separadorActivity;
        this.songId = songId;
    }

    /**
     * Putting the activity first selects kind 0, the delete confirmation.
     */
    public StemButtonClickListener(SeparadorActivity separadorActivity, MaterialButton materialButton, String songId) {
        this.kind = 0;
        this.context = separadorActivity;
        this.button = materialButton;
        this.songId = songId;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                MaterialButton materialButton = this.button;
                SeparadorActivity separadorActivity = this.context;
                // DialogClickHandler takes target, owner and payload in that order, so the handler
                // gets the button as target, the activity as owner and the song id as payload.
                new AlertDialog.Builder(separadorActivity).setTitle("¿Borrar «" + separadorActivity.songTitle + "» para siempre?").setMessage("Se borra del teléfono y del servidor: pistas, acordes, letra, voces y tus tomas. No se puede deshacer. La canción descargada (el MP3) no se toca; podrás separarla otra vez.").setPositiveButton("Borrar para siempre", new DialogClickHandler(materialButton, separadorActivity, this.songId, 0)).setNegativeButton("Cancelar", null).show();
                break;
            default:
                // The tapped view is disabled and the button relabelled before the task is
                // launched, so the split cannot be started twice. The task receives both the
                // button and the view.
                v.setEnabled(false);
                MaterialButton materialButton2 = this.button;
                materialButton2.setText("Dividiendo voces…");
                SeparadorActivity separadorActivity2 = this.context;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(separadorActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> SplitVoicesTaskKt.splitVoicesTask(materialButton2, separadorActivity2, this.songId, v, c));
                break;
        }
    }
}
