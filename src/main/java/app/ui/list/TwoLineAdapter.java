/*
 * Shows ingredient summaries as two-line rows, the text above and the amount with its unit below,
 * both tinted with the theme color. There is no click handling.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

import app.recipe.IngredientSummary;
import util.ViewStyler;

public class TwoLineAdapter extends RecyclerView.Adapter {

    /**
     * Replaced as a whole by setItems and never null.
     */
    private ArrayList<IngredientSummary> items = new ArrayList<>();


    public void bindItem(TwoLineViewHolder holder, int position) {
        holder.title.setText(items.get(position).getText());
        holder.title.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));

        // Both lines take the theme color on each bind, not only when the holder is created.
        holder.subtitle.setText(items.get(position).getAmountWithUnit());
        holder.subtitle.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
    }



    @Override
    public TwoLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoLineViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_two_line, parent, false));
    }



    public void setItems(ArrayList<IngredientSummary> items) {
        // Null becomes an empty list, so getItemCount and bindItem never read a null list.
        this.items = (items == null ? new ArrayList<>() : items);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TwoLineViewHolder) holder, position);
    }



    class TwoLineViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;


        public TwoLineViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);

            // The top line gets the title style and the amount line the default style.
            ViewStyler.apply(itemView.getContext(), ViewStyler.TITLE, title);
            ViewStyler.applyDefault(itemView.getContext(), subtitle);
        }
    }

}
