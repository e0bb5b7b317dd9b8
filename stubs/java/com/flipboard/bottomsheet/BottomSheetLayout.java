// Stand-in for Flipboard's bottomsheet library (no registry serves it): a FrameLayout that shows
// one sheet view at its bottom edge over a dimmed backdrop; a tap on the backdrop dismisses it.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View backdrop;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the given view as the sheet, replacing one already shown. */
    public void showWithSheetView(View sheet) {
        // The sheet appears and goes at once, with no animation, and cannot be dragged, unlike
        // Flipboard's BottomSheetLayout, which animates it and lets it be swiped down.
        dismissSheet();
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(0x80000000);
        backdrop.setClickable(true);
        backdrop.setOnClickListener(v -> dismissSheet());
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheetView = sheet;
        sheetView.setClickable(true);
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** Removes the sheet and its backdrop; nothing happens when no sheet is shown. */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (backdrop != null) {
            removeView(backdrop);
            backdrop = null;
        }
    }
}
