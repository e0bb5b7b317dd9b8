/*
 * Child-row holder that works out its group and child indices on demand by passing its current
 * adapter position to ExpandableAdapter.getIndices, so the values follow expand and collapse
 * without being stored.
 */
package expandable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Child row of an ExpandableAdapter, with the indices of its group and of itself in that group.
 */
public class ExpandableChildHolder extends RecyclerView.ViewHolder {

    public ExpandableChildHolder(View itemView) {
        super(itemView);
    }

    public int getGroupPosition() {
        return ((ExpandableAdapter) getBindingAdapter()).getIndices(getBindingAdapterPosition())[0];
    }

    public int getChildPosition() {
        return ((ExpandableAdapter) getBindingAdapter()).getIndices(getBindingAdapterPosition())[1];
    }
}
