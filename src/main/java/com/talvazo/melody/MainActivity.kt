/*
 * Runs once per engine configuration, after the default setup; every handler built here holds this
 * activity as its context, and the widget and photo channels share one handler class told apart by
 * a kind number.
 */
package com.talvazo.melody

import app.mediacontrol.MelodyControls
import app.mediacontrol.MelodyMethodHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

// Joins the native channels to the engine's messenger: media controls, widget snapshots and photos.
class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor
    MelodyControls(this, messenger)
    // Kind 0 answers only writeSnapshot and kind 1 only savePng; each answers notImplemented to
    // the other's method.
    MethodChannel(messenger, "umi.melody_widget").setMethodCallHandler(MelodyMethodHandler(this, 0))
    MethodChannel(messenger, "umi.melody_photo").setMethodCallHandler(MelodyMethodHandler(this, 1))
  }
}
