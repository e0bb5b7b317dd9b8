// Stand-in for reddit's indicator-fast-scroll library (no registry serves it): a vertical column
// of the distinct labels of a RecyclerView's items; touching a label scrolls the list to the
// first item with that label and reports it to the listeners.
package com.reddit.indicatorfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class FastScrollerView extends LinearLayout {
    /** Told about the label under the finger: the label, its centre (y in this view) and its first item. */
    public interface OnIndicatorSelectedListener {
        void onIndicatorSelected(FastScrollItemIndicator indicator, int centerY, int itemPosition);

        /** The finger left the view. */
        void onSelectionCleared();
    }

    private RecyclerView recyclerView;
    private Function1<? super Integer, ? extends FastScrollItemIndicator> getItemIndicator;
    private final List<FastScrollItemIndicator> indicators = new ArrayList<>();
    private final List<Integer> firstPositions = new ArrayList<>();
    private final List<OnIndicatorSelectedListener> listeners = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateIndicators();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateIndicators();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateIndicators();
        }
    };

    public FastScrollerView(Context context) {
        this(context, null);
    }

    public FastScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /** Labels the adapter's items with the given function and keeps the labels up to date. */
    public void setupWithRecyclerView(RecyclerView recyclerView,
                                      Function1<? super Integer, ? extends FastScrollItemIndicator> getItemIndicator) {
        this.recyclerView = recyclerView;
        this.getItemIndicator = getItemIndicator;
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(observer);
        }
        updateIndicators();
    }

    void addOnIndicatorSelectedListener(OnIndicatorSelectedListener listener) {
        listeners.add(listener);
    }

    private void updateIndicators() {
        indicators.clear();
        firstPositions.clear();
        removeAllViews();
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FastScrollItemIndicator indicator = getItemIndicator.invoke(i);
            if (indicator != null && !indicators.contains(indicator)) {
                indicators.add(indicator);
                firstPositions.add(i);
                // Labels get plain TextView styling here; the library styles them from the view's
                // text appearance attributes.
                TextView label = new TextView(getContext());
                label.setText(indicator.toString());
                label.setGravity(Gravity.CENTER);
                addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (OnIndicatorSelectedListener listener : listeners) {
                listener.onSelectionCleared();
            }
            return true;
        }
        if (indicators.isEmpty()) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i);
            if (event.getY() < label.getBottom() || i == getChildCount() - 1) {
                select(i, (label.getTop() + label.getBottom()) / 2);
                break;
            }
        }
        return true;
    }

    private void select(int index, int centerY) {
        int position = firstPositions.get(index);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        for (OnIndicatorSelectedListener listener : listeners) {
            listener.onIndicatorSelected(indicators.get(index), centerY, position);
        }
    }
}
