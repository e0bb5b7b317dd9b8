/*
 * Gives BottomSheetCallback a default calculateOffset: the first argument divided by the second,
 * times 0.7, so 50 and 100 give 0.35; onSheetScrolled stays abstract.
 */
package app.bottomsheet;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

public abstract class SheetOffsetCallback implements BottomSheetCallback {
    @Override
    public float calculateOffset(
        float offsetDp,
        float closeThreshold,
        float openRatio,
        BottomSheetLayout sheet,
        View content
    ) {
        return offsetDp / closeThreshold * 0.7F;
    }
}
