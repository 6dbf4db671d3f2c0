package com.lorvevik.app.ui.activities

import android.view.View
import app.playback.ScaleTouchListener

/** The press feedback of the mini player's buttons: ScaleTouchListener's variant 0. */
class ScaleAnimator : View.OnTouchListener by ScaleTouchListener(0)
