/*
 * Shows a fixed list of five ranked rows, each pairing an identifier's value text with a star
 * label that counts down from five.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe2.Identifier;
import util.ViewStyler;

public class RankingAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener = null;
    private ArrayList<Identifier> items = new ArrayList<>();


    public void bindItem(RankViewHolder holder, int position) {
        holder.valueView.setText(items.get(position).getValue());
        // The star count falls as the position rises: row 0 shows 5, row 2 shows 3 and row 4 shows
        // 1, each passed as text into the ranking_stars format string.
        holder.rankView.setText(holder.itemView.getContext().getString(R.string.ranking_stars, String.valueOf(5 - position)));
    }



    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false));
    }



    public void setItems(ArrayList<Identifier> v) {
        // A null list is replaced by an empty one before the redraw.
        this.items = v == null ? new ArrayList<>() : v;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The row count is fixed at five whatever setItems receives, so bindItem is called for
        // positions 0 to 4.
        return 5;
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RankViewHolder) holder, position);
    }




    class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView rankView;
        private TextView valueView;


        public RankViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.item_rank);
            valueView = itemView.findViewById(R.id.item_value);

            // The value line gets the title style and the rank line the default style.
            ViewStyler.apply(itemView.getContext(), ViewStyler.TITLE, valueView);
            ViewStyler.applyDefault(itemView.getContext(), rankView);
        }
    }

}
