package com.lorvevik.app.ui.activities

import android.content.Intent
import app.playback.handleIntentAction

/** Runs the test_action of a debuggable build's intent (handleIntentAction). */
object TestActionRunner {
    suspend fun run(activity: MainActivity, action: String, intent: Intent) {
        handleIntentAction(action, intent, activity)
    }
}
