/*
 * Keeps exactly one snapshot, as JSON text in a fixed file under the app's private files
 * directory.
 */
package widget

import android.content.Context
import java.io.File
import org.json.JSONObject

// The home-screen widget reads the last snapshot that the app wrote.
object WidgetSnapshots {
  const val FILE_NAME = "widget_snapshot.json"

  // Replaces the last snapshot; throws when the file can't be written.
  @JvmStatic
  fun writeSnapshot(context: Context, snapshot: JSONObject) {
    // writeText truncates first, so keys left out of the new snapshot are gone; a directory at
    // this path makes it throw.
    File(context.filesDir, FILE_NAME).writeText(snapshot.toString())
  }
}
