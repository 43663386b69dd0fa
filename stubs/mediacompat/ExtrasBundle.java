// Stand-in for AndroidX media compat's delegate holders: made with no argument, a media controller
// whose delegate is set later; made with a kind, a metadata builder over a Bundle.
package mediacompat;

import android.os.Bundle;

public class ExtrasBundle {
    public Object delegate;

    public ExtrasBundle() {
    }

    public ExtrasBundle(int kind) {
        delegate = new Bundle();
    }

    public void putString(String key, String value) {
        ((Bundle) delegate).putCharSequence(key, value);
    }
}
