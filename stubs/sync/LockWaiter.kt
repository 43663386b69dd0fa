// Stand-in for a coroutines mutex's waiter, which its unlock callback is made for.
package sync

class LockWaiter
