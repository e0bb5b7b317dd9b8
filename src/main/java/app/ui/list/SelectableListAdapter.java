/*
 * Shows RecipeAlias names as a list with one extra "add" row at the end, plus an optional
 * single-choice mode marked by dots. toggleSelectionMode switches the dots on or off and clears
 * the choice. In selection mode a tap stores the tapped position, rebinds the old and new rows,
 * and reports the position to the listener. Outside selection mode taps are ignored.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe.RecipeAlias;
import util.ClickGuard;
import util.ViewStyler;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.SelectableViewHolder> {
    private ArrayList<RecipeAlias> items;
    /**
     * RecyclerView.NO_POSITION (-1) means nothing is chosen. It is reset on every toggle but kept
     * by setItems, so after new items arrive it refers to whatever row is at that index.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private boolean selectionMode = false;

    private OnItemClickListener clickListener = null;

    public SelectableListAdapter() {
        this.items = new ArrayList();
    }

    /**
     * Returns the internal list itself, so callers can change the adapter's data without a notify.
     */
    public ArrayList<RecipeAlias> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, int position) {
        bindItem(holder, position);
    }

    // one extra row for the "add" entry at the end
    @Override
    public int getItemCount() {
        // Positions 0 to size-1 are aliases, and position size is the add row. With 3 aliases the
        // count is 4 and position 3 is "add". With no aliases only the add row is shown.
        return items.size() + 1;
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {
        private View dotView;
        private TextView labelView;

        public SelectableViewHolder(@NonNull View itemView) {
            super(itemView);

            dotView = itemView.findViewById(R.id.dot_indicator);
            labelView = itemView.findViewById(R.id.selectable_label);

            ViewStyler.applySecondaryStyle(itemView.getContext(), labelView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This guard uses a 200 ms interval. The add row can be chosen too, in which
                    // case the listener gets items.size().
                    if (!ClickGuard.isRapidClick(200L) && isSelectionMode()) {
                        int previousPosition = selectedPosition;
                        selectedPosition = getAdapterPosition();
                        // refresh the previously and the newly selected row
                        SelectableListAdapter.this.notifyItemChanged(previousPosition);
                        SelectableListAdapter.this.notifyItemChanged(selectedPosition);

                        if (clickListener != null) {
                            clickListener.onItemClick(selectedPosition);
                        }
                    }
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Clearing the choice and rebinding every row shows or hides all dots at once.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void bindItem(@NonNull SelectableViewHolder holder, int position) {
        // The trailing row has no alias behind it. It shows the add label in the default colour,
        // while alias rows use the theme colour.
        if(position == items.size()) {
            holder.labelView.setText(holder.itemView.getContext().getString(R.string.lbl_add));
            holder.labelView.setTextColor(SettingsActivity.getDefaultColor(holder.itemView.getContext()));
        } else {
            holder.labelView.setText(items.get(position).getName());
            holder.labelView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        }
        if(selectionMode) {
            holder.dotView.setVisibility(View.VISIBLE);
            // The filled dot marks only the stored position, so at most one row shows it.
            holder.dotView.setBackgroundResource(selectedPosition == position ? R.drawable.dot_filled : R.drawable.dot_empty);
        } else {
            holder.dotView.setVisibility(View.GONE);
        }
    }

    public void setItems(ArrayList<RecipeAlias> items) {
        this.items = (items == null)
                ? new ArrayList<>()
                : items;
        notifyDataSetChanged();
    }
}
