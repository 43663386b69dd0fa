// Stand-in for a coroutines mutex and the waiter that its unlock callback is made for.
package sync

class Lock(locked: Boolean) {
  @Volatile
  var isLocked = locked
    private set

  fun unlock(owner: Any?) {
    check(isLocked) { "This mutex is not locked" }
    isLocked = false
  }
}

class LockWaiter
