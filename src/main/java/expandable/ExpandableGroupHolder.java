/*
 * Group-row holder that registers itself as its row's click listener. On a tap it maps its adapter
 * position to a group index through getIndices and asks the adapter to toggle that group.
 */
package expandable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Group row of an ExpandableAdapter. A tap expands or collapses the group.
 */
public class ExpandableGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean expanded = false;

    public ExpandableGroupHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setExpandedState(boolean expand) {
        expanded = expand;
    }

    @Override
    public void onClick(View v) {
        ExpandableAdapter adapter = (ExpandableAdapter) getBindingAdapter();
        int groupIndex = adapter.getIndices(getBindingAdapterPosition())[0];
        // A negative group index from getIndices means no group row, so the tap is ignored.
        if (groupIndex >= 0) {
            adapter.toggleGroup(groupIndex);
        }
    }
}
