package com.lorvevik.app;

import android.app.Application;

/**
 * Application subclass with no overrides, so platform defaults apply.
 */
public final class MusicApp extends Application {
}
