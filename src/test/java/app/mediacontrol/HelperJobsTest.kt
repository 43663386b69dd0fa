/*
 * Checks the platform helper wrappers and the small classes that choose their behaviour by an
 * integer kind, LazyProvider, CallbackAdapter, QueryTask and AudioFocusListener, one kind per
 * assertion. Each test builds its objects on the Robolectric application and reads results back
 * through shadows, reflection or the messenger's invoked list. Global state that a test changes,
 * ActiveFiles.paths and Build.VERSION.SDK_INT, is reset before that test ends so later tests start
 * from it again.
 */
package app.mediacontrol

import android.app.*
import android.content.*
import android.graphics.*
import android.graphics.drawable.Icon
import android.os.*
import android.widget.ImageView
import app.mediacontrol.PlatformUtils.*
import app.window.WindowBounds
import com.talvazo.melody.MelodyPlaybackService
import com.talvazo.melody.launchApp
import component.*
import io.flutter.plugin.common.*
import io.flutter.plugins.imagepicker.ImagePickerApi
import io.flutter.plugins.urllauncher.UrlLauncherApi
import java.io.File
import kotlin.jvm.internal.*
import kotlin.reflect.*
import kotlin.time.AbstractLongTimeSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.setStaticField
import share.ShareSession
import store.*
import sync.*

