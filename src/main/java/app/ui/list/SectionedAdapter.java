/*
 * Flattens ingredient groups into one list of rows: a header row for each named group, followed by
 * one row per ingredient. buildItems turns the groups into Selection objects, and each row's view
 * type comes from its Selection's state. onCreateViewHolder and onBindViewHolder use that type to
 * pick the header or ingredient layout and its binder. Ingredient rows show the description with
 * its detail, the name and an optional amount note, all tinted with the theme color.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

import listeners.OnItemClickListener;
import app.recipe.IngredientGroup2;
import app.recipe.Ingredient2;
import app.recipe2.Selection;
import util.ViewStyler;

public class SectionedAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener = null;
    /**
     * Rows in display order; buildItems clears and refills this list in place.
     */
    private ArrayList<Selection> items = new ArrayList<>();


    // groups with a name get a header row, followed by one row per ingredient
    private void buildItems(ArrayList<IngredientGroup2> ingredientGroups) {
        // Clearing first makes each call replace the earlier rows instead of adding to them.
        this.items.clear();

        // Example: a group named Base with 2 ingredients, then an unnamed group with 1, gives 4
        // rows: a header, 2 ingredient rows, then 1 ingredient row with no header.
        for (int i = 0; i < ingredientGroups.size(); i++) {
            if (!TextUtils.isEmpty(ingredientGroups.get(i).getName())) {
                this.items.add(new Selection().fromEmpty(ingredientGroups.get(i)));
            }

            for (Ingredient2 ing : ingredientGroups.get(i).getIngredients()) {
                this.items.add(new Selection().fromSource(ing));
            }
        }
    }

    
    @Override
    public int getItemViewType(int position) {
        // The state doubles as the view type, so Selection states must match the 0 and 1 used when
        // creating and binding rows.
        return items.get(position).getState();
    }



    private void bindItem(SectionItemViewHolder holder, int position) {
        // Description and detail are joined with a single space.
        holder.primary.setText(items.get(position).getDescription() + " " + items.get(position).getDetail());
        holder.primary.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));

        holder.secondary.setText(items.get(position).getName());
        holder.secondary.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));

        // The note is hidden when getAmountDisplayName() is null or empty, and shows that text
        // otherwise.
        // Both branches set visibility because holders are recycled.
        if (TextUtils.isEmpty(items.get(position).getAmountDisplayName())) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(items.get(position).getAmountDisplayName());
        }
        holder.note.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
    }



    private void bindHeader(SectionHeaderViewHolder holder, int position) {
        holder.header.setText(items.get(position).getName());
    }



    public void setSections(ArrayList<IngredientGroup2> v) {
        // A null argument yields no rows rather than an exception.
        buildItems(v == null ? new ArrayList<>() : v);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // A type other than 0 or 1 binds nothing.
            case 0: bindHeader((SectionHeaderViewHolder) holder, position); break;
            case 1: bindItem((SectionItemViewHolder) holder, position); break;
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the ingredient layout, and every other type, 0 included, gets the header
        // layout.
        if (viewType == 1) {
            return new SectionItemViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_section_ingredient, parent, false));
        } else {
            return new SectionHeaderViewHolder((LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_section_header, parent, false)));
        }
    }



    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView header;


        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.item_header);

            ViewStyler.apply(itemView.getContext(), ViewStyler.TITLE, header);
        }
    }



    class SectionItemViewHolder extends RecyclerView.ViewHolder {

        private TextView primary;
        private TextView secondary;
        private TextView note;


        public SectionItemViewHolder(View itemView) {
            super(itemView);
            primary = itemView.findViewById(R.id.item_primary);
            secondary = itemView.findViewById(R.id.item_secondary);
            note = itemView.findViewById(R.id.item_note);

            ViewStyler.applyDefaults(itemView.getContext(), primary, secondary, note);
        }
    }

}
