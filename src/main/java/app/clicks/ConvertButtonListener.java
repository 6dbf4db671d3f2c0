package app.clicks;

import android.view.View;
import android.widget.Toast;

import app.ui.fragments.ConversionFragment;
import db.downloads.DownloadEntity;

/**
 * The "Convertir a MP3" button of the conversion tab (kind 5): converts the file chosen last, or
 * the first ready file when none was chosen yet.
 */
public final class ConvertButtonListener implements View.OnClickListener {
    public final int kind;
    public final ConversionFragment fragment;

    public ConvertButtonListener(ConversionFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ConversionFragment conversionFragment = this.fragment;
        DownloadEntity entity = conversionFragment.entity;
        if (entity == null && !conversionFragment.items.isEmpty()) {
            entity = (DownloadEntity) conversionFragment.items.get(0);
        }
        if (entity == null) {
            Toast.makeText(view.getContext(), "Descarga un audio primero", Toast.LENGTH_SHORT).show();
            return;
        }
        conversionFragment.convertEntity(entity);
    }
}
