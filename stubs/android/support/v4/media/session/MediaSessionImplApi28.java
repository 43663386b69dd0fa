// Stand-in for a later API level's form of AndroidX media compat's session implementation.
package android.support.v4.media.session;

import android.content.Context;

public class MediaSessionImplApi28 extends MediaSessionImplApi21 {
    public MediaSessionImplApi28(Context context) {
        super(context);
    }
}
