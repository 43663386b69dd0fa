// Stand-in for AndroidX media compat's controller implementation over a framework MediaController.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

public class MediaControllerImplApi21 {
    public final MediaController frameworkController;

    public MediaControllerImplApi21(Context context, MediaSession.Token token) {
        frameworkController = new MediaController(context, token);
    }
}
