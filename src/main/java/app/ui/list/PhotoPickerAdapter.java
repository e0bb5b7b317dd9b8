/*
 * Shows the photos the user has picked, each with a remove button, and keeps them as MediaItem
 * entries. addPhoto, removePhoto, clearPhotos and setPhotos change the list and then redraw every
 * row with notifyDataSetChanged. A tap on the remove button only reports the row position to
 * removeListener; the list shrinks only when removePhoto or clearPhotos is called. Each row loads
 * its picture through Glide, from the remote image value when there is one and from the local Uri
 * otherwise.
 */
package app.ui.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;

import java.util.ArrayList;

import app.recipe.MediaItem;
import listeners.OnItemClickListener;
import cache.CacheStrategy;
import app.session.IndicatorHelper;
import util.ClickGuard;

public class PhotoPickerAdapter extends RecyclerView.Adapter {
    /**
     * getPhotos hands out this same list, so callers read and can change the adapter's contents
     * directly.
     */
    private ArrayList<MediaItem> photos = new ArrayList<>();
    private OnItemClickListener clickListener = null;
    private OnItemClickListener removeListener = null;

    public PhotoPickerAdapter() {}

    class PhotoHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView removeButton;

        public PhotoHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.iv_picture_in_item_addable_picture);
            removeButton = view.findViewById(R.id.iv_remove_in_item_addable_picture);
            // The remove button is made visible for every row, whatever the layout's default is.
            removeButton.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row itself forwards the current adapter position to
                    // clickListener; the row is not changed here.
                    if (ClickGuard.isBlocked()) return;
                    if (PhotoPickerAdapter.this.clickListener != null) {
                        int position = getAdapterPosition();
                        PhotoPickerAdapter.this.clickListener.onItemClick(position);
                    }
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isBlocked()) return;
                    int position = getAdapterPosition();
                    // Positions at or past the end of the list are not reported, for example a tap
                    // that arrives after the last photo was removed but before its row left the
                    // screen.
                    if (position < PhotoPickerAdapter.this.photos.size() && PhotoPickerAdapter.this.removeListener != null) {
                        PhotoPickerAdapter.this.removeListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addable_picture_layout, parent, false);
        return new PhotoHolder(view);
    }

    public void bindHolder(PhotoHolder holder, int i) {
        // items without a remote image are loaded from their local uri
        (TextUtils.isEmpty(photos.get(i).getImage())
                ? Glide.with(holder.itemView.getContext()).load(photos.get(i).getUri())
                : Glide.with(holder.itemView.getContext()).load(photos.get(i).getImage()))
                .placeholder(IndicatorHelper.getInstance().getLoadingIndicator())
                .fallback(R.mipmap.preview_pictures)
                .error(R.mipmap.preview_pictures)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.PICKED_IMAGES)
                .into(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoHolder) holder, position);
    }

    public void setClickListener(OnItemClickListener listener){
        clickListener = listener;
    }

    /**
     * A null Uri is ignored, so no MediaItem without a source is ever added here.
     */
    public void addPhoto(Uri uri) {
        if (uri != null) {
            photos.add(new MediaItem(uri));
            notifyDataSetChanged();
        }
    }

    public void removePhoto(MediaItem mediaItem){
        // ArrayList.remove matches by equals. If the item is not in the list, nothing is removed,
        // but the whole list is still redrawn.
        photos.remove(mediaItem);
        notifyDataSetChanged();
    }

    public void clearPhotos(){
        photos.clear();
        notifyDataSetChanged();
    }

    public void setRemoveListener(OnItemClickListener listener){
        this.removeListener = listener;
    }

    public void setPhotos(ArrayList<MediaItem> photos) {
        // Stored by reference, not copied; later changes through this list or getPhotos take
        // effect on the next notify.
        this.photos = photos;
        notifyDataSetChanged();
    }

    public ArrayList<MediaItem> getPhotos(){
        return photos;
    }
}
