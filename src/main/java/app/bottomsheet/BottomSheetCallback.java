/*
 * Declares two hooks on a BottomSheetLayout that take the same scroll distance, peek height and
 * position in dp plus the content view: one reacts, one returns an offset.
 */
package app.bottomsheet;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

public interface BottomSheetCallback {
    void onSheetScrolled(
        float scrolledDp,
        float peekHeightDp,
        float currentPositionDp,
        BottomSheetLayout bottomSheet,
        View bottomSheetContent
    );

    float calculateOffset(
        float scrolledDp,
        float peekHeightDp,
        float currentPositionDp,
        BottomSheetLayout bottomSheet,
        View bottomSheetContent
    );
}
