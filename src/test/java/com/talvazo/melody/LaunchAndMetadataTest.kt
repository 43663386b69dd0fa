/*
 * Checks what launch and the first track must produce: every channel answering, and updateMetadata
 * starting the playback service whose notification and session show the track. The service is
 * built from the start intent the app recorded, as the system would, and its session is read by
 * reflection.
 */
package com.talvazo.melody

import android.app.Notification
import android.media.MediaMetadata
import android.support.v4.media.session.MediaSessionCompat
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LaunchAndMetadataTest {
  private val activity = launchApp()
  private val dart: BinaryMessenger = activity.flutterEngine.dartExecutor

  @Test
  fun launchJoinsTheThreeChannels() {
    assertEquals(false, dart.call("umi.melody_controls", "isServiceRunning", null).value)
    // Bad arguments rather than unknown methods are sent, so a false answer shows each channel has
    // a handler that knows the method.
    assertEquals(false, dart.call("umi.melody_widget", "writeSnapshot", "not a map").value)
    assertEquals(false, dart.call("umi.melody_photo", "savePng", emptyMap<String, Any>()).value)
  }

  @Test
  fun updateMetadataShowsTheTrackInTheNotificationAndSession() {
    val args = mapOf("title" to "Song", "artist" to "Singer", "album" to "Album", "durationMs" to 180000)
    // updateMetadata answers null once it has asked for the service to start.
    assertEquals(null, dart.call("umi.melody_controls", "updateMetadata", args).value)

    val started = shadowOf(activity.application).nextStartedService
    assertEquals(MelodyPlaybackService::class.java.name, started.component!!.className)
    val service = Robolectric.buildService(MelodyPlaybackService::class.java, started).create().startCommand(0, 1).get()

    val notification = shadowOf(service).lastForegroundNotification
    assertEquals("Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE))
    assertEquals("Singer", notification.extras.getCharSequence(Notification.EXTRA_TEXT))
    // A fresh track shows as playing, so the middle action is Pause.
    assertEquals(listOf("Previous", "Pause", "Next"), notification.actions.map { it.title })
    // The notification is ongoing, so it can't be swiped away while the service runs.
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

    // The session's last metadata, in the framework form that it was handed.
    val metadata = ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").impl.metadata.frameworkMetadata
    assertEquals("Album", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM))
    assertEquals(180000L, metadata.getLong(MediaMetadata.METADATA_KEY_DURATION))
    assertEquals(true, dart.call("umi.melody_controls", "isServiceRunning", null).value)
    // Posting metadata must not send Dart an audio interruption.
    assertFalse(dart.invoked.any { it.method == "onNativeAudioInterruption" })
  }
}
