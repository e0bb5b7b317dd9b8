/*
 * Shows a list of Article entries as rows with an icon, a title, an optional subtitle and a check
 * icon for scheduled entries. setItems swaps in the given list, using an empty one for null, and
 * refreshes all rows. Each bind reads the entry at the position and sets every view, so a recycled
 * row keeps nothing from its previous entry. A row tap reports the holder's adapter position to
 * the click listener unless ClickGuard blocks it.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import listeners.OnItemClickListener;
import app.recipe.Article;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;
import at.evterel.dampfguide.R;

import java.util.ArrayList;

public class TextItemAdapter extends RecyclerView.Adapter {

    private OnItemClickListener clickListener = null;

    private ArrayList<Article> items = new ArrayList<>();

    /**
     * Read by the row click handler at tap time, so a listener set after rows exist still takes
     * effect.
     */
    static OnItemClickListener getClickListener(TextItemAdapter adapter) {
        return adapter.clickListener;
    }

    /**
     * Sets the item objects for the recyclerview and refreshes it. A null list gives an empty list.
     */
    public void setItems(ArrayList<Article> items){
        // The given list itself is stored, not a copy, so later changes to it show after the next
        // refresh.
        this.items = items == null ? new ArrayList<>() : items;
        this.notifyDataSetChanged();
    }


    /**
     * Binds the item at the given position: icon, title, optional subtitle and the check icon.
     */
    public void bindItem(TextItemViewHolder holder, int position) {


        //Loads the image, or falls back to the item's drawable resource.
        if (!TextUtils.isEmpty(items.get(position).getImage())) {
            // TextUtils.isEmpty is true for both null and an empty string, so only a non-empty
            // image reaches Glide. Glide then shows the indicator while loading and the
            // placeholder drawable if the load fails.
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(items.get(position).getImage())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(TextItemViewHolder.getIcon(holder));
        } else {
            // The entry's index is used as a drawable resource id.
            TextItemViewHolder.getIcon(holder).setImageResource(items.get(position).getIndex());
        }

        TextItemViewHolder.getTitle(holder).setText(items.get(position).getTitle());


        // An empty or null sub headline hides the subtitle. Both branches set visibility so a
        // recycled row does not keep the previous entry's state.
        if (TextUtils.isEmpty(items.get(position).getSubHeadline())) {
            TextItemViewHolder.getSubtitle(holder).setVisibility(View.GONE);
        } else {
            TextItemViewHolder.getSubtitle(holder).setVisibility(View.VISIBLE);
            TextItemViewHolder.getSubtitle(holder).setText(items.get(position).getSubHeadline());
        }

        boolean isScheduled = items.get(position).isScheduled();
        // The check icon is visible only for scheduled entries and hidden for all others.
        ImageView icon = TextItemViewHolder.getCheckIcon(holder);
        if(isScheduled)
            icon.setVisibility(View.VISIBLE);
        else
            icon.setVisibility(View.GONE);

    }

    /**
     * Inflates the layout for the item view of the recyclerview.
     */
    @Override
    @NonNull
    public TextItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // One layout serves every row, and the type argument is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textitem, parent, false);
        return new TextItemViewHolder(view);
    }

    /**
     * Sets the listener that receives the position of a clicked item.
     */
    public void setClickListener(OnItemClickListener pl) {
        this.clickListener = pl;
    }

    /**
     * Returns the number of items in the list.
     * The size of the list is the number of recyclerview items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds the holder at the given position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TextItemViewHolder) holder, position);
    }

    /**
     * Holds the views of one list item.
     */
    class TextItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private ImageView checkIcon;

        public TextItemViewHolder(View view) {
            super(view);

            this.icon = (ImageView) view.findViewById(R.id.item_image_thumbnail);
            this.title = (TextView) view.findViewById(R.id.item_textitem_title);
            this.subtitle = (TextView) view.findViewById(R.id.item_textitem_subtitle);
            this.checkIcon = (ImageView) view.findViewById(R.id.item_textitem_checkicon);

            // The title gets the default style and the subtitle the base style, once per holder
            // rather than on every bind.
            ViewStyler.applyStyle(view.getContext(), ViewStyler.defaultStyle, title);
            ViewStyler.applyBaseStyle(view.getContext(), subtitle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped while ClickGuard blocks clicks or when no click listener is
                    // set.
                    if (!ClickGuard.isBlocked() && getClickListener(TextItemAdapter.this) != null)
                        getClickListener(TextItemAdapter.this).onItemClick(getAdapterPosition());
                }
            });

        }

        static ImageView getIcon(TextItemViewHolder holder) {
            return holder.icon;
        }

        static ImageView getCheckIcon(TextItemViewHolder holder) {
            return holder.checkIcon;
        }

        static TextView getSubtitle(TextItemViewHolder holder) {
            return holder.subtitle;
        }

        static TextView getTitle(TextItemViewHolder holder) {
            return holder.title;
        }

    }
}
