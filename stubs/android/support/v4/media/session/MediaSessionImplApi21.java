// Stand-in for AndroidX media compat's session implementation over a framework MediaSession: its
// token, callback, controller callbacks and last state and metadata.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionImplApi21 {
    public final MediaSession frameworkSession;
    public final MediaSession.Token token;
    public final Object lock = new Object();
    public final RemoteCallbackList<IMediaControllerCallback> controllerCallbacks = new RemoteCallbackList<>();
    public PlaybackStateCompat playbackState;
    public MediaMetadataCompat metadata;

    public MediaSessionImplApi21(Context context) {
        frameworkSession = new MediaSession(context, "MelodyPlayback");
        token = frameworkSession.getSessionToken();
    }

    public void setCallback(MediaSessionCallback callback, Handler handler) {
        frameworkSession.setCallback(callback, handler);
    }
}
