// Stand-in for AndroidX media compat's MediaSessionCompat: its implementation, controller and active
// listeners, and the largest artwork size.
package android.support.v4.media.session;

public class q_2 {
    public static int k_3;
    public Object c;
    public Object i;
    public Object j_3;

    /** Releases the framework session. */
    public void w() {
        ((l_2) c).a.release();
    }
}
