// Stand-in for daimajia's SwipeLayout (no registry serves it): of its two children the last is the
// surface and the first the action row behind it at the right edge; a swipe to the left, or
// open(), slides the surface aside to uncover the actions.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only one action row at the right edge is handled, with no drag edge to choose and no swipe
 * listeners, unlike daimajia's SwipeLayout, which supports all four edges and SwipeListener
 * callbacks.
 */
public class SwipeLayout extends FrameLayout {
    public enum Status { Open, Close }

    /** PullOut: the actions slide in with the surface; LayDown: they lie still beneath it. */
    public enum ShowMode { LayDown, PullOut }

    private boolean swipeEnabled = true;
    private boolean clickToClose;
    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place(status == Status.Open ? 1f : 0f, false);
    }

    public Status getOpenStatus() {
        return status;
    }

    public void open(boolean smooth) {
        status = Status.Open;
        place(1f, smooth);
    }

    public void close(boolean smooth) {
        status = Status.Close;
        place(0f, smooth);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View actions() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int actionsWidth() {
        View actions = actions();
        return actions == null ? 0 : actions.getWidth();
    }

    /** Moves the surface (and in PullOut mode the actions) to the given open fraction, 0 to 1. */
    private void place(float fraction, boolean smooth) {
        View surface = surface();
        View actions = actions();
        if (surface == null || actions == null) {
            return;
        }
        float surfaceX = -fraction * actionsWidth();
        float actionsX = showMode == ShowMode.PullOut ? (1f - fraction) * actionsWidth() : 0f;
        if (smooth) {
            surface.animate().translationX(surfaceX).setDuration(200).start();
            actions.animate().translationX(actionsX).setDuration(200).start();
        } else {
            surface.setTranslationX(surfaceX);
            actions.setTranslationX(actionsX);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View actions = actions();
        if (actions != null) {
            // the actions stand at the right edge, behind the surface
            int width = actions.getMeasuredWidth();
            actions.layout(right - left - width, actions.getTop(), right - left, actions.getBottom());
            place(status == Status.Open ? 1f : 0f, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || actions() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // a tap on the open surface closes it
                return clickToClose && status == Status.Open && event.getX() < getWidth() - actionsWidth();
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || actions() == null) {
            return super.onTouchEvent(event);
        }
        float width = Math.max(1, actionsWidth());
        float start = status == Status.Open ? 1f : 0f;
        float fraction = Math.max(0f, Math.min(1f, start - (event.getX() - downX) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                place(fraction, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && fraction > 0.5f) {
                    open(true);
                } else {
                    close(true);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                place(start, true);
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
