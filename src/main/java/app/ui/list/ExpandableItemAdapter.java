/*
 * Shows ingredient groups as expandable rows on top of ExpandableAdapter, with each group's
 * ingredients listed as child rows. Group rows show a title and amount line. Child rows show the
 * amount with its unit, the name, and an indicator that depends on the ingredient's status. When
 * editMode is on, a group tap flips that group's own expanded flag and redraws only that group,
 * which swaps its add or cancel icon. When editMode is off, the tap goes to the base class. A
 * child tap toggles the ingredient's status, moves the child to its original index or to the end
 * of the group, and passes the group to SessionManager.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import util.ClickGuard;
import util.Logger;
import util.ViewStyler;
import app.recipe.Ingredient2;
import app.recipe.IngredientGroup;
import app.session.SessionManager;
import expandable.ExpandableAdapter;
import expandable.ExpandableChildHolder;
import expandable.ExpandableGroupHolder;
import expandablemodel.ExpandableGroup;
import listener.OnChildActionListener;

public class ExpandableItemAdapter extends ExpandableAdapter<IngredientGroup> {
    /**
     * Changes both how group rows are drawn and how group taps are handled. Only setEditMode
     * writes it.
     */
    private boolean editMode = false;
    /**
     * Receives taps on a group's two action views, as the group position plus action 0 or 1.
     */
    private OnChildActionListener listener = null;

    public ExpandableItemAdapter(List<IngredientGroup> groups) {
        super(groups);
    }

    class GroupViewHolder extends ExpandableGroupHolder
    {
        private TextView titleView;
        private View expandView;
        private ImageView arrowView;
        private TextView detailView;
        private TextView firstActionView;
        private TextView secondActionView;
        public GroupViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.titleView);
            this.detailView = itemView.findViewById(R.id.detailView);
            this.arrowView = itemView.findViewById(R.id.arrowView);
            this.expandView = itemView.findViewById(R.id.expandView);
            this.firstActionView = itemView.findViewById(R.id.firstActionView);
            this.secondActionView = itemView.findViewById(R.id.secondActionView);
            // Both action views start hidden, and setExpandedState hides them again in both
            // states, so the code shown here never makes them visible.
            this.firstActionView.setVisibility(View.GONE);
            this.secondActionView.setVisibility(View.GONE);
            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.styleRes, titleView, firstActionView, secondActionView);
            ViewStyler.applyDetailStyle(itemView.getContext(), detailView);

            this.firstActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isClickBlocked())
                        return;
                    // The first action reports action 0, but only if ClickGuard does not block the
                    // tap and a listener is set.
                    if (listener != null) {
                        listener.onAction(getPosition(), 0);
                    }
                }
            });
            this.secondActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second action reports action 1 for the same group position.
                    listener.onAction(getPosition(), 1);
                }
            });
        }

        @Override
        public void setExpandedState(boolean expand) {
            // The base class state is updated first. After that, the arrow shows ic_action_pause
            // when the group is expanded and ic_action_arrow_down when it is collapsed.
            super.setExpandedState(expand);
            if (expand) {
                this.arrowView.setImageResource(R.mipmap.ic_action_pause);
                this.firstActionView.setVisibility(View.GONE);
                this.secondActionView.setVisibility(View.GONE);
            }
            else {
                this.arrowView.setImageResource(R.mipmap.ic_action_arrow_down);
                this.secondActionView.setVisibility(View.GONE);
                this.firstActionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // In edit mode the tap never reaches super.onClick. It only flips the group's expanded
            // flag, and notifyGroupChanged rebinds that group so bindGroupItem can switch between
            // the cancel and add backgrounds.
            if (editMode) {
                Logger.debug("hello");
                int pos = getPosition();
                // toggle expanded flag
                getItems().get(pos).setExpanded(!getItems().get(pos).isExpanded());
                notifyGroupChanged(pos);
            }
            else
                super.onClick(v);
        }
    }

    class ChildViewHolder extends ExpandableChildHolder
    {
        private TextView titleView;
        private TextView valueView;
        private View indicatorView;
        public ChildViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.childTitleView);
            this.valueView = itemView.findViewById(R.id.valueView);
            this.indicatorView = itemView.findViewById(R.id.indicatorView);
            ViewStyler.applyPairStyle(itemView.getContext(), titleView, valueView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Taps that ClickGuard.isThrottled(200L) rejects are dropped before the list
                    // is changed.
                    if (ClickGuard.isThrottled(200L))
                        return;
                    int groupPos = getGroupPosition();
                    int childPos = getChildPosition();
                    // The group is captured before the move, and the same object is passed to
                    // SessionManager at the end.
                    IngredientGroup group = getItems().get(groupPos);
                    Ingredient2 child = (Ingredient2) group.getChildren().get(childPos);
                    // The status is flipped first, and the child is then read back at the same
                    // index to choose where it goes. notifyChildRemoved is sent before the list
                    // itself is changed.
                    child.toggleStatus();
                    notifyChildRemoved(groupPos, childPos);

                    // Reposition the toggled child according to its new status
                    if ("0".equals(((Ingredient2) getItems().get(groupPos).getChildren().get(childPos)).getStatus())) {
                        // Status "0": back to its original position
                        Ingredient2 movedChild = (Ingredient2) getItems().get(groupPos).getChildren().remove(childPos);
                        // List.add throws IndexOutOfBoundsException unless getOriginalPos is
                        // between 0 and the size after removal. Example: children A,B,C with
                        // original positions 0,1,2. Tapping A appends it, giving B,C,A. Tapping A
                        // again moves it back to index 0, giving A,B,C.
                        getItems().get(groupPos).getChildren().add(movedChild.getOriginalPos(), movedChild);
                        notifyChildInserted(groupPos, childPos, movedChild.getOriginalPos());
                    } else {
                        // Any other status: to the end of the group
                        Ingredient2 movedChild = (Ingredient2) getItems().get(groupPos).getChildren().remove(childPos);
                        // Appending puts the child at index size-1. That index goes to
                        // notifyChildInserted along with the child's old index.
                        getItems().get(groupPos).getChildren().add(movedChild);
                        notifyChildInserted(groupPos, childPos, getItems().get(groupPos).getChildren().size() - 1);
                    }
                    // Runs after every toggle, in both directions, and passes the whole group
                    // rather than the one child.
                    SessionManager.getInstance().addShoppingItem(group);
                }
            });
        }
    }

    @Override
    public void bindChild(ExpandableChildHolder holder, int groupIndex, int childIndex, Object item) {
        ChildViewHolder childHolder = (ChildViewHolder)holder;
        Ingredient2 ingredient = (Ingredient2)item;
        bindChildItem(childHolder, groupIndex, childIndex, ingredient);
    }

    @Override
    public void bindGroup(ExpandableGroupHolder holder, int groupIndex, ExpandableGroup item) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        IngredientGroup group = (IngredientGroup)item;
        bindGroupItem(groupHolder, groupIndex, group);
    }

    /**
     * Collapses every group before rebuilding, so no group's expanded state carries over into the
     * new mode. rebuild(false) redraws the rows with the new mode's icons.
     */
    public void setEditMode(boolean enabled) {
        this.editMode = enabled;
        for (IngredientGroup group : getItems()) {
            group.setExpanded(false);
        }
        rebuild(false);
    }

    public void bindChildItem(ChildViewHolder holder, int groupIndex, int childIndex, Ingredient2 ingredient) {
        // Shows the value and unit joined by one space, for example "200 g", and colours both text
        // views with the current theme colour.
        holder.titleView.setText(ingredient.getValue() + " " + ingredient.getUnit());
        holder.titleView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        holder.valueView.setText(ingredient.getName());
        holder.valueView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        // The indicator is hidden only for status "0" and shown for every other status, null
        // included.
        boolean added = "0".equals(ingredient.getStatus());
        holder.indicatorView.setVisibility(added ? View.GONE : View.VISIBLE);
    }

    public void bindGroupItem(GroupViewHolder holder, int index, IngredientGroup item)
    {

        // Edit mode shows expandView instead of the arrow. Its background is ic_action_cancel when
        // the group is expanded and ic_action_add when it is collapsed. Normal mode shows the
        // arrow and hides expandView.
        if (this.editMode)
        {
            holder.expandView.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
            if(item.isExpanded())
                holder.expandView.setBackgroundResource(R.drawable.ic_action_cancel);
            else
                holder.expandView.setBackgroundResource(R.drawable.ic_action_add);
        }
        else {
            holder.expandView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(item.getTitle());
        // The detail line fills the quantity_unit string resource with the group's amount and
        // unit.
        holder.detailView.setText(holder.itemView.getContext().getString(R.string.quantity_unit, item.getAmount(), item.getUnit()));
    }

    @Override
    public ChildViewHolder createChildHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expand_pair, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_expandable_group, parent, false));
    }

    public void setListener(OnChildActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<IngredientGroup> items)
    {
        if (null == items)
            items = new ArrayList<>();
        // A null argument becomes an empty list before setGroups receives it.
        setGroups(items, true);
    }
}
