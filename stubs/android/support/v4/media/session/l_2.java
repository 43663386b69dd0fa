// Stand-in for AndroidX media compat's session implementation over a framework MediaSession: its
// token, callback, controller callbacks and last state and metadata.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

public class l_2 {
    public final MediaSession a;
    public final MediaSession.Token c;
    public final Object d = new Object();
    public final RemoteCallbackList<b_2> e = new RemoteCallbackList<>();
    public PlaybackStateCompat f;
    public MediaMetadataCompat g;

    public l_2(Context context) {
        a = new MediaSession(context, "MelodyPlayback");
        c = a.getSessionToken();
    }

    public void c(h_2 callback, Handler handler) {
        a.setCallback(callback, handler);
    }
}
