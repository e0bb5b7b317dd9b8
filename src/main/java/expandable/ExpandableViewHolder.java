/*
 * Group holder that routes the adapter's setExpandedState through setExpanded, so a subclass
 * overriding setExpanded sees each state change, and calling super keeps the stored flag.
 */
package expandable;

import android.view.View;

/**
 * Parent row of a SectionedAdapter; setExpanded receives the row's state on each bind and toggle.
 */
public class ExpandableViewHolder extends ExpandableGroupHolder {

    public ExpandableViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expand) {
        super.setExpandedState(expand);
    }

    @Override
    public void setExpandedState(boolean expand) {
        setExpanded(expand);
    }
}
