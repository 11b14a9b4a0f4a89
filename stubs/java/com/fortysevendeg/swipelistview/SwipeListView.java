/*
 * Stand-in for the swipe list library (see BaseSwipeListViewListener): a ListView that turns a tap
 * on a row into a click callback and a horizontal swipe into opening the row; one row is open at a
 * time. Rows are not moved on screen, so offsets, animation times and long presses are not used.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int touchSlop;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private int openedPosition = INVALID_POSITION;
    private boolean openedRight;
    private int downPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int swipeActionLeft;
    private int swipeActionRight;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setSwipeActionLeft(int action) {
        swipeActionLeft = action;
    }

    public void setSwipeActionRight(int action) {
        swipeActionRight = action;
    }

    /**
     * This setter and the three after it ignore their argument in this stub, while the library's
     * SwipeListView uses the offsets, the animation time and long-press opening to slide and
     * animate rows.
     */
    public void setOffsetLeft(float offset) {
    }

    public void setOffsetRight(float offset) {
    }

    public void setAnimationTime(long time) {
    }

    public void setSwipeOpenOnLongPress(boolean open) {
    }

    /**
     * Both close callbacks fire at once here; in the library the row slides back and onClosed
     * comes after the animation.
     */
    public void closeOpenedItems() {
        if (openedPosition != INVALID_POSITION) {
            int position = openedPosition;
            openedPosition = INVALID_POSITION;
            listener.onStartClose(position, openedRight);
            listener.onClosed(position, openedRight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (downPosition != INVALID_POSITION) {
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        open(downPosition, dx > 0);
                    } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                        click(downPosition);
                    }
                }
                downPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void open(int position, boolean toRight) {
        listener.onStartOpen(position, toRight ? swipeActionRight : swipeActionLeft, toRight);
        openedPosition = position;
        openedRight = toRight;
        listener.onOpened(position, toRight);
    }

    private void click(int position) {
        if (position == openedPosition) {
            listener.onClickBackView(position);
        } else {
            listener.onClickFrontView(position);
        }
    }
}
