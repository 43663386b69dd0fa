// Stand-in for AndroidX media compat's controller implementation over a framework MediaController.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

public class f_2 {
    public final MediaController a;

    public f_2(Context context, MediaSession.Token token) {
        a = new MediaController(context, token);
    }
}
