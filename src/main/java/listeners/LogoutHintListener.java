package listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Tap on the "@usuario · Salir" label of the downloads tab (kind 6). Logging out takes a long
 * press, so a tap only says so.
 */
public final class LogoutHintListener implements View.OnClickListener {
    public final Context context;
    public final int kind;

    public LogoutHintListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Toast.makeText(this.context, "Mantén presionado para cerrar sesión", Toast.LENGTH_SHORT).show();
    }
}
