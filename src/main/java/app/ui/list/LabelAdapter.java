/*
 * Shows FaqCategory names as one-line text rows in a RecyclerView. setItems stores the list and
 * redraws every row. bindItem sets only the text, so the row's image view keeps whatever the
 * layout gives it. A tap goes to the click listener with the adapter position, unless ClickGuard
 * blocks it.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;

import java.util.ArrayList;

import util.ClickGuard;
import util.ViewStyler;
import app.recipe.FaqCategory;
import listeners.OnItemClickListener;

public class LabelAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener listener = null;
    class LabelViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private TextView textView;
        public LabelViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.textView = itemView.findViewById(R.id.textView);
            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.styleRes, textView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isClickBlocked())
                        return;
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
    /**
     * Raw list that bindItem casts to FaqCategory, so every element must be one.
     */
    private ArrayList items = new ArrayList();


    public void bindItem(LabelViewHolder holder, int pos)
    {
        FaqCategory category = (FaqCategory)items.get(pos);
        // Only the name is bound, and imageView is never set from the data.
        holder.textView.setText(category.getName());
    }


    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_text_item, parent, false);
        return new LabelViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        LabelViewHolder vHolder = (LabelViewHolder)holder;
        bindItem(vHolder, pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items)
    {
        // A null argument becomes an empty list, so getItemCount never sees null.
        if (null == items)
            items = new ArrayList();
        this.items = items;
        notifyDataSetChanged();
    }
}
