/*
 * Shows media items as photo tiles, each with a remove button, and shows a single add-photo tile
 * when the list is empty. getItemCount reports one row for an empty list so that bindItem can draw
 * that tile with its hint; otherwise bindItem loads each item's image through Glide. Tile taps and
 * remove-button taps go to two separate listeners, each with the tapped position. Nothing in this
 * adapter removes an item, so dropping one is left to whoever handles the remove callback and then
 * updates the list.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe.MediaItem;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

public class GalleryAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemListener = null;
    private OnItemClickListener removeListener = null;
    private ArrayList<MediaItem> items = new ArrayList<>();



    /**
     * Null items are ignored. The whole list is redrawn, so after the first add the add-photo tile
     * gives way to the first photo.
     */
    public void addItem(MediaItem item) {
        if (item != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }
    


    /**
     * Returns the live list, so changes made through it reach the adapter but are drawn only after
     * a notify call.
     */
    public ArrayList<MediaItem> getItems() {
        return items;
    }



    public void bindItem(GalleryViewHolder holder, int position) {
        // With no items the single row is position 0, the add-photo tile, so no item is read here.
        if (items.size() == 0) {
            holder.photo.setImageResource(R.mipmap.gallery_add_photo);
            holder.hint.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
        } else {
            // The image string is preferred. Only when it is null or empty does the load use the
            // item's Uri instead.
            RequestBuilder<?> builder = TextUtils.isEmpty(items.get(position).getImage()) ?
                    Glide.with(holder.itemView.getContext()).load(items.get(position).getUri()) :
                    Glide.with(holder.itemView.getContext()).load(items.get(position).getImage());

            builder.placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.image_placeholder)
                    .error(R.mipmap.image_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(holder.photo);

            holder.hint.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_gallery_photo, parent, false));
    }



    public void setItemListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }



    public void setRemoveListener(OnItemClickListener removeListener) {
        this.removeListener = removeListener;
    }



    public void setItems(ArrayList<MediaItem> items) {
        // Replaces the list by reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 row, the add tile, while three items give 3 photo rows
        // and no add tile.
        return items.size() == 0 ? 1 : items.size();
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GalleryViewHolder) holder, position);
    }




    class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private ImageView removeButton;
        private TextView hint;


        public GalleryViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.item_photo);
            removeButton = itemView.findViewById(R.id.item_remove_button);
            hint = itemView.findViewById(R.id.item_hint);

            ViewStyler.applyDefault(itemView.getContext(), hint);

            itemView.setBackgroundResource(R.drawable.gallery_item_bg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the empty state this still fires, with position 0 standing for the
                    // add-photo tile.
                    if (!ClickGuard.isBlocked() && itemListener != null) {
                        itemListener.onItemClick(getAdapterPosition());
                    }
                }
            });


            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isBlocked()) return;

                    // The button is hidden on the add tile, so taps here come from photo rows.
                    int position = getAdapterPosition();
                    if (removeListener != null) {
                        removeListener.onItemClick(position);
                    }
                }
            });
        }
    }

}
