/*
 * Lists user reviews, each showing an avatar, name, star rating, creation time, an optional
 * comment and up to three attached images. setReviews swaps in a new list and redraws all rows.
 * bindHolder fills a recycled holder from one Review and resets every view that an earlier binding
 * may have changed. Taps on a row go to clickListener, and taps on an image slot go to
 * imageClickListener with the row position and that image's URL, each only when a listener is set.
 * Every image is fetched with Glide using the LIST_IMAGES disk cache strategy.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.CircleImageView;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

import app.recipe.Review;
import util.ClickGuard;
import util.ViewStyler;
import listener.ImageClickListener;
import listeners.OnItemClickListener;
import cache.CacheStrategy;
import app.session.IndicatorHelper;

public class ReviewAdapter extends RecyclerView.Adapter{
    private ArrayList<Review> reviews = new ArrayList<Review>();
    private OnItemClickListener clickListener = null;
    /**
     * Receives the row position and the URL of the tapped image; while it is null, taps on image
     * slots do nothing.
     */
    private ImageClickListener imageClickListener = null;

    public ReviewAdapter(){
    }

    /**
     * Holder for one review row. Listeners are attached once, when the holder is created, not on
     * each bind. Each listener reads the row position from getAdapterPosition() at click time instead of keeping a
     * bound index.
     */
    class ReviewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private RatingBar ratingBar;
        private TextView descriptionView;
        private TextView noteView;
        /**
         * imageRow holds the three image slots and is hidden as a whole for reviews without
         * images.
         */
        private LinearLayout imageRow;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;


        public ReviewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.iv_avatar_in_item_review);
            nameView = view.findViewById(R.id.tv_name_in_item_review);
            ratingBar = view.findViewById(R.id.rating_bar_in_item_review);
            descriptionView = view.findViewById(R.id.tv_description_in_item_review);
            noteView = view.findViewById(R.id.tv_note_in_item_review);
            imageRow = view.findViewById(R.id.ll_image_row_in_item_review);
            image1 = view.findViewById(R.id.iv_image1_in_item_review);
            image2 = view.findViewById(R.id.iv_image2_in_item_review);
            image3 = view.findViewById(R.id.iv_image3_in_item_review);

            // Text styling is applied once per holder at creation, not on each bind, because it
            // does not depend on the review.
            ViewStyler.applyStyle(view.getContext(), ViewStyler.TITLE, nameView);
            ViewStyler.applyBodyStyle(view.getContext(), descriptionView, noteView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    if (ReviewAdapter.this.clickListener != null) {
                        int position = getAdapterPosition();
                        ReviewAdapter.this.clickListener.onItemClick(position);
                    }
                }
            });

            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    if (imageClickListener != null) {
                        int position = getAdapterPosition();
                        // Each slot first checks that its image index exists, so tapping a blank
                        // slot does nothing. For a review with two images, slots 1 and 2 (indices
                        // 0 and 1) report a URL and slot 3 does not.
                        if(reviews.get(position).getImages().size() > 0){
                            String url = reviews.get(position).getImages().get(0).getImage();
                            imageClickListener.onImageClick(position, url);
                        }
                    }
                }
            });

            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    if (imageClickListener != null) {
                        int position = getAdapterPosition();
                        // Slot 2 maps to index 1, so it needs at least two images.
                        if(reviews.get(position).getImages().size() > 1){
                            String url = reviews.get(position).getImages().get(1).getImage();
                            imageClickListener.onImageClick(position, url);
                        }
                    }
                }
            });

            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    if (imageClickListener != null) {
                        int position = getAdapterPosition();
                        // Slot 3 maps to index 2, so it needs at least three images.
                        if(reviews.get(position).getImages().size() > 2){
                            String url = reviews.get(position).getImages().get(2).getImage();
                            imageClickListener.onImageClick(position, url);
                        }
                    }
                }
            });
        }
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_layout, parent, false);
        return new ReviewHolder(view);
    }

    public void bindHolder(ReviewHolder holder, int i) {
        // A null user image shows the default picture through fallback, and the same picture is
        // shown while the avatar loads.
        Glide.with(holder.itemView.getContext())
                .load(reviews.get(i).getUserImage())
                .placeholder(R.mipmap.default_user_picture)
                .fallback(R.mipmap.default_user_picture)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                .into(holder.avatarView);
        holder.nameView.setText(reviews.get(i).getUserName());
        holder.ratingBar.setRating(reviews.get(i).getStars());
        // The description line shows the creation-time string exactly as the Review supplies it;
        // no formatting happens here.
        holder.descriptionView.setText(reviews.get(i).getCreatedAt());
        // A null or empty comment hides the note. Otherwise the note is made visible again,
        // because a recycled holder may have hidden it, and it is tinted with the theme color.
        if (TextUtils.isEmpty(reviews.get(i).getComment())) {
            holder.noteView.setVisibility(View.GONE);
        } else {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(reviews.get(i).getComment());
            holder.noteView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        }
        // Slots are chosen by image count. With three or more, all slots are filled and only the
        // first three images appear. With two, slot 3 is blanked; with one, slots 2 and 3 are
        // blanked; with none, the whole row is hidden.
        if(reviews.get(i).getImages().size() > 0) {
            holder.imageRow.setVisibility(View.VISIBLE);
            if(reviews.get(i).getImages().size() >= 3){
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(0).getImage())
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .dontAnimate()
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image1);
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(1).getImage())
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .dontAnimate()
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image2);
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(2).getImage())
                        .dontAnimate()
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image3);
                // Only slots that hold an image get the framed background; blank slots get a
                // transparent one, so no empty frame is shown.
                holder.image1.setBackgroundResource(R.drawable.review_image_bg);
                holder.image2.setBackgroundResource(R.drawable.review_image_bg);
                holder.image3.setBackgroundResource(R.drawable.review_image_bg);
            }else if(reviews.get(i).getImages().size() == 2){
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(0).getImage())
                        .dontAnimate()
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image1);
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(1).getImage())
                        .dontAnimate()
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image2);
                // The unused slot is cleared because this holder may last have shown a review with
                // three images; otherwise that old picture would stay in slot 3.
                holder.image3.setImageResource(R.color.transparent);
                holder.image1.setBackgroundResource(R.drawable.review_image_bg);
                holder.image2.setBackgroundResource(R.drawable.review_image_bg);
                holder.image3.setBackgroundResource(R.color.transparent);
            }else if(reviews.get(i).getImages().size() == 1){
                Glide.with(holder.itemView.getContext())
                        .load(reviews.get(i).getImages().get(0).getImage())
                        .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                        .fallback(R.mipmap.preview_pictures)
                        .error(R.mipmap.preview_pictures)
                        .dontAnimate()
                        .diskCacheStrategy(CacheStrategy.LIST_IMAGES)
                        .into(holder.image1);
                // Both unused slots are cleared for the same reason, a previous binding may have
                // filled them.
                holder.image2.setImageResource(R.color.transparent);
                holder.image3.setImageResource(R.color.transparent);
                holder.image1.setBackgroundResource(R.drawable.review_image_bg);
                holder.image2.setBackgroundResource(R.color.transparent);
                holder.image3.setBackgroundResource(R.color.transparent);
            }
        }else {
            // Hiding the row covers any stale images in the slots, so the slots are not cleared on
            // this path.
            holder.imageRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReviewHolder.
        bindHolder((ReviewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public void setImageClickListener(ImageClickListener listener) {this.imageClickListener = listener;}

    public void setReviews(ArrayList<Review> reviews) {
        // A null argument becomes an empty list, so getItemCount returns 0 instead of failing.
        this.reviews = reviews == null ? new ArrayList<Review>() : reviews;
        this.notifyDataSetChanged();
    }
}
