/*
 * Turns each controls-channel call into a small task bound to the shared MelodyControls, so the
 * call's work runs inside replyWithResult; updateMetadata is wrapped in a lambda and the other
 * methods pass their task directly.
 */
package handlers

import app.mediacontrol.ControlTask
import app.mediacontrol.MelodyControls
import app.mediacontrol.PlaybackUpdateTask
import app.mediacontrol.QueryTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// kind 10 answers the umi.melody_controls methods for a MelodyControls target; each reply goes
// through replyWithResult, so a failing call answers NATIVE_ERROR.
class ChannelCallHandler(
        private val kind: Int,
        private val target: Any,
) : MethodChannel.MethodCallHandler {
  @Suppress("UNCHECKED_CAST")
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // The cast happens before the method is matched, so a target that isn't MelodyControls throws
    // out of onMethodCall even for an unknown method.
    val controls = target as MelodyControls
    // Codes passed on: ControlTask 0 stops the service, 1 requests focus, 2 forces that request, 3
    // abandons focus; QueryTask 0 answers isServiceRunning.
    when (call.method) {
      "updateMetadata" -> MelodyControls.replyWithResult(result) {
        // The strict cast runs inside the lambda, so a non-map argument throws where
        // replyWithResult catches it; updatePlaybackState instead reads a missing or non-map
        // argument as an empty map.
        PlaybackUpdateTask(controls, call.arguments as Map<String, Any?>, 0).invoke()
      }
      "updatePlaybackState" -> MelodyControls.replyWithResult(
              result,
              PlaybackUpdateTask(controls, call.arguments as? Map<String, Any?> ?: emptyMap(), 1),
      )
      "stopService" -> MelodyControls.replyWithResult(result, ControlTask(controls, 0))
      "requestAudioFocus" -> MelodyControls.replyWithResult(
              result,
              ControlTask(controls, if (call.argument<Boolean>("force") == true) 2 else 1),
      )
      "abandonAudioFocus" -> MelodyControls.replyWithResult(result, ControlTask(controls, 3))
      "isServiceRunning" -> MelodyControls.replyWithResult(result, QueryTask(0))
      else -> result.notImplemented()
    }
  }
}
