package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import listeners.OnItemClickListener;
import app.recipe.MediaEntry;
import app.session.IndicatorHelper;
import util.ClickGuard;
import at.evterel.dampfguide.R;

import java.util.ArrayList;

/**
 * Adapter for MediaEntry rows. Each row shows one image, and its overlay's visibility depends on
 * whether the entry has a thumbnail.
 */
public class ImageAdapter extends RecyclerView.Adapter {

    private OnItemClickListener clickListener = null;

    private ArrayList<MediaEntry> items = new ArrayList<>();

    /**
     * Sets the item objects for the recyclerview and refreshes it. A null list gives an empty list.
     */
    public void setItems(ArrayList<MediaEntry> items){
        // The caller's list is stored as is, not copied, so later changes to it show only after
        // another refresh. Null becomes a new empty list, so getItemCount never sees null.
        this.items = items == null ? new ArrayList<>() : items;
        this.notifyDataSetChanged();
    }

    public ArrayList<MediaEntry> getItems(){
        // Returns the stored list itself; changing it bypasses the refresh done in setItems.
        return this.items;
    }

    /**
     * Binds the item at the given position. Without a thumbnail the full image is loaded and the
     * overlay is hidden, otherwise the thumbnail is loaded and the overlay is shown.
     */
    public void bindImage(ImageViewHolder holder, int position) {

        // Both branches set the overlay visibility because a recycled holder still carries the
        // value from the row it showed before.
        if (items.get(position).isImageOnly()) {
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(items.get(position).getImage())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(ImageViewHolder.getThumbnail(holder));
            ImageViewHolder.getOverlay(holder).setVisibility(View.GONE);
        } else {
            com.bumptech.glide.Glide.with(holder.itemView.getContext())
                    .load(items.get(position).getThumbnail())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(ImageViewHolder.getThumbnail(holder));
            ImageViewHolder.getOverlay(holder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the layout for the item view of the recyclerview.
     */
    @Override
    @NonNull
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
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
        bindImage((ImageViewHolder) holder, position);
    }

    /**
     * Holds the views of one list item.
     * */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView overlay;

        public ImageViewHolder(View view){
            super(view);
            this.thumbnail = view.findViewById(R.id.item_image_thumbnail);
            this.overlay = view.findViewById(R.id.item_image_overlay);

            // Set once per holder, not per bind; clickListener is read at click time, so a
            // listener set later also gets clicks from holders created before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are dropped while ClickGuard reports blocked or when no listener is
                    // set.
                    if (!ClickGuard.isBlocked() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        static ImageView getThumbnail(ImageViewHolder holder){
            return holder.thumbnail;
        }

        static ImageView getOverlay(ImageViewHolder holder){
            return holder.overlay;
        }
    }
}
