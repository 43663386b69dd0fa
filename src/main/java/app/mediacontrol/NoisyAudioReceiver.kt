/*
 * Passes the audio-becoming-noisy broadcast on to Dart through the shared channel, if one is set,
 * and ignores every other intent. A failing call is logged, not thrown.
 */
package app.mediacontrol

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log

class NoisyAudioReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.action != AudioManager.ACTION_AUDIO_BECOMING_NOISY) return
      try {
        MelodyControls.sharedChannel?.invokeMethod("onNativeAudioBecomingNoisy", null)
      } catch (e: Throwable) {
        Log.e("MelodyControls", "Failed to notify audio becoming noisy", e)
      }
    }
  }
