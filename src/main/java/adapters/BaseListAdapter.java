package adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the recipe list adapters (ItemAdapter, SearchAdapter, SwipeItemAdapter).
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
