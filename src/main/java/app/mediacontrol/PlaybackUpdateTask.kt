/*
 * Applies a playback update from Dart to the playback service's static fields, then starts, stops
 * or refreshes its notification. Kind 0 stores new track metadata, and other kinds apply a state
 * string and a position. A missing or mistyped argument falls back to an empty string, zero or
 * "stopped".
 */
package app.mediacontrol

import com.talvazo.melody.MelodyPlaybackService

// kind 0 applies new track metadata, any other kind applies a playback state change.
class PlaybackUpdateTask(
        private val plugin: MelodyControls,
        private val args: Map<String, Any?>,
        private val kind: Int,
) : () -> Any? {
  override fun invoke(): Any? {
    val context = plugin.context
    return when (kind) {
      0 -> {
                val title = args["title"] as? String ?: ""
                val artist = args["artist"] as? String ?: ""
                val album = args["album"] as? String ?: ""
                val durationMs = (args["durationMs"] as? Number)?.toLong() ?: 0L
                MelodyPlaybackService.title = title
                MelodyPlaybackService.artist = artist
                MelodyPlaybackService.album = album
                MelodyPlaybackService.duration = durationMs
                // A new track counts as playing from position zero before any state update
                // arrives.
                MelodyPlaybackService.playing = true
                MelodyPlaybackService.position = 0L
                PlatformUtils.startPlaybackService(context)
                MelodyPlaybackService.instance?.scheduleNotificationUpdate(
                        force = false
                )
                Unit
              }
      else -> {
                val playbackState = args["state"] as? String ?: "stopped"
                val positionMs = (args["positionMs"] as? Number)?.toLong() ?: 0L
                if (playbackState == "stopped") {
                  PlatformUtils.stopPlaybackService(context)
                } else {
                  // Any state other than "playing", for example "paused", sets playing to false
                  // and leaves the service running.
                  MelodyPlaybackService.playing = playbackState == "playing"
                  MelodyPlaybackService.position = positionMs
                  // The service is started again only when playing with no live instance and a
                  // known title, so a play update that comes before any metadata does not start
                  // it.
                  if (MelodyPlaybackService.playing &&
                                  MelodyPlaybackService.instance == null &&
                                  MelodyPlaybackService.title.isNotEmpty()
                  ) {
                    PlatformUtils.startPlaybackService(context)
                  }
                  MelodyPlaybackService.instance?.scheduleNotificationUpdate(
                          force = false
                  )
                }
                Unit
              }
    }
  }
}
