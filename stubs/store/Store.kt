// Stand-in for a preferences data store's internals: the store with its lazily opened connection
// and in-memory state, the failed state, and the files that open stores hold.
package store

import java.io.File
import java.io.RandomAccessFile

class StoreImpl(file: File) {
  val connection: Lazy<StoreConnection> = lazy { StoreConnection(file) }
  val state = StoreState()
}

class StoreConnection(file: File) {
  private val channel = RandomAccessFile(file, "rw").channel
  val isOpen: Boolean get() = channel.isOpen

  fun close() = channel.close()
}

class StoreState {
  @Volatile
  var value: Any? = null
    private set

  fun update(value: Any?) {
    this.value = value
  }
}

class FailedState(val error: Throwable)

object ActiveFiles {
  val lock = Any()
  val paths = HashSet<String>()
}
