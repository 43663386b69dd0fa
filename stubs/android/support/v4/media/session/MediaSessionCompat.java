// Stand-in for AndroidX media compat's MediaSessionCompat: its implementation, controller and active
// listeners, and the largest artwork size.
package android.support.v4.media.session;

import java.util.ArrayList;

public class MediaSessionCompat {
    public static int maxBitmapSize;
    public MediaSessionImplApi21 impl;
    public mediacompat.ExtrasBundle controller;
    public ArrayList<Object> activeListeners;

    /** Releases the framework session. */
    public void release() {
        impl.frameworkSession.release();
    }
}
