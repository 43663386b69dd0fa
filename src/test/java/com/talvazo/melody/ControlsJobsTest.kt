/*
 * Drives MelodyControls only through the umi.melody_controls channel, then checks what Android
 * sees: the foreground notification, the media session's state, audio focus and the calls that
 * reached Dart. Where the system would act, the tests act for it, building the service from the
 * recorded start intent and entering the session callback by reflection. The main looper is
 * paused, so timed rendering is checked by advancing its clock in exact steps. Each instance
 * launches through launchApp, so static playback and focus state starts empty.
 */
package com.talvazo.melody

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.session.PlaybackState
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import app.mediacontrol.MelodyControls
import io.flutter.plugin.common.BinaryMessenger
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ControlsJobsTest {
  private val activity = launchApp()
  private val dart = activity.flutterEngine.dartExecutor
  private val app = shadowOf(activity.application)

  private fun controls(method: String, args: Any? = null) = dart.call("umi.melody_controls", method, args)

  /**
   * idleFor moves the paused looper's clock as well as running due work, which the 300 ms render
   * delay needs.
   */
  private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  // Sends a track and does the system's part: creates and starts the service that was asked for.
  private fun play(): MelodyPlaybackService {
    controls("updateMetadata", mapOf("title" to "Song", "artist" to "Singer"))
    // The channel only asks for the start; the service is built from the recorded intent and given
    // flags 0 and start id 1.
    return Robolectric.buildService(MelodyPlaybackService::class.java, app.nextStartedService)
            .create().startCommand(0, 1).get()
  }

  /**
   * Reads the private mediaSession field; its impl holds the last playback state and metadata the
   * service set.
   */
  private fun impl(service: MelodyPlaybackService) =
          ReflectionHelpers.getField<MediaSessionCompat>(service, "mediaSession").impl

  @Test
  fun playbackStateRendersAtOnceOnAFlipElseAfter300ms() {
    val service = play()
    // Playing turns to paused, so the session and the notification update at once, and the middle
    // action now offers Play.
    controls("updatePlaybackState", mapOf("state" to "paused", "positionMs" to 5000))
    assertEquals(PlaybackState.STATE_PAUSED, impl(service).playbackState.state)
    assertEquals("Play", shadowOf(service).lastForegroundNotification.actions[1].title)

    controls("updatePlaybackState", mapOf("state" to "paused", "positionMs" to 6000))
    // Same state with a new position: the render waits 300 ms, so at 299 ms the session still
    // shows 5000 and only at 300 ms shows 6000.
    idle(299)
    assertEquals(5000L, impl(service).playbackState.position)
    idle(1)
    assertEquals(6000L, impl(service).playbackState.position)
    // A later update is delayed again, not dropped.
    controls("updatePlaybackState", mapOf("state" to "paused", "positionMs" to 7000))
    idle(300)
    assertEquals(7000L, impl(service).playbackState.position)

    // Stopping is immediate: isServiceRunning already answers false on the next call.
    controls("updatePlaybackState", mapOf("state" to "stopped"))
    assertEquals(false, controls("isServiceRunning").value)
    // Playing again restarts the service only when a title is known.
    MelodyPlaybackService.title = ""
    controls("updatePlaybackState", mapOf("state" to "playing"))
    assertNull(app.nextStartedService)
    MelodyPlaybackService.title = "Song"
    controls("updatePlaybackState", mapOf("state" to "playing"))
    assertEquals(MelodyPlaybackService::class.java.name, app.nextStartedService.component!!.className)
  }

  @Test
  fun stopServiceClearsStateAndRemovesTheNotification() {
    val service = play()
    assertNull(controls("stopService").value)
    assertEquals(false, MelodyPlaybackService.playing)
    assertNull(MelodyPlaybackService.instance)
    assertTrue(shadowOf(service).isStoppedBySelf)
    assertEquals(0, shadowOf(activity.getSystemService(NotificationManager::class.java)).size())
  }

  @Test
  fun audioFocusIsReusedUnlessForcedAndItsChangesReachDart() {
    val audio = shadowOf(activity.getSystemService(AudioManager::class.java))
    // The first request is granted; the failing response set next is not reached, because held
    // focus is reused, until force makes the system be asked again and it refuses.
    assertEquals(true, controls("requestAudioFocus").value)
    audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
    assertEquals(true, controls("requestAudioFocus").value)
    assertEquals(false, controls("requestAudioFocus", mapOf("force" to true)).value)

    // The listener is the one given to the system with the last focus request; its changes reach
    // Dart as booleans.
    val listener = audio.lastAudioFocusRequest.listener
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    assertEquals(listOf(false, true, false, true), dart.invoked.map { it.arguments })

    // Kept before abandoning so it can be compared with the request the audio manager was told to
    // abandon.
    val request = MelodyControls.focusRequest
    assertEquals(true, controls("abandonAudioFocus").value)
    assertEquals(request, audio.lastAbandonedAudioFocusRequest)
  }

  @Test
  fun becomingNoisyReachesDart() {
    // The noisy receiver registered at launch hears this only once the looper runs, and it is the
    // only call that reaches Dart.
    activity.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    idle()
    assertEquals(listOf("onNativeAudioBecomingNoisy"), dart.invoked.map { it.method })
  }

  @Test
  fun notificationActionsReachDartAsRemoteCommands() {
    val service = play()
    // The framework session's callback stub, reached by reflection, and the method through which a
    // media button enters the session.
    val stub = ReflectionHelpers.getField<Any>(impl(service).frameworkSession, "mCbStub")
    val onMediaButton = stub.javaClass.getMethod("onMediaButton", String::class.java, Int::class.java,
            Int::class.java, Intent::class.java, Int::class.java, ResultReceiver::class.java)
    // While playing the actions are Previous, Pause and Next, so the commands must reach Dart in
    // that order.
    for (action in shadowOf(service).lastForegroundNotification.actions) {
      action.actionIntent.send()
      idle()
      val button = app.nextStartedService
      // Each action's PendingIntent starts the service; handing that intent to onStartCommand,
      // here with start id 2, is the system's part.
      service.onStartCommand(button, 0, 2)
      // Robolectric's controller can't reach the session: enter its callback as the system would.
      onMediaButton.invoke(stub, activity.packageName, 0, 0, button, 0, null)
      idle()
    }
    assertEquals(listOf("previous", "pause", "next"),
            dart.invoked.filter { it.method == "onRemoteCommand" }.map { it.arguments })
  }

  @Test
  fun failingAndUnknownCallsAnswerErrors() {
    // A string where a map is expected fails the cast, and the error message starts with the
    // exception's simple name.
    val failed = controls("updateMetadata", "not a map")
    assertEquals("NATIVE_ERROR", failed.errorCode)
    assertTrue(failed.errorMessage.startsWith("ClassCastException: "))
    assertTrue(controls("seek").notImplemented)
    val reply = BinaryMessenger.Reply()
    // An exception with no message still gets a text: its name followed by unknown native error.
    MelodyControls.replyWithResult(reply) { throw NullPointerException() }
    assertEquals("NullPointerException: unknown native error", reply.errorMessage)
  }
}
