package com.lorvevik.app;

import android.app.Application;

import androidx.work.Configuration;

/**
 * Application subclass. WorkManager starts on demand from here (the first getInstance call), with
 * its default configuration, because no startup provider initialises it in this build.
 */
public final class MusicApp extends Application implements Configuration.Provider {
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
