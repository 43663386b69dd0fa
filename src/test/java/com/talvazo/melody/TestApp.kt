/*
 * The statics are cleared before the activity is built, so the controls created during setup start
 * from empty playback and focus state in every test.
 */
package com.talvazo.melody

import app.mediacontrol.MelodyControls
import org.robolectric.Robolectric

// Clears the app's static state, which outlives each test's application in Robolectric's sandbox,
// and launches MainActivity.
fun launchApp(): MainActivity {
  MelodyPlaybackService.instance = null
  MelodyPlaybackService.title = ""
  MelodyPlaybackService.playing = false
  MelodyControls.noisyReceiver = null
  MelodyControls.audioManager = null
  MelodyControls.focusListener = null
  MelodyControls.focusRequest = null
  MelodyControls.hasAudioFocus = false
  return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}
