/*
 * Checks the widget and photo channels end to end through the engine's messenger: writeSnapshot
 * leaves its JSON in the snapshot file, and savePng inserts a MediaStore row and writes the bytes
 * to it. Bad input on either channel answers false instead of an error, and each channel answers
 * notImplemented to the other's method.
 */
package com.talvazo.melody

import android.content.ContentUris
import android.provider.MediaStore
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import widget.WidgetSnapshots

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WidgetAndPhotoTest {
  private val activity = launchApp()
  private val dart = activity.flutterEngine.dartExecutor
  /**
   * The file WidgetSnapshots writes; the tests read it back or block it.
   */
  private val snapshot = File(activity.filesDir, WidgetSnapshots.FILE_NAME)

  @Test
  fun writeSnapshotReplacesTheStoredJson() {
    assertEquals(true, dart.call("umi.melody_widget", "writeSnapshot", mapOf("title" to "A", "playing" to true)).value)
    // The second write drops playing, so the file must hold only the second snapshot's keys.
    assertEquals(true, dart.call("umi.melody_widget", "writeSnapshot", mapOf("title" to "B")).value)
    val stored = JSONObject(snapshot.readText())
    assertEquals("B", stored.getString("title"))
    assertFalse(stored.has("playing"))
  }

  @Test
  fun savePngWritesThePngUnderPictures() {
    // savePng accepts these four bytes as they are; the test only compares them back.
    val bytes = byteArrayOf(-119, 80, 78, 71)
    assertEquals(true, dart.call("umi.melody_photo", "savePng", mapOf("bytes" to bytes)).value)
    val insert = shadowOf(activity.contentResolver).insertStatements.single()
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
    assertEquals("melody-report.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    assertEquals("Pictures", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    // Robolectric's resolver numbers inserted rows from 1, so the single insert is item 1.
    val item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
    assertArrayEquals(bytes, activity.contentResolver.openInputStream(item)!!.readBytes())
  }

  @Test
  fun badCallsAnswerFalseOrNotImplemented() {
    // A null argument answers false rather than an error.
    assertEquals(false, dart.call("umi.melody_widget", "writeSnapshot", null).value)
    // A directory at the snapshot path makes the write throw, which reaches Dart as false.
    snapshot.mkdirs()
    assertEquals(false, dart.call("umi.melody_widget", "writeSnapshot", mapOf("title" to "A")).value)
    // Without bytes savePng answers false and inserts nothing, even with a file name.
    assertEquals(false, dart.call("umi.melody_photo", "savePng", mapOf("fileName" to "a.png")).value)
    assertTrue(shadowOf(activity.contentResolver).insertStatements.isEmpty())
    assertTrue(dart.call("umi.melody_widget", "savePng", null).notImplemented)
    assertTrue(dart.call("umi.melody_photo", "writeSnapshot", null).notImplemented)
  }
}
