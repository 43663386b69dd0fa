// Stand-in for AndroidX core's WindowInsetsCompat: wraps the framework's window insets.
package c0;

import android.view.View;
import android.view.WindowInsets;

public final class r0_2 {
    public final WindowInsets insets;

    private r0_2(WindowInsets insets) {
        this.insets = insets;
    }

    public static r0_2 b(WindowInsets insets, View view) {
        return new r0_2(insets);
    }
}
