/*
 * ViewPager whose swipe handling can be switched off, and whose single-argument setCurrentItem
 * jumps without animation.
 */
package at.evterel.dampfguide.atlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSwipeViewPager extends ViewPager {

    // true if we can scroll (are enabled)
    private boolean pagingEnabled;

    //constructor
    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging disabled, the short-circuit returns false without calling the superclass, so
        // touches are neither intercepted nor consumed.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

    @Override
    public void setCurrentItem(int item) {
        // Every call to this overload switches pages without a smooth scroll.
        setCurrentItem(item, false);
    }
}
