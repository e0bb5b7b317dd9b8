/*
 * Child-row holder that adds nothing to ExpandableChildHolder; it gives SectionedAdapter a
 * distinct type to cast to.
 */
package expandable;

import android.view.View;

/**
 * Entry (child) row of a SectionedAdapter.
 */
public class EntryViewHolder extends ExpandableChildHolder {

    public EntryViewHolder(View itemView) {
        super(itemView);
    }
}
