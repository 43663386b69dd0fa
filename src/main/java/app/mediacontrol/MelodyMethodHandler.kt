/*
 * Handles Flutter method-channel calls for the main activity. Kind 0 accepts "writeSnapshot", any
 * other kind accepts "savePng", and both answer notImplemented for other method names. Both report
 * the outcome as a boolean success value rather than an error, so Dart receives false when
 * arguments are missing or the write throws.
 */
package app.mediacontrol

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.talvazo.melody.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONObject
import widget.WidgetSnapshots

// kind 0 handles "writeSnapshot", any other kind handles "savePng".
class MelodyMethodHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : MethodChannel.MethodCallHandler {
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (kind) {
      0 -> when (call.method) {
          "writeSnapshot" -> {
              // Arguments that are not a map get false at once. The return makes sure the result
              // is answered only once.
              val map = call.arguments as? Map<String, Any?> ?: run {
                  result.success(false)
                  return
              }
              // Any exception from building the JSON or writing the snapshot turns into false
              // instead of an error reply.
              val ok = runCatching {
                  WidgetSnapshots.writeSnapshot(activity.applicationContext, JSONObject(map))
              }.isSuccess
              result.success(ok)
          }

          else -> result.notImplemented()
      }

      else -> when (call.method) {
          "savePng" -> {
              val bytes = call.argument<ByteArray>("bytes")
              val fileName = call.argument<String>("fileName") ?: "melody-report.png"
              if (bytes == null) { result.success(false); return }
              var ok = false
              try {
                  // On Android 10 and later the PNG is inserted into Pictures through MediaStore,
                  // so no direct file path is used. ok stays false if the insert or the stream
                  // comes back null. Older versions write straight into the public Pictures
                  // directory.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      val values = ContentValues().apply {
                          put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                          put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                          put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                      }
                      val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                      if (uri != null) { activity.contentResolver.openOutputStream(uri)?.use { it.write(bytes); ok = true } }
                  } else {
                      val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                      if (!dir.exists()) dir.mkdirs()
                      File(dir, fileName).outputStream().use { it.write(bytes) }
                      ok = true
                  }
              } catch (e: Exception) { Log.w("MelodyPhoto", "savePng failed", e) }
              result.success(ok)
          }

          else -> result.notImplemented()
      }
    }
  }
}
