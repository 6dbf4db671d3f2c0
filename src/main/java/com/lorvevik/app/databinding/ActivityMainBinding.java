/*
 * Binds the main screen's layout. inflate creates it without a parent, and bind finds the bottom
 * navigation, the section container and the included mini-player bar by id. bind then passes the
 * bar's view on to PlayerBarBinding.bind. The lookups run in a fixed order, and the first view
 * that is missing stops the chain.
 */
package com.lorvevik.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lorvevik.app.R;

/** Vistas de activity_main.xml: contenedor de secciones, mini-barra y navegación inferior. */
public final class ActivityMainBinding {
    public final LinearLayout root;
    public final BottomNavigationView bottomNav;
    public final FrameLayout modoInline;
    public final PlayerBarBinding playerBar;

    public ActivityMainBinding(LinearLayout root, BottomNavigationView bottomNav, FrameLayout modoInline,
            PlayerBarBinding playerBar) {
        this.root = root;
        this.bottomNav = bottomNav;
        this.modoInline = modoInline;
        this.playerBar = playerBar;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // A null parent with attach set to false leaves the returned root outside any view
        // hierarchy until the caller adds it.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    /** Enlaza el layout ya inflado; falta una vista -> NullPointerException con su nombre. */
    public static ActivityMainBinding bind(View rootView) {
        // id is reassigned before each lookup, so a failed check leaves it on the missing view and
        // the exception names that view; for example, with bottomNav present but modo_inline
        // absent, the message names modo_inline.
        int id = R.id.bottomNav;
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
        if (bottomNav != null) {
            id = R.id.modo_inline;
            FrameLayout modoInline = ViewBindings.findChildViewById(rootView, id);
            if (modoInline != null) {
                id = R.id.playerBar;
                View playerBar = ViewBindings.findChildViewById(rootView, id);
                if (playerBar != null) {
                    // The cast requires the layout's root to be a LinearLayout, and
                    // PlayerBarBinding.bind can throw on its own when the bar lacks one of its
                    // views.
                    return new ActivityMainBinding((LinearLayout) rootView, bottomNav, modoInline,
                            PlayerBarBinding.bind(playerBar));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
