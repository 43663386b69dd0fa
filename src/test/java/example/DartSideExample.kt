/*
 * Unlike the tests it launches MainActivity directly, without launchApp, and asserts nothing: each
 * send prints the call and its reply, then report plays the system's part and prints what
 * followed. The calls run in an order Dart might use: focus, track, pause, query, a noisy
 * broadcast, stop, abandon, an unknown method, then the widget and photo channels.
 */
package example

import android.app.Notification
import android.content.Intent
import com.talvazo.melody.MainActivity
import com.talvazo.melody.MelodyPlaybackService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

// Starts the app and plays its Dart side: each channel call once, with its reply, the calls that
// come back to Dart and the notification shown. Run it with the README's start command.
@RunWith(RobolectricTestRunner::class)
class DartSideExample {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val dart = activity.flutterEngine.dartExecutor
    var shown: Notification? = null
    fun report() {
      // A start the app asked for is carried out by building and starting the service from the
      // recorded intent.
      shadowOf(activity.application).nextStartedService?.let { started ->
        Robolectric.buildService(MelodyPlaybackService::class.java, started).create().startCommand(0, 1)
      }
      // Runs work posted to the paused main looper, such as broadcast delivery, before anything is
      // read.
      ShadowLooper.idleMainLooper()
      val n = MelodyPlaybackService.instance?.let { shadowOf(it).lastForegroundNotification }
      // Compared by identity, so a notification is printed only when the service has posted a new
      // one since the last report.
      if (n != null && n !== shown) {
        val actions = n.actions.joinToString { it.title }
        println("  notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${n.extras.getCharSequence(Notification.EXTRA_TEXT)} [$actions]")
      }
      shown = n
      dart.invoked.forEach { println("  to Dart: $it") }
      // Cleared so the next report prints only calls made since.
      dart.invoked.clear()
    }
    fun send(channel: String, method: String, arguments: Any?) {
      println("$channel $method($arguments) -> ${dart.call(channel, method, arguments)}")
      report()
    }
    send("umi.melody_controls", "requestAudioFocus", null)
    send("umi.melody_controls", "updateMetadata", mapOf("title" to "Blue Hour", "artist" to "Ana Lind", "album" to "Dusk", "durationMs" to 215000))
    send("umi.melody_controls", "updatePlaybackState", mapOf("state" to "paused", "positionMs" to 42000))
    send("umi.melody_controls", "isServiceRunning", null)
    println("broadcast android.media.AUDIO_BECOMING_NOISY")
    activity.sendBroadcast(Intent("android.media.AUDIO_BECOMING_NOISY"))
    report()
    send("umi.melody_controls", "stopService", null)
    send("umi.melody_controls", "abandonAudioFocus", null)
    // seek is not handled, so its reply is the notImplemented one.
    send("umi.melody_controls", "seek", null)
    send("umi.melody_widget", "writeSnapshot", mapOf("title" to "Blue Hour", "playing" to false))
    send("umi.melody_photo", "savePng", mapOf("bytes" to byteArrayOf(-119, 80, 78, 71), "fileName" to "cover.png"))
  }
}
