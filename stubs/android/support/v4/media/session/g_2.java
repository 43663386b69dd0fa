// Stand-in for a later API level's form of AndroidX media compat's controller implementation.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;

public class g_2 extends f_2 {
    public g_2(Context context, MediaSession.Token token) {
        super(context, token);
    }
}
