/*
 * Flattens a list of groups into RecyclerView rows and keeps one expanded flag per group in a
 * parallel list. getFlatPosition and getIndices translate between group and child indices and row
 * positions by walking the groups from the start, so each lookup costs time linear in the number
 * of groups. Subclasses create and bind the holders, and the holders call back into getIndices and
 * toggleGroup. After groups are added or removed, rebuild or setGroups must run before any lookup,
 * because the walks read the flags by group index.
 */
package expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import expandablemodel.ExpandableGroup;

/**
 * RecyclerView adapter over groups and their children. The rows are the groups in order, each
 * followed by its children while it is expanded. Positions are worked out from the groups on each
 * call, so a child list changed in place is seen at once.
 */
public abstract class ExpandableAdapter<G extends ExpandableGroup> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Group rows and child rows are told apart only by getIndices returning a child index of -1.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private List<G> groups;
    /**
     * One flag per group, aligned by index with groups; rebuild keeps its size equal to
     * groups.size().
     */
    private final ArrayList<Boolean> expanded = new ArrayList<>();

    public ExpandableAdapter(List<G> groups) {
        setGroups(groups, false);
    }

    public abstract ExpandableGroupHolder createGroupHolder(ViewGroup parent, int viewType);

    public abstract ExpandableChildHolder createChildHolder(ViewGroup parent, int viewType);

    public abstract void bindGroup(ExpandableGroupHolder holder, int groupIndex, ExpandableGroup group);

    public abstract void bindChild(ExpandableChildHolder holder, int groupIndex, int childIndex, Object child);

    public List<G> getItems() {
        return groups;
    }

    /**
     * Replaces the groups. With keepExpanded a group keeps the state of the group at its index
     * before; otherwise every group takes its initial state.
     */
    public void setGroups(List<G> groups, boolean keepExpanded) {
        this.groups = groups;
        rebuild(keepExpanded);
    }

    public void rebuild(boolean keepExpanded) {
        for (int i = 0; i < groups.size(); i++) {
            boolean state = groups.get(i).isInitiallyExpanded();
            // Example: with keepExpanded and three old flags, new groups 0 to 2 keep those flags
            // and a new group 3 takes isInitiallyExpanded().
            if (keepExpanded && i < expanded.size()) {
                state = expanded.get(i);
            }
            if (i < expanded.size()) {
                expanded.set(i, state);
            } else {
                expanded.add(state);
            }
        }
        // Flags for groups that no longer exist are dropped, so a later keepExpanded rebuild
        // cannot hand a stale flag to a newly added group.
        while (expanded.size() > groups.size()) {
            expanded.remove(expanded.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void toggleGroup(int groupIndex) {
        // The row is computed before the flag flips; only earlier groups feed the sum, so the
        // result is the same either way.
        int flat = getFlatPosition(groupIndex, -1);
        int count = groups.get(groupIndex).getChildren().size();
        boolean expand = !expanded.get(groupIndex);
        expanded.set(groupIndex, expand);
        // The group row is refreshed so its holder rebinds and receives the new state through
        // setExpandedState.
        notifyItemChanged(flat);
        // The children sit right after the group row; for example, a group at row 4 with 3
        // children inserts or removes rows 5 to 7.
        if (expand) {
            notifyItemRangeInserted(flat + 1, count);
        } else {
            notifyItemRangeRemoved(flat + 1, count);
        }
    }

    public void notifyGroupChanged(int groupIndex) {
        notifyItemChanged(getFlatPosition(groupIndex, -1));
    }

    /**
     * Only earlier groups feed the position, so removing the child from its list before or after
     * this call gives the same row; the group must be expanded, as a collapsed group has no child
     * rows.
     */
    public void notifyChildRemoved(int groupIndex, int childIndex) {
        notifyItemRemoved(getFlatPosition(groupIndex, childIndex));
    }

    /**
     * Reports the child now at toIndex as inserted; the row it left at fromIndex was reported
     * removed before.
     */
    public void notifyChildInserted(int groupIndex, int fromIndex, int toIndex) {
        notifyItemInserted(getFlatPosition(groupIndex, toIndex));
    }

    /** Row of a group (childIndex -1) or of one of its children. */
    int getFlatPosition(int groupIndex, int childIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += 1 + (expanded.get(i) ? groups.get(i).getChildren().size() : 0);
        }
        // Example: with groups of 2 and 3 children and the first expanded, group 1 is at row 0+1+2
        // = 3 and its child 0 at 3+1+0 = 4; a childIndex of -1 cancels the +1.
        return flat + 1 + childIndex;
    }

    /** {group, child} of a row; child is -1 for a group row. */
    int[] getIndices(int flatPosition) {
        int flat = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flat == flatPosition) {
                return new int[]{i, -1};
            }
            int children = expanded.get(i) ? groups.get(i).getChildren().size() : 0;
            // Rows flat+1 through flat+children belong to group i; for example, with flat 3 and 2
            // children, row 5 gives child 5-3-1 = 1, and a collapsed group matches only at its own
            // row.
            if (flatPosition <= flat + children) {
                return new int[]{i, flatPosition - flat - 1};
            }
            flat += 1 + children;
        }
        // Returned for a position past the last row.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + (expanded.get(i) ? groups.get(i).getChildren().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the child index to the row's view type: 0 for a group row, 1 for a child row.
        return getIndices(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subclasses receive the same viewType and must return a holder of the matching kind,
        // because binding casts it.
        if (viewType == TYPE_GROUP) {
            return createGroupHolder(parent, viewType);
        }
        return createChildHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] indices = getIndices(position);
        if (indices[1] < 0) {
            ExpandableGroupHolder groupHolder = (ExpandableGroupHolder) holder;
            // The holder learns its expanded state before bindGroup runs, so bindGroup can rely on
            // it.
            groupHolder.setExpandedState(expanded.get(indices[0]));
            bindGroup(groupHolder, indices[0], groups.get(indices[0]));
        } else {
            bindChild((ExpandableChildHolder) holder, indices[0], indices[1],
                    groups.get(indices[0]).getChildren().get(indices[1]));
        }
    }
}
