package app.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.view.WindowInsetsCompat;

/**
 * Each method reads fresh metrics from WindowManager; getCurrentWindowMetrics and
 * getMaximumWindowMetrics exist only from API level 30.
 */
public final class WindowBounds {
    public static final WindowBounds INSTANCE = new WindowBounds();

    public static Rect getMaximumBounds(Activity activity) {
        android.view.WindowMetrics maximumWindowMetrics = ((WindowManager) activity.getSystemService(WindowManager.class)).getMaximumWindowMetrics();
        // Largest bounds the window could take on this display, not its current size.
        Object bounds = maximumWindowMetrics.getBounds();
        return (Rect) bounds;
    }

    public static androidx.window.layout.WindowMetrics getWindowMetrics(Context context) {
        Object wm = context.getSystemService(WindowManager.class);
        WindowMetrics m = ((WindowManager) wm).getCurrentWindowMetrics();
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(m.getWindowInsets(), null);
        // Bounds include the areas under system bars; the insets are returned alongside rather
        // than subtracted.
        Rect rect = m.getBounds();
        return new androidx.window.layout.WindowMetrics(rect, insets);
    }

    public final WindowInsetsCompat getWindowInsets(Context context) {
        Object wm = context.getSystemService(WindowManager.class);
        WindowMetrics currentWindowMetrics = ((WindowManager) wm).getCurrentWindowMetrics();
        WindowInsets windowInsets = currentWindowMetrics.getWindowInsets();
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
        return insets;
    }

    public static Rect getCurrentBounds(Activity activity) {
        Object wm = activity.getSystemService(WindowManager.class);
        android.view.WindowMetrics currentWindowMetrics = ((WindowManager) wm).getCurrentWindowMetrics();
        Object bounds = currentWindowMetrics.getBounds();
        return (Rect) bounds;
    }
}