@RunWith(RobolectricTestRunner::class)
class HelperJobsTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun windowBounds() {
    val a = Robolectric.buildActivity(Activity::class.java).setup().get()
    a.resources.configuration.windowConfiguration.setBounds(Rect(0, 0, 100, 200)) // current != maximum
    val now = a.windowManager.currentWindowMetrics
    val m = WindowBounds.getWindowMetrics(a)
    // All five values sit in one list so a failure shows them together; insets pass through
    // toWindowInsets to compare with the framework's WindowInsets.
    assertEquals(
      listOf(now.bounds, a.windowManager.maximumWindowMetrics.bounds, now.bounds, now.windowInsets, now.windowInsets),
      listOf(WindowBounds.getCurrentBounds(a), WindowBounds.getMaximumBounds(a), m.bounds, m.getWindowInsets().toWindowInsets(),
        WindowBounds.INSTANCE.getWindowInsets(a).toWindowInsets()))
  }

  @Test
  fun platformHelpers() {
    // Badge type 2 and a settings text are set first so that setBadgeIconNone and
    // clearSettingsText visibly undo them: the build reports badge 0 and no settings text.
    val b = createNotificationBuilder(app, "ch").setBadgeIconType(2).setSettingsText("x")
    setTimeoutAfter(b, 5000)
    setColorized(b, true)
    clearSettingsText(b)
    setGroupAlert(b, Notification.GROUP_ALERT_SUMMARY)
    setBadgeIconNone(b)
    setShortcut(b, "s")
    val n = b.build()
    assertEquals(listOf("ch", 5000L, true, null, 1, 0, "s"), listOf(n.channelId, n.timeoutAfter,
      n.extras.getBoolean(Notification.EXTRA_COLORIZED), n.settingsText, n.groupAlertBehavior, n.badgeIconType, n.shortcutId))
    val input = RemoteInput.Builder("k").also { setAllowDataType(it, "a/b") }.build()
    assertEquals(setOf("a/b"), input.allowedDataTypes)
    val icon = createAdaptiveIcon(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    assertEquals(Icon.TYPE_ADAPTIVE_BITMAP, icon.type)
    val start = Intent(app, MelodyPlaybackService::class.java)
    // Robolectric records the start without running the service, so only the component of the
    // recorded intent is compared.
    startForegroundCompat(app, start)
    assertEquals(start.component, shadowOf(app).nextStartedService.component)
  }

  @Test
  fun moveFileReplacesOrFails() {
    val src = File(app.filesDir, "a").apply { writeText("new") }
    val dst = File(app.filesDir, "b").apply { writeText("old") }
    // The first move overwrites b, which held old, with new; the second fails because a is gone,
    // and moveFile answers false rather than throwing.
    assertTrue(moveFile(src, dst))
    assertEquals("new", dst.readText())
    assertFalse(moveFile(src, dst))
  }

  @Test
  fun hdrNeedsDolbyVision() {
    // The default display starts with no HDR types, so the helper answers false.
    assertFalse(isHdrDisplay(app))
    val display = shadowOf(ShadowDisplay.getDefaultDisplay())
    display.setDisplayHdrCapabilities(0, 1f, 1f, 1f, 2) // HDR10 only
    assertFalse(isHdrDisplay(app))
    // Adding type 1, Dolby Vision, beside HDR10 is what turns the answer true; HDR10 alone is not
    // enough.
    display.setDisplayHdrCapabilities(0, 1f, 1f, 1f, 2, 1)
    assertTrue(isHdrDisplay(app))
  }

  @Test
  fun receiversAndTheNotExportedPermission() {
    var got = 0
    val r = object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { got++ } }
    val x = IntentFilter("x")
    val permission = app.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
    // Granted so that the registration guarded by this permission still counts the app's own
    // broadcast, letting got reach 3.
    shadowOf(app).grantPermissions(permission)
    registerReceiverCompat(app, r, x, 2) // other bits dropped
    // Flag 4, RECEIVER_NOT_EXPORTED, comes out as flags 0 plus the app-private permission named
    // above.
    registerReceiverCompat(app, r, x, 4)
    // The raw form passes flag 4 through untouched and adds no permission, the third expected
    // pair.
    registerReceiverRaw(app, r, x, 4)
    assertEquals(listOf(0 to null, 0 to permission, 4 to null),
      shadowOf(app).registeredReceivers.takeLast(3).map { it.flags to it.broadcastPermission })
    app.sendBroadcast(Intent("x"))
    // Broadcasts are delivered on the main looper, so it must run before got is read.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(3, got)
  }

  @Test
  fun tooltipOnBothBranches() {
    val view = ImageView(app)
    setTooltip(view, "Play")
    assertEquals("Play", view.tooltipText)
    val old = ImageView(app)
    try {
      // SDK 25 takes the branch without View tooltips, where setTooltip wires a long click to a
      // toast; SDK_INT is static and outlives the test, hence the reset to 35 in finally even when
      // an assertion fails.
      setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
      setTooltip(old, "Next")
      old.performLongClick()
      assertEquals("Next", ShadowToast.getTextOfLatestToast())
      // An empty text undoes the fallback: the view stops being long-clickable and no tooltip
      // handler stays active.
      setTooltip(old, "")
    } finally {
      setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
    assertFalse(old.isLongClickable)
    assertNull(androidx.appcompat.widget.TooltipCompatHandler.activeHandler)
  }

  @Test
  fun lazyProviderKinds() {
    val service = Robolectric.buildService(MelodyPlaybackService::class.java).get()
    // Kind 0 hands back the service's own NotificationManager, checked by identity.
    assertSame(service.getSystemService(NotificationManager::class.java), LazyProvider(0, service)())
    val host = ComponentHost()
    assertSame(host, (LazyProvider(1, host)() as HostDelegate).host)
    val ctx = object : ContextWrapper(null) { override fun getPackageName() = "ctx" }
    val act = object : Activity() { override fun getPackageName() = "act" }
    // Kind 2 builds the share provider authority from the activity's package when an activity is
    // given, else from the context's package.
    assertEquals("act.flutter.share_provider", LazyProvider(2, ShareSession(ctx, act))())
    assertEquals("ctx.flutter.share_provider", LazyProvider(2, ShareSession(ctx, null))())
    // One absolute path and one bare name: kind 3 removes only the entry equal to its file's
    // absolute path, so b is left.
    ActiveFiles.paths += listOf(File("a").absolutePath, "b")
    LazyProvider(3, File("a"))()
    assertEquals(setOf("b"), ActiveFiles.paths)
    // ActiveFiles.paths is shared by every test in the run, so it is emptied here.
    ActiveFiles.paths.clear()
    val prefs = File(app.filesDir, "datastore/FlutterSharedPreferences.preferences_pb")
    // A context plus a PreferencesStore yields the DataStore file under filesDir/datastore; kind 5
    // wrapped around kind 4 of the app yields the same file.
    assertEquals(prefs, LazyProvider(app, preferences.PreferencesStore())())
    assertEquals(prefs, LazyProvider(5, LazyProvider(4, app))())
    val bounds = ArrayList<KType>()
    // Kind 6 returns the parameter's own bounds list, the very object passed in.
    assertSame(bounds, LazyProvider(6, KTypeParameterBase(bounds))())
    val source = object : AbstractLongTimeSource() {
      var now = 5L
      override fun read() = now
    }
    val zero = LazyProvider(7, source)
    // Kind 7 reads the source once and keeps that value: moving now from 5 to 9 still gives 5.
    assertEquals(5L, zero())
    source.now = 9
    assertEquals(5L, zero())
  }

  @Test
  fun callbackAdapterKinds() {
    val activity = launchApp()
    val dart = activity.flutterEngine.dartExecutor
    // Kind 0 forwards a string to MelodyControls, which sends it to Dart as onRemoteCommand.
    CallbackAdapter(0, MelodyControls(activity, dart))("next")
    assertEquals(listOf("onRemoteCommand" to "next"), dart.invoked.map { it.method to it.arguments })
    val failed = StoreImpl(File(activity.filesDir, "s1"))
    // Reading connection.value opens the lazy connection, so the failure below has an open one to
    // close; the idle store never reads it, so it stays uninitialized.
    val connection = failed.connection.value
    val error = IllegalStateException()
    CallbackAdapter(1, failed)(error)
    assertSame(error, (failed.state.value as FailedState).error)
    assertFalse(connection.isOpen)
    val idle = StoreImpl(File(activity.filesDir, "s2"))
    // A null error leaves the store untouched: no state is set and the connection is never opened.
    CallbackAdapter(1, idle)(null)
    assertNull(idle.state.value)
    assertFalse(idle.connection.isInitialized())
    // Kind 2 renders the star projection as *.
    assertEquals("*", CallbackAdapter(2, TypeReference())(KTypeProjection.STAR))
    val lock = kotlinx.coroutines.sync.Mutex(true)
    // The mutex starts locked; the adapter over a LockWaiter unlocks it when called.
    CallbackAdapter(lock, LockWaiter())(null)
    assertFalse(lock.isLocked)
  }

  @Test
  fun queryTaskIds() {
    // Kind 1 is checked only against a lower bound; kinds 3 and 4 must be the plugins' shared
    // codec objects themselves.
    assertTrue(QueryTask(1)() as Int >= 65536)
    assertEquals(33554432, QueryTask(2)())
    assertSame(ImagePickerApi.codec, QueryTask(3)())
    assertSame(UrlLauncherApi.codec, QueryTask(4)())
  }

  @Test
  fun focusBridgeAbandonsOnlyOnPermanentLoss() {
    val dart = BinaryMessenger()
    val abandonedAfter = mutableListOf<Int>() // changes forwarded when focus was given up
    val bridge = object : audio.AudioPluginBridge(null, MethodChannel(dart, "x")) {
      override fun abandonAudioFocus() { abandonedAfter += dart.invoked.size }
    }
    // -2 is a transient loss and -1 a permanent one; only -1 abandons focus.
    AudioFocusListener(1, bridge).run { onAudioFocusChange(-2); onAudioFocusChange(-1) }
    // The recorded 1 gives the order: on -1 focus was abandoned while only the -2 change had
    // reached Dart, so the -1 change is forwarded after abandoning.
    assertEquals(listOf(1), abandonedAfter)
    assertEquals(listOf("onAudioFocusChanged" to -2, "onAudioFocusChanged" to -1),
      dart.invoked.map { it.method to it.arguments })
  }
}
