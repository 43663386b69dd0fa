/*
 * Runs one of four single-argument callbacks, picked by an integer kind, by casting the stored
 * target and the argument to the types that branch needs. Kinds 0 and 1 return Unit. Kind 2
 * returns a string from the type reference. Any other kind unlocks the mutex.
 */
package app.mediacontrol

import android.util.Log
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlinx.coroutines.sync.Mutex
import store.FailedState
import store.StoreConnection
import store.StoreImpl
import sync.LockWaiter

// kind selects which single-argument callback this instance performs.
class CallbackAdapter(
        private val kind: Int,
        private val target: Any,
) : (Any?) -> Any? {
  /**
   * The extra argument is ignored; this form always builds kind 3, which unlocks the mutex.
   */
  constructor(
          target: Mutex,
          extra: LockWaiter,
  ) : this(kind = 3, target = target)

  override fun invoke(p1: Any?): Any? =
          when (kind) {
            0 ->
                    (target as MelodyControls).let { self ->
                      (p1 as String).let { command ->
                        try {
                          // Sends the command string to Dart. A failure is logged instead of
                          // thrown, so the callback returns Unit either way.
                          self.channel.invokeMethod("onRemoteCommand", command)
                        } catch (e: Throwable) {
                          Log.e("MelodyControls", "Failed to send remote command", e)
                        }
                        Unit
                      }
                    }
            1 ->
                    (target as StoreImpl).let { self ->
                      val connection = self.connection
                      (p1 as Throwable?).let { t -> if (t != null) self.state.update(FailedState(t)) }
                      // The connection is closed only if its lazy value was already created, so
                      // this never creates one just to close it. A non-null Throwable is first
                      // recorded as a failed state.
                      if (connection.isInitialized()) (connection.value as StoreConnection).close()
                      Unit
                    }
            2 ->
                    TypeReference.asString(target as TypeReference, p1 as KTypeProjection)
            else -> {
              (target as Mutex).unlock(null)
              Unit
            }
          }
}
