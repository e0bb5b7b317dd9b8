/*
 * Shows recipe steps as single text rows tinted with the theme color and reports row taps to an
 * optional listener. setItems replaces the list, and a null list shows no rows.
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

import listeners.OnItemClickListener;
import app.recipe.RecipeStep;
import util.ClickGuard;
import util.ViewStyler;

public class TextItemAdapter2 extends RecyclerView.Adapter {

    private OnItemClickListener listener = null;
    private ArrayList<RecipeStep> items = new ArrayList<>();


    public void bindItem(TextItemViewHolder holder, int position) {
        holder.label.setText(items.get(position).getText());
        // The color is applied on every bind rather than once when the holder is created.
        holder.label.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
    }



    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_step_text, parent, false));
    }



    public void setItems(ArrayList v) {
        // A null list is replaced by an empty one, and a non-null list is kept as given; all rows
        // are redrawn.
        this.items = v == null ? new ArrayList<>() : v;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TextItemViewHolder) holder, position);
    }




    class TextItemViewHolder extends RecyclerView.ViewHolder {

        private TextView label;


        public TextItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_label);
            // Styling runs once per holder, when it is created, so recycled rows keep it.
            ViewStyler.applyDefault(itemView.getContext(), label);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing fires while ClickGuard is blocked or no listener is set. The
                    // reported position comes from getAdapterPosition().
                    if (!ClickGuard.isBlocked() && listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

}
