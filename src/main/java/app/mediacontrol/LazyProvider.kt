/*
 * Produces one of eight lazily needed values, picked by an integer kind, such as a notification
 * manager, a share-provider authority or the preferences file. Kind 5 calls another LazyProvider
 * and checks the file it returns before handing it on.
 */
package app.mediacontrol

import android.app.NotificationManager
import android.content.Context
import com.talvazo.melody.MelodyPlaybackService
import component.ComponentHost
import component.HostDelegate
import java.io.File
import kotlin.jvm.internal.KTypeParameterBase
import kotlin.time.AbstractLongTimeSource
import preferences.PreferencesStore
import share.ShareSession
import store.ActiveFiles

// kind selects which lazily computed value this instance produces.
class LazyProvider(
        private val kind: Int,
        private val value: Any,
) : () -> Any? {
  /**
   * Builds kind 4, which resolves the preferences file under the application's files directory.
   * The store argument is not kept.
   */
  constructor(
          context: Context,
          extra: PreferencesStore,
  ) : this(kind = 4, value = context)

  override fun invoke(): Any? =
          when (kind) {
            0 -> (value as MelodyPlaybackService).getSystemService(NotificationManager::class.java)
            1 -> HostDelegate(value as ComponentHost)
            // Uses the activity's package name when there is an activity and the context's
            // otherwise, so package a.b gives the authority a.b.flutter.share_provider.
            2 ->
                    (value as ShareSession).let { options ->
                      ((options.activity ?: options.context).packageName + ".flutter.share_provider")
                    }
            // Removes the file's absolute path while holding ActiveFiles.lock, so the removal is
            // serialized with other code that takes that lock.
            3 -> (value as File).let { file ->
                synchronized(ActiveFiles.lock) { ActiveFiles.paths.remove(file.absolutePath) }
                Unit
            }
            4 -> (value as Context).let { context -> File(context.applicationContext.filesDir, "datastore/FlutterSharedPreferences.preferences_pb") }
            5 -> (value as LazyProvider).let { fileProvider ->
                (fileProvider.invoke() as File).let { file ->
                    if (file.extension == "preferences_pb") {
                        file.absoluteFile
                    } else {
                        // Any other extension, for example settings.json, throws
                        // IllegalStateException.
                        error("File extension for file: $file does not match required extension for Preferences file: preferences_pb")
                    }
                }
            }
            6 -> KTypeParameterBase.upperBounds(value as KTypeParameterBase)
            else -> AbstractLongTimeSource.zero(value as AbstractLongTimeSource)
          }
}
