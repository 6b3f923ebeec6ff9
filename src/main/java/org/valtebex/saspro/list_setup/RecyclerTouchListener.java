package org.valtebex.saspro.list_setup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap or a long press on a RecyclerView row to its ClickListener, with the row view and
 * its adapter position. It never consumes the touch, so the rows and the RecyclerView still get it.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onLongClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector sees every event, so it can tell a tap from a scroll or a long press.
        if (gestureDetector.onTouchEvent(e) && clickListener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            int position = child != null ? rv.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
