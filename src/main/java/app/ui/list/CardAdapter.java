/*
 * Binds a list of CookingProgram objects to card rows in a RecyclerView. setItems swaps in the
 * list and redraws every row. Each row's holder finds and styles its views once, when the row is
 * created, and sends taps to the click listener with the row's adapter position. On each bind,
 * onBindViewHolder hands the row to bindItem, which sets the picture, title, optional description
 * and steamed marker from the program at that position.
 */
package app.ui.list;

import android.text.TextUtils;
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
import app.recipe.CookingProgram;
import app.session.IndicatorHelper;
import cache.CacheStrategy;
import listeners.OnItemClickListener;

public class CardAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener listener = null;


    /**
     * Views are found and styled once per inflated row, so binding a recycled row only has to
     * change content and visibility.
     */
    class CardViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView statusIcon;
        public CardViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.cardImageView);
            this.titleView = itemView.findViewById(R.id.cardTitleView);
            this.subtitleView = itemView.findViewById(R.id.cardSubtitleView);
            this.statusIcon = itemView.findViewById(R.id.cardStatusIcon);
            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.styleRes, titleView);
            ViewStyler.applyDetailStyle(itemView.getContext(), subtitleView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ClickGuard blocks stops here and never reaches the listener.
                    if (ClickGuard.isClickBlocked())
                        return;
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Raw list that bindItem casts to CookingProgram, so every element must be one. setItems
     * stores the caller's list itself rather than a copy.
     */
    private ArrayList items = new ArrayList();

    public void bindItem(CardViewHolder holder, int pos)
    {
        // An element of any other type throws ClassCastException here.
        CookingProgram program = (CookingProgram) items.get(pos);
        // TextUtils.isEmpty is true for both null and "", so a program without an image path takes
        // the icon branch.
        if (!TextUtils.isEmpty(program.getImage()))
        {
            // While the load runs the row shows the indicator from IndicatorHelper. If the model
            // is null or the load fails, it shows ic_faq_video. dontAnimate turns off the fade-in.
            Glide.with(holder.itemView.getContext())
                    .load(program.getImage())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.ic_faq_video)
                    .error(R.mipmap.ic_faq_video)
                    .dontAnimate()
                    .diskCacheStrategy(CacheStrategy.ALL)
                    .into(holder.imageView);
        }
        else
        {
            // a load still pending from the program this row showed before would overwrite the icon
            Glide.with(holder.itemView.getContext()).clear(holder.imageView);
            holder.imageView.setImageResource(program.getIconRes());
        }

        holder.titleView.setText(program.getName());
        // A null or empty description hides the subtitle with GONE, so it takes no space. The
        // VISIBLE branch must set visibility again because a recycled row may still have the
        // subtitle hidden from an earlier program.
        if (TextUtils.isEmpty(program.getDescription()))
        {
            holder.subtitleView.setVisibility(View.GONE);
        }
        else
        {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(program.getDescription());
        }
        // Both branches set visibility for the same reason: a recycled row keeps whatever state
        // its last program left behind.
        boolean steamed = program.isSteamed();
        ImageView statusIcon = holder.statusIcon;
        if (steamed)
        {
            statusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            statusIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cp_item, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        CardViewHolder vHolder = (CardViewHolder)holder;
        bindItem(vHolder, pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one, so getItemCount can always call size().
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(ArrayList items)
    {
        if (null == items)
            items = new ArrayList();
        this.items = items;
        notifyDataSetChanged();
    }
}
