package org.valtebex.saspro.list_setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe a RecyclerView row to the left to show the buttons that instantiateUnderlayButton gives for
 * it, drawn side by side in the space the row leaves. The row stays open until a button or another
 * row is tapped; a tapped button gets the row's adapter position. attachSwipe turns it on.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private Context context;
    private RecyclerView recyclerView;
    private final int buttonWidth;
    /**
     * Buttons of the open row, or empty; swipedPos is that row's adapter position, -1 if none.
     */
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;
    /**
     * Buttons made for each row while it is being dragged, so each drag asks for them only once.
     */
    private Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    private GestureDetector gestureDetector;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        this.buttonWidth = (int) (80 * context.getResources().getDisplayMetrics().density);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int pos = swipedPos;
                for (UnderlayButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY(), pos)) {
                        break;
                    }
                }
                closeSwipedRow();
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (swipedPos < 0) {
                    return false;
                }
                RecyclerView.ViewHolder swiped = rv.findViewHolderForAdapterPosition(swipedPos);
                if (swiped == null) {
                    closeSwipedRow();
                    return false;
                }
                View row = swiped.itemView;
                if (e.getY() > row.getTop() && e.getY() < row.getBottom()) {
                    gestureDetector.onTouchEvent(e);
                }
                else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    closeSwipedRow();
                }
                return false;
            }
        });
    }

    /**
     * Adds the buttons for the row of viewHolder to underlayButtons; they are drawn from the right
     * edge inwards in reverse order, so the first one added ends up leftmost.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachSwipe() {
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (swipedPos != pos) {
            closeSwipedRow();
        }
        swipedPos = pos;
        List<UnderlayButton> opened = buttonsBuffer.get(pos);
        buttons = opened != null ? opened : new ArrayList<UnderlayButton>();
        buttonsBuffer.clear();
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Half of the buttons' width opens the row (the row moves by that width at most).
        List<UnderlayButton> rowButtons = buttonsBuffer.get(viewHolder.getAdapterPosition());
        int count = rowButtons != null ? rowButtons.size() : 1;
        return 0.5f * count * buttonWidth / Math.max(1, viewHolder.itemView.getWidth());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;

        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // The open row keeps drawing the buttons that its taps are checked against.
            List<UnderlayButton> rowButtons = pos == swipedPos ? buttons : buttonsBuffer.get(pos);
            if (rowButtons == null) {
                rowButtons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, rowButtons);
                buttonsBuffer.put(pos, rowButtons);
            }
            // A full swipe of the row width moves it only by the buttons' total width.
            translationX = dX * rowButtons.size() * buttonWidth / Math.max(1, itemView.getWidth());

            float right = itemView.getRight();
            float buttonDrawWidth = -translationX / Math.max(1, rowButtons.size());
            for (int i = rowButtons.size() - 1; i >= 0; i--) {
                float left = right - buttonDrawWidth;
                rowButtons.get(i).onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), context);
                right = left;
            }
        }

        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Slides the open row back by redrawing it; nothing happens when no row is open.
     */
    private void closeSwipedRow() {
        int pos = swipedPos;
        swipedPos = -1;
        buttons = new ArrayList<>();
        if (pos >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A coloured button with a text, or with the drawable imageResId when that is not 0.
     */
    public static class UnderlayButton {
        private String text;
        private int imageResId;
        private int color;
        private UnderlayButtonClickListener clickListener;
        /**
         * Where the button was last drawn, in RecyclerView coordinates; null until then.
         */
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        public boolean onClick(float x, float y, int pos) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        public void onDraw(Canvas c, RectF rect, Context context) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);

            Drawable image = imageResId != 0 ? ContextCompat.getDrawable(context, imageResId) : null;
            if (image != null) {
                int half = Math.min(image.getIntrinsicWidth(), (int) rect.width()) / 2;
                int cx = (int) rect.centerX();
                int cy = (int) rect.centerY();
                image.setBounds(cx - half, cy - half, cx + half, cy + half);
                image.draw(c);
            }
            else if (text != null) {
                p.setColor(Color.WHITE);
                p.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(text, rect.centerX(), rect.centerY() - (p.descent() + p.ascent()) / 2, p);
            }
            clickRegion = rect;
        }
    }
}
