/*
 * Drags a row by swapping list elements while the finger moves over other rows. startDrag must be
 * called first, usually from a long-press, to set dragPosition. From then on the list intercepts
 * the touch stream, and onTouchEvent handles the moves. When the touch ends, the drag state is
 * cleared, and the end-of-swap callback runs once if anything moved.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows can be dragged into a new order. The rows are swapped inside the array given
 * to setArray, so the adapter built over the same array shows the new order at once.
 */
public class DynamicRecyclingView extends ListView {
    /**
     * Must be the adapter's own backing list, or the swaps will not show on screen.
     */
    public ArrayList<?> array;
    public Runnable onEndSwapRunnable;
    /**
     * INVALID_POSITION means no drag is running; any other value is the row currently being
     * carried.
     */
    public int dragPosition = INVALID_POSITION;
    /**
     * Records whether this drag changed the order, so that a tap without movement does not fire
     * onEndSwapRunnable.
     */
    public boolean swapped = false;

    public DynamicRecyclingView(Context context) {
        super(context);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static String getLabel() {
        return new String(new byte[] {});
    }

    public void setArray(ArrayList<?> array) {
        this.array = array;
    }

    public void setOnEndSwapRunnable(Runnable runnable) {
        onEndSwapRunnable = runnable;
    }

    /**
     * Starts dragging the row whose adapter id is itemId; the following moves of the same touch
     * carry it up or down.
     */
    public void startDrag(long itemId) {
        // Reset first, so an id that no row has leaves the list in its normal, non-dragging state.
        dragPosition = INVALID_POSITION;
        for (int i = 0; getAdapter() != null && i < getAdapter().getCount(); i++) {
            if (getAdapter().getItemId(i) == itemId) {
                dragPosition = i;
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking the events from the children while dragging makes every move reach onTouchEvent.
        if (dragPosition != INVALID_POSITION) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION || array == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // Rows at or past array.size(), such as extra adapter rows, are never swapped.
                if (position != INVALID_POSITION && position != dragPosition && position < array.size() && dragPosition < array.size()) {
                    // Swaps the two rows and does not shift the rows in between. A fast move from
                    // row 2 straight to row 4 exchanges those two rows, and row 3 stays where it
                    // is.
                    Collections.swap(array, dragPosition, position);
                    dragPosition = position;
                    swapped = true;
                    if (getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // The callback runs once per drag, after the finger lifts, and not on each swap.
                if (swapped && onEndSwapRunnable != null) {
                    onEndSwapRunnable.run();
                }
                swapped = false;
                return true;
            default:
                // Every other action is consumed while dragging, so the list does not scroll under
                // the finger.
                return true;
        }
    }
}
