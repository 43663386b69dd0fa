// Stand-in for AndroidX window's WindowMetrics: a window's bounds and its insets.
package x3;

import android.graphics.Rect;

import c0.r0_2;

public final class l_2 {
    public final Rect bounds;
    public final r0_2 insets;

    public l_2(Rect bounds, r0_2 insets) {
        this.bounds = bounds;
        this.insets = insets;
    }
}
