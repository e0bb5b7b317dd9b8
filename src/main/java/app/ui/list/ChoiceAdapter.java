/*
 * Shows a list of selectable options as rows with an image, a title and a check mark, where at
 * most one row is drawn as checked. setItems replaces the list, and each row is bound from its
 * option's image resource and title. Taps are handled inside the row holder. A tap updates both
 * the options' own selected flags and the adapter's selectedPosition field. Only selectedPosition
 * decides in bindItem whether a row gets the checked or unchecked icon; after a tap the changed
 * rows are redrawn and the new position goes to the listener if one is set.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import at.evterel.dampfguide.R;
import listeners.OnItemClickListener;
import app.recipe.SelectableOption;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.ViewStyler;

public class ChoiceAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener = null;
    private ArrayList<SelectableOption> items = new ArrayList<>();
    private boolean multiSelect = false;
    /**
     * Position of the row drawn as checked; -1 means none, so no row matches in bindItem until the
     * first tap.
     */
    private int selectedPosition = -1;


    /**
     * The image is loaded through Glide: the indicator shows while loading, and the small
     * placeholder is used for a null resource id or a failed load. dontAnimate sets the image
     * without a transition.
     */
    public void bindItem(ChoiceViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(items.get(position)
                        .getResId())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.mipmap.image_placeholder_small)
                .error(R.mipmap.image_placeholder_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.image);

        holder.label.setText(items.get(position).getTitle());

        // Both branches set the icon and the background because recycled holders keep whatever an
        // earlier row set. The check follows the position, not the option's own selected flag.
        if (selectedPosition == position) {
            holder.checkIcon.setImageResource(R.mipmap.ic_check);
            holder.checkIcon.setBackgroundResource(R.drawable.choice_check_bg_selected);
        } else {
            holder.checkIcon.setImageResource(R.color.tab_indicator_light);
            holder.checkIcon.setBackgroundResource(R.drawable.choice_check_bg_normal);
        }
    }



    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves it to RecyclerView to add the row view.
        return new ChoiceViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_choice, parent, false));
    }



    public void setItems(ArrayList v) {
        // A null list becomes an empty one, and a non-null list is kept as given. selectedPosition
        // is not reset here.
        this.items = v == null ? new ArrayList<>() : v;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChoiceViewHolder) holder, position);
    }




    class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView label;
        private ImageView checkIcon;


        public ChoiceViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            label = itemView.findViewById(R.id.item_label);
            checkIcon = itemView.findViewById(R.id.item_check_icon);

            ViewStyler.applyDefault(itemView.getContext(), label);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap blocked by ClickGuard changes neither the flags nor selectedPosition.
                    if (ClickGuard.isBlocked()) return;

                    // toggle the previous selection back before toggling the clicked one
                    if (selectedPosition > -1) {
                        int oldSelection = selectedPosition;
                        items.get(oldSelection).setSelected(!items.get(oldSelection).isSelected());
                        ChoiceAdapter.this.notifyItemChanged(oldSelection);
                    }

                    // Example: with row 2 selected, tapping row 4 flips item 2, then flips item 4,
                    // stores 4 and reports 4. Both positions are passed to notifyItemChanged(). Tapping the
                    // already selected row flips it twice, so its flag ends unchanged.
                    selectedPosition = getAdapterPosition();
                    items.get(selectedPosition).setSelected(!items.get(selectedPosition).isSelected());
                    ChoiceAdapter.this.notifyItemChanged(selectedPosition);

                    // The listener gets the tapped position even when the row tapped was already
                    // selected.
                    if (listener != null) {
                        listener.onItemClick(selectedPosition);
                    }
                }
            });
        }
    }

}
