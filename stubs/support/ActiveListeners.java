// Stand-in for AndroidX media compat's notice to a session's active listeners. The app has no
// listener type, so a listener found there can't be told: it fails as the service's release does.
package support;

public final class ActiveListeners {
    public static void notifyChanged() {
        throw new ClassCastException();
    }
}
