/*
 * Shows RecipeTitle entries as cards, each with a remote image, a styled name and a short
 * description. setItems supplies the rows, and bindItem fills each recycled holder. Styling is
 * applied once per holder when it is created, not on every bind. Taps go through ClickGuard and
 * are then reported to the optional OnItemClickListener as the adapter position.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe.RecipeTitle;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {
    /**
     * Never null, because null passed to setItems becomes an empty list. The list is the caller's
     * own instance, so changes made to it show only after a notify call.
     */
    private ArrayList<RecipeTitle> items;
    private OnItemClickListener clickListener = null;

    public CardListAdapter() {
        this.items = new ArrayList();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView secondImageView;
        private TextView titleView;
        private TextView subtitleView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.card_image);
            secondImageView = itemView.findViewById(R.id.second_imageview);
            titleView = itemView.findViewById(R.id.card_title);
            subtitleView = itemView.findViewById(R.id.card_subtitle);

            // Styles are set here, once per holder, because holders are reused across positions
            // and the styling does not depend on the item.
            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.titleStyle, titleView);
            ViewStyler.applySecondaryStyle(itemView.getContext(), subtitleView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeat taps are ignored. With no listener set, taps do nothing. The
                    // reported position can be NO_POSITION during a pending update.
                    if (!ClickGuard.isRapidClick()) {
                        if(clickListener != null)
                            clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindItem(@NonNull CardViewHolder holder, int position) {
        // If getImage() is null, the small placeholder is used as the fallback; it is also used on
        // a load failure. The load indicator is shown while the request runs.
        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder_small)
                .error(R.mipmap.image_placeholder_small)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(holder.imageView);

        // getStyledName returns a CharSequence or String for the title; the description goes into
        // the secondary-styled subtitle.
        holder.titleView.setText(items.get(position).getStyledName());
        holder.subtitleView.setText(items.get(position).getShortDescription());
    }

    public void setItems(ArrayList<RecipeTitle> items) {
        this.items = (items == null)
                ? new ArrayList<>()
                : items;
        // This redraws all cards, since the new list may differ in any row.
        notifyDataSetChanged();
    }
}
