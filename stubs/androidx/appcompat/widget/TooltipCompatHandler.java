// Stand-in for AppCompat's tooltip handler before API 26: shows a view's text on long click or
// hover, as a toast.
package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class TooltipCompatHandler implements View.OnLongClickListener, View.OnHoverListener {
    /** The handler waiting to show, and the one showing. */
    public static TooltipCompatHandler pendingHandler;
    public static TooltipCompatHandler activeHandler;

    public final View anchor;
    private final CharSequence text;
    private Toast toast;

    public TooltipCompatHandler(View anchor, CharSequence text) {
        this.anchor = anchor;
        this.text = text;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    /**
     * Only stores the handler here, while AppCompat also cancels the old pending handler's
     * scheduled show and schedules the new one's.
     */
    public static void setPendingHandler(TooltipCompatHandler handler) {
        pendingHandler = handler;
    }

    /** Hides the tooltip if it is showing. */
    public void hide() {
        if (activeHandler == this) {
            activeHandler = null;
            toast.cancel();
        }
    }

    private void show() {
        if (activeHandler != null) {
            activeHandler.hide();
        }
        activeHandler = this;
        toast = Toast.makeText(anchor.getContext(), text, Toast.LENGTH_SHORT);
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
            hide();
        }
        return false;
    }
}
