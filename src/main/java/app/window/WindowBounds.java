/*
 * Reads window sizes and insets from WindowManager's WindowMetrics: maximum or current bounds for
 * an activity, current insets as WindowInsetsCompat, or current bounds and insets wrapped together
 * in an androidx.window WindowMetrics. getMaximumWindowMetrics and getCurrentWindowMetrics exist
 * only from API 30, so callers must be on that level or later.
 */
package app.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.view.WindowInsetsCompat;

public final class WindowBounds {
    /**
     * Shared instance, needed because getWindowInsets is the only non-static method.
     */
    public static final WindowBounds INSTANCE = new WindowBounds();

    public static Rect getMaximumBounds(Activity activity) {
        // Maximum bounds are the largest area the window could take, not its current size.
        WindowMetrics maximumWindowMetrics = activity.getSystemService(WindowManager.class).getMaximumWindowMetrics();
        return maximumWindowMetrics.getBounds();
    }

    public static androidx.window.layout.WindowMetrics getWindowMetrics(Context context) {
        WindowMetrics currentWindowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
        // Bounds and converted insets come from the same WindowMetrics snapshot, so they describe
        // one window state.
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(currentWindowMetrics.getWindowInsets(), null);
        Rect rect = currentWindowMetrics.getBounds();
        return new androidx.window.layout.WindowMetrics(rect, insets);
    }

    public final WindowInsetsCompat getWindowInsets(Context context) {
        WindowMetrics currentWindowMetrics = context.getSystemService(WindowManager.class).getCurrentWindowMetrics();
        WindowInsets windowInsets = currentWindowMetrics.getWindowInsets();
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
    }

    public static Rect getCurrentBounds(Activity activity) {
        WindowMetrics currentWindowMetrics = activity.getSystemService(WindowManager.class).getCurrentWindowMetrics();
        return currentWindowMetrics.getBounds();
    }
}
