/*
 * Adapts ExpandableAdapter to ParentItem groups by forwarding its four abstract hooks to
 * entry-holder and expandable-holder methods with narrower types. The creation hooks return
 * ExpandableViewHolder and EntryViewHolder, and binding casts back to exactly those types, so
 * holders must come from these hooks. getGroups and getSections both return the same list as
 * getItems, and notifyChanged simply runs rebuild.
 */
package expandable;

import android.view.ViewGroup;

import java.util.List;

import app.list.ParentItem;
import expandablemodel.ExpandableGroup;

/**
 * ExpandableAdapter over parent items (app.list.ParentItem): each parent row is an expandable
 * holder, each of its steps an entry holder.
 */
public abstract class SectionedAdapter extends ExpandableAdapter<ParentItem> {

    /**
     * Takes a raw List that passes unchecked to the generic constructor; its elements must be
     * ParentItem for the bind cast to succeed.
     */
    public SectionedAdapter(List groups) {
        super(groups);
    }

    public abstract EntryViewHolder onCreateEntryViewHolder(ViewGroup parent, int viewType);

    public abstract ExpandableViewHolder onCreateExpandableViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindEntryViewHolder(EntryViewHolder holder, int groupIndex, int childIndex, Object child);

    public abstract void onBindExpandableViewHolder(ExpandableViewHolder holder, int groupIndex, ParentItem group);

    public List getGroups() {
        return getItems();
    }

    public List getSections() {
        return getItems();
    }

    public void notifyChanged(boolean keepExpanded) {
        rebuild(keepExpanded);
    }

    @Override
    public ExpandableGroupHolder createGroupHolder(ViewGroup parent, int viewType) {
        return onCreateExpandableViewHolder(parent, viewType);
    }

    @Override
    public ExpandableChildHolder createChildHolder(ViewGroup parent, int viewType) {
        return onCreateEntryViewHolder(parent, viewType);
    }

    @Override
    public void bindGroup(ExpandableGroupHolder holder, int groupIndex, ExpandableGroup group) {
        onBindExpandableViewHolder((ExpandableViewHolder) holder, groupIndex, (ParentItem) group);
    }

    @Override
    public void bindChild(ExpandableChildHolder holder, int groupIndex, int childIndex, Object child) {
        onBindEntryViewHolder((EntryViewHolder) holder, groupIndex, childIndex, child);
    }
}
