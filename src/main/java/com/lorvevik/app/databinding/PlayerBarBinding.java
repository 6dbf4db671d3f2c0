/*
 * Binds the mini player bar. ActivityMainBinding.bind hands the included bar's view to bind, which
 * finds its seven child views by id in a fixed order. bind then builds the binding, or throws
 * naming the first view that is missing. The constructor only stores references, and nothing here
 * sets listeners or content.
 */
package com.lorvevik.app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lorvevik.app.R;

/** Vistas de player_bar.xml, la mini-barra del reproductor incluida en activity_main.xml. */
public final class PlayerBarBinding {
    /**
     * The bar itself; bind casts the view it is given to LinearLayout, so the included layout's
     * root must be one or a ClassCastException follows.
     */
    public final LinearLayout root;
    public final ImageButton btnNext;
    public final ImageButton btnPlayPause;
    public final ImageButton btnPrev;
    public final ImageView coverView;
    public final ProgressBar progressBar;
    /**
     * Here titleView is a TextView, while ActivityPlayerBinding's field of the same name is a
     * LinearLayout; the two are not interchangeable.
     */
    public final TextView titleView;
    public final TextView artistView;

    public PlayerBarBinding(LinearLayout root, ImageButton btnNext, ImageButton btnPlayPause, ImageButton btnPrev,
            ImageView coverView, ProgressBar progressBar, TextView titleView, TextView artistView) {
        this.root = root;
        this.btnNext = btnNext;
        this.btnPlayPause = btnPlayPause;
        this.btnPrev = btnPrev;
        this.coverView = coverView;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.artistView = artistView;
    }

    /** Enlaza la barra ya inflada; falta una vista -> NullPointerException con su nombre. */
    public static PlayerBarBinding bind(View rootView) {
        // id follows the view being looked up, and a failed check leaves it on that view so the
        // exception can name it. For example, if every view but artistView exists, the chain
        // reaches the innermost check, fails there and the message names artistView.
        int id = R.id.btnNext;
        ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
        if (btnNext != null) {
            id = R.id.btnPlayPause;
            ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause != null) {
                id = R.id.btnPrev;
                ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
                if (btnPrev != null) {
                    id = R.id.coverView;
                    ImageView coverView = ViewBindings.findChildViewById(rootView, id);
                    if (coverView != null) {
                        id = R.id.progressBar;
                        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                        if (progressBar != null) {
                            id = R.id.titleView;
                            TextView titleView = ViewBindings.findChildViewById(rootView, id);
                            if (titleView != null) {
                                id = R.id.artistView;
                                TextView artistView = ViewBindings.findChildViewById(rootView, id);
                                if (artistView != null) {
                                    // Reached only when all seven lookups returned a view.
                                    return new PlayerBarBinding((LinearLayout) rootView, btnNext, btnPlayPause, btnPrev,
                                            coverView, progressBar, titleView, artistView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to this one throw, which names the view by its resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
