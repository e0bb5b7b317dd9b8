/*
 * Shows Product entries as tiles made of an image and a name label. setItems supplies the list,
 * and bindItem loads each image through Glide with placeholder, fallback and error drawables. Each
 * holder registers one click handler, which drops rapid repeat taps and passes the adapter
 * position to the optional listener.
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
import app.recipe.Product;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

import java.util.ArrayList;

public class ImageLabelAdapter extends RecyclerView.Adapter<ImageLabelAdapter.ImageLabelViewHolder> {
    /**
     * Never null: null passed to setItems becomes an empty list. The caller's list is kept as is.
     */
    private ArrayList<Product> items;
    private OnItemClickListener clickListener = null;

    public ImageLabelAdapter() {
        this.items = new ArrayList();
    }

    @NonNull
    @Override
    public ImageLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageLabelViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ImageLabelViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView labelView;

        public ImageLabelViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.label_image);
            labelView = itemView.findViewById(R.id.text_label);

            // Only the label is styled, using the secondary style, once per holder.
            ViewStyler.applySecondaryStyle(itemView.getContext(), labelView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ClickGuard suppresses double taps, so the listener sees at most one of a
                    // rapid burst. The listener gets the position, not the Product, and must look
                    // up the item itself.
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

    public void bindItem(@NonNull ImageLabelViewHolder holder, int position) {
        // If getImage() is null, the full-size placeholder is used as the fallback; it is also
        // used on a load failure. dontAnimate avoids a fade on recycled tiles.
        Glide.with(holder.itemView.getContext())
                .load(items.get(position).getImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder)
                .error(R.mipmap.image_placeholder)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(holder.imageView);
        // The label shows only the product name; no other field is shown.
        holder.labelView.setText(items.get(position).getName());
    }

    public void setItems(ArrayList<Product> items) {
        this.items = (items == null)
                ? new ArrayList<>()
                : items;
        // This redraws all tiles after the list is replaced.
        notifyDataSetChanged();
    }
}
