// Stand-in for a later API level's form of AndroidX media compat's session implementation.
package android.support.v4.media.session;

import android.content.Context;

public class m_2 extends l_2 {
    public m_2(Context context) {
        super(context);
    }
}
