/*
 * Shows FAQ entries as rows that expand and collapse. Each row has the question, an answer
 * section, and image or video icons for both. A tap on toggleRow flips that Faq's expanded flag
 * and rebinds just that row. bindItem then shows or hides the answer section and the icons, and
 * starts Glide loads for the question and answer images. A tap on either action icon goes to the
 * OnItemActionListener with the row position and 0 for the question or 1 for the answer.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import com.bumptech.glide.Glide;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;

import util.ClickGuard;
import util.ViewStyler;
import app.recipe.Faq;
import app.session.IndicatorHelper;
import cache.CacheStrategy;
import listeners.OnItemClickListener;

public class ListItemAdapter extends RecyclerView.Adapter {
    /**
     * Receives the adapter position of the row and which of its two icons was tapped.
     */
    public interface OnItemActionListener
    {
        // action: 0 = question image, 1 = answer image
        void onItemAction(int pos, int action);
    }
    private OnItemClickListener listener = null;
    private OnItemActionListener actionListener = null;

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private PercentRelativeLayout toggleRow;
        private ImageView statusIcon;
        private TextView titleView;
        private ImageView leftIcon;
        private ImageView firstActionIcon;
        private FrameLayout thumbnailContainer;
        /**
         * The answer section sits inside expandRow, so hiding expandRow also hides the answer
         * views that a collapsed bind skips.
         */
        private PercentRelativeLayout expandRow;
        private ImageView expandIcon;
        private TextView subtitleView;
        private ImageView secondActionIcon;
        private FrameLayout imageContainer;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.toggleRow = itemView.findViewById(R.id.toggleRow);
            this.statusIcon = itemView.findViewById(R.id.statusIcon);
            this.titleView = itemView.findViewById(R.id.questionTitleView);
            this.leftIcon = itemView.findViewById(R.id.leftIcon);
            this.firstActionIcon = itemView.findViewById(R.id.firstActionIcon);
            this.thumbnailContainer = itemView.findViewById(R.id.thumbnailContainer);
            this.expandRow = itemView.findViewById(R.id.expandRow);
            this.expandIcon = itemView.findViewById(R.id.expandIcon);
            this.subtitleView = itemView.findViewById(R.id.subtitleView);
            this.secondActionIcon = itemView.findViewById(R.id.secondActionIcon);
            this.imageContainer = itemView.findViewById(R.id.imageContainer);

            ViewStyler.applyStyle(itemView.getContext(), ViewStyler.styleRes, titleView);
            ViewStyler.applyDetailStyle(itemView.getContext(), subtitleView);

            this.toggleRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // A tapped row that has no adapter position, for example one being removed, is
                    // ignored instead of being used as an index.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    // The flag is stored on the Faq object, not the holder, so it survives
                    // recycling and each row expands on its own.
                    boolean expand = ((Faq) items.get(pos)).isExpanded();
                    //toggle expanded flag
                    ((Faq) items.get(pos)).setExpanded(!expand);
                    // Only this row is rebound, so bindItem runs again and applies the new
                    // expanded state.
                    ListItemAdapter.this.notifyItemChanged(pos);
                }
            });
            // Both action icons are dropped when ClickGuard blocks the click, no action listener
            // is set or the row has no adapter position.
            this.firstActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isClickBlocked())
                        return;
                    if (actionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    {
                        actionListener.onItemAction(getAdapterPosition(), 0);
                    }
                }
            });
            this.secondActionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isClickBlocked())
                        return;
                    if (actionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    {
                        actionListener.onItemAction(getAdapterPosition(), 1);
                    }
                }
            });
        }
    }
    /**
     * Returns the stored list itself, the same one the toggle listener reads and writes, not a
     * copy.
     */
    public ArrayList<Faq> getItems() {
        return items;
    }
    private ArrayList items = new ArrayList();

    public void bindItem(ItemViewHolder holder, int pos)
    {
        Faq faq = (Faq)this.items.get(pos);
        holder.titleView.setText(faq.getQuestion());
        // The answer text and colour are set even for collapsed rows, so expanding only has to
        // change visibility.
        holder.subtitleView.setText(faq.getAnswer());
        holder.subtitleView.setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
        //check question
        boolean loadQuestionImage = true;
        // Question cases. With a video, the thumbnail container and icon are shown. With only an
        // image, just the icon is shown. With neither, both are hidden and no load starts.
        if (faq.hasQuestionVideo())
        {
            holder.thumbnailContainer.setVisibility(View.VISIBLE);
            holder.firstActionIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.thumbnailContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(faq.getQuestionImage()))
            {
                holder.firstActionIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.firstActionIcon.setVisibility(View.GONE);
                loadQuestionImage = false;
            }
        }
        // loadQuestionImage turns false only when there is neither a question video nor a question
        // image. With a video, the image load still runs into the shown firstActionIcon.
        if (loadQuestionImage)
        {
            Glide.with(holder.itemView.getContext())
                    .load(faq.getQuestionImage())
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.mipmap.ic_faq_video)
                    .error(R.mipmap.ic_faq_video)
                    .dontAnimate()
                    .diskCacheStrategy(CacheStrategy.ALL)
                    .into(holder.firstActionIcon);
        }
        // Check if the item is expanded
        if (faq.isExpanded()) {
            // Expanded rows show ic_action_pause and the answer section. Collapsed rows show
            // ic_action_arrow_down and return before any answer view is touched.
            holder.leftIcon.setImageResource(R.mipmap.ic_action_pause);
            holder.expandRow.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.leftIcon.setImageResource(R.mipmap.ic_action_arrow_down);
            // The early return leaves the answer icon's visibility as the last bind set it, but it
            // is hidden inside the GONE expandRow.
            holder.expandRow.setVisibility(View.GONE);
            //Early exit
            return;
        }
        //check answer
        if (faq.hasAnswerVideo())
        {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.secondActionIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            // Answer cases follow the question ones. Without an answer video or answer image, the
            // icon is hidden and the method returns before the load.
            holder.imageContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(faq.getAnswerImage()))
            {
                holder.secondActionIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.secondActionIcon.setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when the answer has a video or an image. It loads the answer image into
        // secondActionIcon, using the same placeholder, fallback and error drawables as the
        // question.
        Glide.with(holder.itemView.getContext())
                .load(faq.getAnswerImage())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.ic_faq_video)
                .error(R.mipmap.ic_faq_video)
                .dontAnimate()
                .diskCacheStrategy(CacheStrategy.ALL)
                .into(holder.secondActionIcon);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_action_expandable_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ItemViewHolder vHolder = (ItemViewHolder)holder;
        bindItem(vHolder, pos);
    }

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setItems(ArrayList items)
    {
        if (null == items)
            items = new ArrayList();
        // A null argument was replaced with an empty list. notifyDataSetChanged rebinds every row,
        // so expanded flags already set on the new Faq objects are shown.
        this.items = items;
        notifyDataSetChanged();
    }
}
