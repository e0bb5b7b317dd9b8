/*
 * Shows Video objects as rows with a thumbnail and a title in a RecyclerView. setItems stores the
 * list and redraws every row. Each row's holder sends taps, once ClickGuard allows them, to the
 * click listener with the adapter position. Callers read the same list back through getItems.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import util.ClickGuard;
import util.ViewStyler;
import app.recipe.Video;
import app.session.IndicatorHelper;
import cache.CacheStrategy;
import listeners.OnItemClickListener;

public class ImageTextAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener = null;


    class ImageTextViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private TextView textView;
        public ImageTextViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.thumbnailView);
            this.textView = itemView.findViewById(R.id.thumbnailTitleView);
            ViewStyler.applyDetailStyle(itemView.getContext(), textView);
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
     * Raw list that bindItem casts to Video, so every element must be one.
     */
    private ArrayList items = new ArrayList();


    /**
     * Returns the stored list itself, not a copy, so any change made through it needs a notify
     * call before rows redraw.
     */
    public ArrayList<Video> getItems() {
        return items;
    }

    public void bindItem(ImageTextViewHolder holder, int pos)
    {
        Video video = (Video)items.get(pos);
        // Every row starts a load. A null thumbnail shows the fallback icon and a failed load
        // shows the error icon, which is the same ic_faq_video drawable. The indicator shows while
        // the load runs.
        Glide.with(holder.itemView.getContext())
                .load(video.getThumbnail())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.ic_faq_video)
                .error(R.mipmap.ic_faq_video)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.ALL)
                .into(holder.imageView);
        holder.textView.setText(video.getTitle());
    }


    @Override
    public ImageTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_item, parent, false);
        return new ImageTextViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ImageTextViewHolder vHolder = (ImageTextViewHolder)holder;
        bindItem(vHolder, pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList items)
    {
        if (null == items)
            items = new ArrayList();
        // A null list was replaced with an empty one just above. notifyDataSetChanged rebinds
        // every visible row.
        this.items = items;
        notifyDataSetChanged();
    }
}
