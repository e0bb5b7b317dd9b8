/*
 * Shows Category entries as detail rows with an image, a name, a description and a short name.
 * Each image comes from a local drawable or from a URL loaded by Glide, depending on whether the
 * item has an image string. Text colours come from the theme colour returned by SettingsActivity
 * and are set again on every bind. setItems replaces the list and redraws it.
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

import com.bumptech.glide.Glide;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe.Category;
import app.session.IndicatorHelper;
import util.ViewStyler;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.DetailViewHolder> {
    /**
     * Never null, because setItems turns null into an empty list. It holds the caller's own list.
     */
    private ArrayList<Category> items;
    private OnItemClickListener clickListener = null;

    public DetailListAdapter() {
        this.items = new ArrayList();
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView detailView;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.detail_image);
            titleView = itemView.findViewById(R.id.detail_title);
            subtitleView = itemView.findViewById(R.id.subtitleview);
            detailView = itemView.findViewById(R.id.detailview);

            // The title and the short-name detail share the title style, and the description gets
            // the secondary style. These are set once per holder.
            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.titleStyle, titleView, detailView);
            ViewStyler.applySecondaryStyle(itemView.getContext(), subtitleView);
        }
    }

    public void bindItem(@NonNull DetailViewHolder holder, int position) {
        // TextUtils.isEmpty is true for both null and "". Such items show their bundled resource
        // from getImageRes, so every category needs either a URL or a valid resource id.
        if(TextUtils.isEmpty(items.get(position).getImage())) {
            holder.imageView.setImageResource(items.get(position).getImageRes());
        } else {
            // Only non-empty URLs reach Glide. The error drawable covers failed downloads, and the
            // placeholder covers the loading time.
            Glide.with(holder.itemView.getContext())
                    .load(items.get(position).getImage())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.image_placeholder_small)
                    .error(R.mipmap.image_placeholder_small)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(holder.imageView);
        }

        holder.titleView.setText(items.get(position).getName());
        holder.subtitleView.setText(items.get(position).getDescription());
        // The theme colour is set on each bind, not in the holder, so the rows show the current
        // theme after a rebind.
        holder.subtitleView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        holder.detailView.setText(items.get(position).getShortName());
        holder.detailView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
    }

    public void setItems(ArrayList<Category> items) {
        this.items = (items == null)
                ? new ArrayList<>()
                : items;
        // This rebinds every row, including its image source choice and colours.
        notifyDataSetChanged();
    }
}
