/*
 * Two-argument click callback; onAction is a default alias that forwards straight to onItemClick.
 */
package listener;

/** Button of an expandable group row: group position and action (0 or 1). */
public interface OnChildActionListener {
    void onItemClick(int groupIndex, int action);

    default void onAction(int position, int action) {
        onItemClick(position, action);
    }
}
