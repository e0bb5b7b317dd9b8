/*
 * Shows a list of Article2 entries as rows with a remote image, a headline, a sub-headline and a
 * "new" badge. Rows come from the list passed to setItems, and each holder is bound by bindItem.
 * The badge appears on the first rows, up to the news count held in SessionManager, which is read
 * again on every bind. Taps are filtered by ClickGuard and then passed to the optional
 * OnItemClickListener as the row's adapter position.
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
import app.recipe.Article2;
import app.session.IndicatorHelper;
import app.session.SessionManager;
import util.ClickGuard;
import util.Logger;
import util.ViewStyler;

import java.util.ArrayList;

public class BadgeListAdapter extends RecyclerView.Adapter<BadgeListAdapter.BadgeViewHolder> {
    /**
     * Never null: both the constructor and setItems put an empty list in place of null, so
     * getItemCount and bindItem can index it without checks. setItems stores the caller's list
     * itself, not a copy.
     */
    private ArrayList<Article2> items;
    /**
     * Stays null until setClickListener is called, and taps do nothing while it is null.
     */
    private OnItemClickListener clickListener = null;

    public BadgeListAdapter() {
        this.items = new ArrayList();
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BadgeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_badge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView badgeView;

        public BadgeViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);
            titleView = itemView.findViewById(R.id.titleview);
            subtitleView = itemView.findViewById(R.id.subtitle);
            badgeView = itemView.findViewById(R.id.badge_indicator);

            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.titleStyle, titleView);
            ViewStyler.applySecondaryStyle(itemView.getContext(), subtitleView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps that ClickGuard counts as too rapid are dropped. The position
                    // is read at tap time and can be RecyclerView.NO_POSITION while the list is
                    // being updated.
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

    public void bindItem(@NonNull BadgeViewHolder holder, int position) {
        // The placeholder shows while the image loads, fallback is used when getImage() is null,
        // and error is used when the load fails. dontAnimate keeps a recycled row from fading in
        // an old image.
        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder)
                .error(R.mipmap.image_placeholder)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(holder.imageView);

        holder.titleView.setText(items.get(position).getHeadline());
        holder.subtitleView.setText(items.get(position).getSubHeadline());
        // --- lade badge
        int newCount = SessionManager.getInstance().getBadgeNewsCount();
        Logger.debug("newCount: " + newCount);
        // The badge is shown when the 1-based row number is no greater than the count. With
        // newCount 3, rows 0 to 2 show it and row 3 onward hide it; with 0 every badge is hidden.
        // A changed count only appears on rows that are bound again.
        holder.badgeView.setVisibility(position+1 <= newCount ? View.VISIBLE : View.GONE);
    }

    public void setItems(ArrayList<Article2> items) {
        this.items = (items == null)
                ? new ArrayList<>()
                : items;
        // This rebinds every row, which also picks up a changed badge count.
        notifyDataSetChanged();
    }
}
