// Stand-in for reddit's indicator-fast-scroll library (no registry serves it): a bubble beside a
// FastScrollerView that shows the label under the finger while the scroller is touched.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FastScrollerThumbView extends FrameLayout implements FastScrollerView.OnIndicatorSelectedListener {
    private final TextView bubble;

    public FastScrollerThumbView(Context context) {
        this(context, null);
    }

    public FastScrollerThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = new TextView(context);
        // Fixed size and colours; the library's thumb takes these from its styled attributes
        // instead.
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(INVISIBLE);
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        addView(bubble, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL));
    }

    public void setupWithFastScroller(FastScrollerView fastScrollerView) {
        fastScrollerView.addOnIndicatorSelectedListener(this);
    }

    @Override
    public void onIndicatorSelected(FastScrollItemIndicator indicator, int centerY, int itemPosition) {
        bubble.setText(indicator.toString());
        bubble.setTranslationY(Math.max(0, centerY - bubble.getHeight() / 2f));
        bubble.setVisibility(VISIBLE);
    }

    @Override
    public void onSelectionCleared() {
        bubble.setVisibility(INVISIBLE);
    }
}
