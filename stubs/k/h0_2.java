// Stand-in for AppCompat's tooltip handler before API 26: shows a view's text on long click or
// hover, as a toast.
package k;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class h0_2 implements View.OnLongClickListener, View.OnHoverListener {
    /** The handler waiting to show, and the one showing. */
    public static h0_2 j;
    public static h0_2 k;

    public final View a;
    private final CharSequence text;
    private Toast toast;

    public h0_2(View anchor, CharSequence text) {
        a = anchor;
        this.text = text;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    public static void b(h0_2 handler) {
        j = handler;
    }

    /** Hides the tooltip if it is showing. */
    public void a() {
        if (k == this) {
            k = null;
            toast.cancel();
        }
    }

    private void show() {
        if (k != null) {
            k.a();
        }
        k = this;
        toast = Toast.makeText(a.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onLongClick(View view) {
        show();
        return true;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            show();
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            a();
        }
        return false;
    }
}
