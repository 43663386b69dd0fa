// Stand-in for a later API level's form of AndroidX media compat's controller implementation.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;

public class MediaControllerImplApi29 extends MediaControllerImplApi21 {
    public MediaControllerImplApi29(Context context, MediaSession.Token token) {
        super(context, token);
    }
}
