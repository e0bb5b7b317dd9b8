/*
 * Turns a list of Recipe objects into a flat list of NotificationBuilder rows and shows them in a
 * RecyclerView using eight holder classes. setSourceRows stores the recipes and calls
 * rebuildItems, which emits for each recipe a recipe row, optional ingredient and preparation-step
 * sections with their children, an optional steaming pair, cooking-method rows, and description
 * and info rows. getItemViewType then picks a holder from each row's state. Open state lives in
 * four lists: two of recipe ids for the sections, which survive every rebuild, and two of adapter
 * positions for the toggle rows, which SubTypeHolder shifts after each rebuild. Link, media and
 * image clicks go to optional listeners, while section and toggle clicks change open state.
 */
package app.ui.list;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import listeners.DetailClickListener;
import listeners.OnItemClickListener;
import listeners.TextClickListener;
import app.recipe.CookingMethod;
import app.recipe.Ingredient;
import app.recipe.PreparationStep;
import app.recipe.Recipe;
import app.recipe2.NotificationBuilder;
import app.session.IndicatorHelper;
import util.ClickGuard;
import util.Logger;
import util.ViewStyler;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import java.util.ArrayList;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder and
 * casts it to the holder class that onCreateViewHolder built for the same view type.
 */
public class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Receives the adapter position of a tapped image row. It stays null until setItemListener is
     * called, and while it is null those taps do nothing.
     */
    private OnItemClickListener itemListener = null;
    /**
     * Receives a media row's extra D value and video flag when its container is tapped. It may
     * stay null.
     */
    private DetailClickListener detailListener = null;
    /**
     * Receives the visible text of a link or toggle row when its action view is tapped. It may
     * stay null.
     */
    private TextClickListener textListener = null;
    /**
     * The flat row list that the RecyclerView binds from. rebuildItems clears and refills it, so
     * any index into it is only valid until the next rebuild.
     */
    private ArrayList<NotificationBuilder> items = new ArrayList();
    /**
     * Stores adapter positions, not ids. Opening or closing a section moves the later rows, and
     * SubTypeHolder shifts the positions after that section with them.
     */
    private ArrayList<Integer> checkedPositions = new ArrayList<>();
    /**
     * Positions of type-7 toggle rows that are shown open. Like checkedPositions, these are
     * adapter positions, and SubTypeHolder shifts them when a section above them opens or closes.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();
    /**
     * Recipe ids whose preparation-step section (mode 11) is open. Because they are keyed by id
     * and not by position, they stay correct across every rebuild.
     */
    private ArrayList<String> checkedIdsType11 = new ArrayList<>();
    /**
     * Recipe ids whose ingredient section (mode 10) is open. This list is kept the same way as
     * checkedIdsType11.
     */
    private ArrayList<String> checkedIdsType10 = new ArrayList<>();
    /**
     * The recipes currently shown. Changing this list directly does not touch items; only
     * setSourceRows rebuilds the rows and notifies the view.
     */
    ArrayList<Recipe> sourceRows = new ArrayList<>();

    /**
     * Emits rows in a fixed order per recipe. For example, take two recipes where the first has 2
     * ingredients (closed), 3 steps (open), no steaming function, 1 cooking step and a
     * description. The first recipe then yields 8 rows: the recipe row, section 10, section 11, 3
     * step rows, 1 cooking row and 1 description row. Opening its ingredient section adds 2 more.
     */
    private void rebuildItems() {
        // The list is rebuilt from scratch each time, so rows from an earlier call never linger.
        items.clear();

        for (int i = 0; i < sourceRows.size(); i++) {
            // Passes the recipe's 1-based index and the total count as strings, such as "1" and
            // "2" for the first of two recipes.
            items.add(new NotificationBuilder().fromRecipe(sourceRows.get(i), String.valueOf(i+1), String.valueOf(sourceRows.size())));

            ArrayList<Ingredient> masterItems = sourceRows.get(i).getIngredients();
            ArrayList<PreparationStep> subItems = sourceRows.get(i).getPreparationSteps();

            if (masterItems.size() > 0) {
                // The section row is only added when the recipe has ingredients. The recipe id
                // passed here must match what SubTypeHolder later reads back as the row's
                // subtitle, because that value is what fills checkedIdsType10 and this method
                // tests membership by getId().
                items.add(new NotificationBuilder().withModeAndSubtitle(10, sourceRows.get(i).getId()));

                // Child rows are added only while the section is open. A closed section
                // contributes just its header row.
                if (checkedIdsType10.contains(sourceRows.get(i).getId()))
                    for (Ingredient item : masterItems) {
                        items.add(new NotificationBuilder().fromIngredient(item));
                    }
            }

            if (subItems.size() > 0) {
                // Mirrors the ingredient section for preparation steps, using mode 11 and
                // checkedIdsType11.
                items.add(new NotificationBuilder().withModeAndSubtitle(11, sourceRows.get(i).getId()));

                if (checkedIdsType11.contains(sourceRows.get(i).getId()))
                    for (PreparationStep item : subItems) {
                        items.add(new NotificationBuilder().fromPreparationStep(item));
                    }
            }

            // Adds a mode-12 row and a row built from the steaming function, always as a pair.
            // Neither row is added when the recipe has none.
            if (sourceRows.get(i).getSteamingFunction() != null) {
                items.add(new NotificationBuilder().withMode(12));
                items.add(new NotificationBuilder().fromSteamingFunction(sourceRows.get(i).getSteamingFunction()));
            }

            ArrayList<CookingMethod> details = sourceRows.get(i).getCookingSteps();
            // Cooking-method rows have no section row and are always listed in full.
            for (CookingMethod detail : details) {
                items.add(new NotificationBuilder().fromCookingMethod(detail));
            }

            // TextUtils.isEmpty is true for both null and "", so neither case adds a row.
            if (!TextUtils.isEmpty(sourceRows.get(i).getDescription())) {
                items.add(new NotificationBuilder().withTitle(sourceRows.get(i).getDescription()));
            }

            if (!TextUtils.isEmpty(sourceRows.get(i).getInfo())) {
                items.add(new NotificationBuilder().withInfo(sourceRows.get(i).getInfo()));
            }

        }
    }

    // Holders
    class LinkHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView actionView;

        public LinkHolder(View view) {
            super(view);

            // This holder reuses the header's txt_name id for its title inside its own layout.
            titleView = view.findViewById(R.id.txt_name);
            actionView = view.findViewById(R.id.txt_link);

            ViewStyler.applyStyles(view.getContext(), titleView, actionView);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is forwarded only when ClickGuard.isBlocked() returns false and a text
                    // listener is set. The title's current text, as set by bindTitle, is passed
                    // on.
                    if (!ClickGuard.isBlocked())
                        if (textListener != null) textListener.onTextClick(titleView.getText().toString());
                }
            });
        }
    }

    /**
     * Holds the mode-10 and mode-11 section rows. A tap opens or closes a section by changing the
     * id lists and rebuilding the whole row list.
     */
    class SubTypeHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView checkView;
        private TextView labelView;

        public SubTypeHolder(View view) {
            super(view);

            iconView  = view.findViewById(R.id.img_icon);
            checkView = view.findViewById(R.id.img_status);
            labelView = view.findViewById(R.id.txt_label);

            // Styles
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_PRIMARY, labelView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captured before the rebuild. It indexes the old items list, and it marks
                    // where later rows start to move.
                    int i = getAdapterPosition();

                    Logger.debug("sub type:" + items.get(i).getMode() + "; id:" + items.get(i).getSubtitle());

                    // The mode picks which id list to toggle. A row of any other mode changes no
                    // list but still goes through the rebuild below.
                    if (items.get(i).getMode() == 11) {
                        if (!checkedIdsType11.contains(items.get(i).getSubtitle())) {
                            checkedIdsType11.add(items.get(i).getSubtitle());
                        }
                        else {
                            checkedIdsType11.remove(items.get(i).getSubtitle());
                        }
                    }
                    else if (items.get(i).getMode() == 10) {
                        if (!checkedIdsType10.contains(items.get(i).getSubtitle())) {
                            checkedIdsType10.add(items.get(i).getSubtitle());
                        }
                        else {
                            checkedIdsType10.remove(items.get(i).getSubtitle());
                        }
                    }

                    // Rebuilds the whole list from the same sourceRows so the section's child rows
                    // are inserted or dropped. The open rows after the section move with them.
                    int shift = -items.size();
                    // Passing the same list back reruns rebuildItems and notifyDataSetChanged.
                    // This is the step that inserts or removes the section's child rows.
                    setSourceRows(sourceRows);
                    // shift now equals the new size minus the old size. For example, going from 10
                    // to 14 rows after opening a 4-ingredient section gives +4, and closing it
                    // again gives -4.
                    shift += items.size();
                    // Only positions strictly after the clicked row move. Rows above the section
                    // keep their index, so an open toggle at 6 becomes 10 when a section at 3
                    // opens with 4 rows.
                    for (int k = 0; k < checkedPositions.size(); k++)
                        if (checkedPositions.get(k) > i) checkedPositions.set(k, checkedPositions.get(k) + shift);
                    for (int k = 0; k < expandedPositions.size(); k++)
                        if (expandedPositions.get(k) > i) expandedPositions.set(k, expandedPositions.get(k) + shift);
                }
            });
        }
    }

    /**
     * Type-6 toggle whose open state is held in checkedPositions. Its label text is fixed in the
     * constructor.
     */
    class ExpandableHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        private TextView title;
        private TextView actionView;

        public ExpandableHolder(View view) {
            super(view);

            icon  = view.findViewById(R.id.img_toggle);
            label = view.findViewById(R.id.txt_toggle);
            title = view.findViewById(R.id.txt_toggle_subtitle);
            actionView = view.findViewById(R.id.txt_toggle_link);

            // Styles
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_PRIMARY, label);
            ViewStyler.applyStyles(view.getContext(), title, actionView);

            // Set once here because bindExpandable never changes the label text, only its color.
            label.setText(R.string.txt_recipe_notes);

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Boxed as Integer so that checkedPositions.remove(position) removes the
                    // matching value. An int would call remove(int), which removes by index and
                    // could drop the wrong entry or throw.
                    Integer position = getAdapterPosition();
                    if (checkedPositions.contains(position)) {
                        checkedPositions.remove(position);
                    }
                    else {
                        checkedPositions.add(position);
                    }

                    // Qualified with SettingsAdapter.this so the outer adapter's notifyItemChanged(int) is called
                    // from inside the holder.
                    SettingsAdapter.this.notifyItemChanged(position);
                }
            });

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isBlocked())
                        if (textListener != null) textListener.onTextClick(title.getText().toString());
                }
            });
        }
    }

    /**
     * Type-7 toggle whose open state is held in expandedPositions. It keeps whatever label text
     * its layout defines.
     */
    class CheckableHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        private TextView title;
        private TextView actionView;

        public CheckableHolder(View view) {
            super(view);

            icon  = view.findViewById(R.id.img_toggle);
            label = view.findViewById(R.id.txt_toggle);
            title = view.findViewById(R.id.txt_toggle_subtitle);
            actionView = view.findViewById(R.id.txt_toggle_link);

            // Styles
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_PRIMARY, label);
            ViewStyler.applyStyles(view.getContext(), title, actionView);

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Boxed for the same reason as in ExpandableHolder, so remove targets the
                    // value and not the index.
                    Integer position = getAdapterPosition();
                    if (expandedPositions.contains(position)) {
                        expandedPositions.remove(position);
                    }
                    else {
                        expandedPositions.add(position);
                    }

                    // Rebinds only this row, so bindCheckable can swap the arrow icon and show or
                    // hide the title and action view.
                    SettingsAdapter.this.notifyItemChanged(position);
                }
            });

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the title text that bindCheckable set, under the same guard and
                    // null check as the other link taps.
                    if (!ClickGuard.isBlocked())
                        if (textListener != null) textListener.onTextClick(title.getText().toString());
                }
            });
        }
    }

    // Header holder
    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView valueView;
        private TextView nameView;
        private TextView descriptionView;

        public HeaderHolder(View view) {
            super(view);

            valueView = view.findViewById(R.id.txt_value);
            nameView = view.findViewById(R.id.txt_name);
            descriptionView = view.findViewById(R.id.txt_header_description);

            // Styles
            ViewStyler.applyStyles(view.getContext(), nameView, valueView, descriptionView);
        }
    }

    // Image Holder
    class MediaHolder extends RecyclerView.ViewHolder {
        private FrameLayout containerView;
        private ImageView imageView;
        private TextView countView;
        private TextView nameView;
        private ImageView thumbView;

        public MediaHolder(View view) {
            super(view);

            containerView = view.findViewById(R.id.image_container);
            imageView = view.findViewById(R.id.img_attachment);
            countView = view.findViewById(R.id.txt_count);
            nameView = view.findViewById(R.id.txt_file_name);
            thumbView = view.findViewById(R.id.img_video_preview);

            // Styles
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_PRIMARY, nameView);
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_SECONDARY, countView);

            // Only the container is clickable. It is hidden by bindMedia when the row has no extra
            // E value, so such rows give no media tap.
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isBlocked())
                        if (detailListener != null) {
                            // The row at this position supplies the video link (extra D) and
                            // the YouTube flag passed to the listener.
                            NotificationBuilder current = items.get(getAdapterPosition());
                            detailListener.onDetailClick(current.getExtraD(), current.hasVideo());
                        }
                }
            });
        }
    }

    class ImageItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView subtitleView;

        public ImageItemHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.img_preview);
            titleView = view.findViewById(R.id.txt_image_title);
            subtitleView = view.findViewById(R.id.txt_image_description);

            // Styles
            ViewStyler.applyStyles(view.getContext(), subtitleView, titleView);

            // The whole row is clickable, and the listener receives an index into items, not into
            // sourceRows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickGuard.isBlocked())
                        if (itemListener != null) itemListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;
        private TextView subtitleView;
        private TextView noteView;
        private TextView leadView;
        private TextView trailView;

        public DetailHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.txt_detail_title);
            valueView = view.findViewById(R.id.txt_detail_value);
            subtitleView = view.findViewById(R.id.txt_detail_subtitle);
            noteView = view.findViewById(R.id.txt_detail_note);
            leadView = view.findViewById(R.id.txt_detail_lead);
            trailView = view.findViewById(R.id.txt_detail_trail);

            // Styles
            ViewStyler.applyStyle(view.getContext(), ViewStyler.STYLE_PRIMARY, titleView);
            ViewStyler.applyStyles(view.getContext(), valueView, subtitleView, leadView, noteView, trailView);
        }
    }

    /**
     * Returns the adapter's own list and not a copy. Editing it bypasses rebuildItems and
     * notifications.
     */
    public ArrayList<NotificationBuilder> getItems() {
        return items;
    }

    public void setItemListener(OnItemClickListener onItemClickListener) {
        this.itemListener = onItemClickListener;
    }

    public void setTextListener(TextClickListener textClickListener) {
        this.textListener = textClickListener;
    }

    public void setDetailListener(DetailClickListener detailClickListener) {
        this.detailListener = detailClickListener;
    }

    /**
     * Null is replaced with an empty list, which yields zero rows. The list reference is stored as
     * given. The open-id and open-position lists are not cleared here, so they carry over to the
     * new rows.
     */
    public void setSourceRows(ArrayList<Recipe> rows) {
        if (rows == null)
            rows = new ArrayList<>();

        this.sourceRows = rows;
        rebuildItems();
        // A full refresh, because a rebuild can change any number of rows and their types.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's state, not its mode, chooses the holder. Mode only matters inside
        // SubTypeHolder and bindSubType.
        NotificationBuilder item = items.get(position);
        return item.getState();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        int viewType = getItemViewType(position);

        // Each case casts to the holder that onCreateViewHolder made for that type. A type outside
        // 0 to 7 gets a media holder there, but no case here binds it.
        switch (viewType) {
            case 2: // select item
                bindTitle((LinkHolder) vh, position);
                break;

            case 3: // header
                bindHeader((HeaderHolder) vh, position);
                break;

            case 4: // image item
                bindImageItem((ImageItemHolder) vh, position);
                break;

            case 5:
                bindDetail((DetailHolder) vh, position);
                break;

            case 0: // media
                bindMedia((MediaHolder) vh, position);
                break;

            case 1: // subtype
                bindSubType((SubTypeHolder) vh, position);
                break;

            case 6: // notes toggle
                bindExpandable((ExpandableHolder) vh, position);
                break;

            case 7: // toggle
                bindCheckable((CheckableHolder) vh, position);
                break;

        }
    }

    private void bindTitle(LinkHolder vh, int position) {
        vh.titleView.setText(items.get(position).getTitle());
        // The theme color is read again on every bind, so recycled views pick up the current
        // value.
        vh.titleView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
    }

    /**
     * Both branches set the icon and both visibilities. A recycled view therefore never keeps the
     * open look of the row it showed before.
     */
    private void bindExpandable(ExpandableHolder vh, int position) {
        vh.label.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        vh.title.setText(items.get(position).getTitle());
        vh.title.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));

        if (!checkedPositions.contains(position)) {
            vh.icon.setImageResource(R.drawable.icon_material_expand_more_24);
            vh.title.setVisibility(View.GONE);
            vh.actionView.setVisibility(View.GONE);
        }
        else {
            vh.icon.setImageResource(R.drawable.icon_material_expand_less_24);
            vh.title.setVisibility(View.VISIBLE);
            vh.actionView.setVisibility(View.VISIBLE);
        }
    }

    private void bindCheckable(CheckableHolder vh, int position) {
        vh.label.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        vh.title.setText(items.get(position).getTitle());
        vh.title.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));

        if (!expandedPositions.contains(position)) {
            vh.icon.setImageResource(R.drawable.icon_material_expand_more_24);
            vh.title.setVisibility(View.GONE);
            vh.actionView.setVisibility(View.GONE);
        }
        else {
            vh.icon.setImageResource(R.drawable.icon_material_expand_less_24);
            vh.title.setVisibility(View.VISIBLE);
            vh.actionView.setVisibility(View.VISIBLE);
        }
    }

    private void bindHeader(HeaderHolder vh, int position) {
        // Comparing with "-1".equals tolerates a null subtitle. A "-1" subtitle clears the value
        // text and leaves its color untouched.
        if ("-1".equals(items.get(position).getSubtitle())) {
            vh.valueView.setText("");
        }
        else {
            vh.valueView.setText(items.get(position).getSubtitle());
            vh.valueView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }

        vh.nameView.setText(items.get(position).getTitle());
        vh.nameView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));

        // The description view is hidden when there is no footer, and shown, filled and tinted
        // otherwise.
        if (TextUtils.isEmpty(items.get(position).getFooter())) {
            vh.descriptionView.setVisibility(View.GONE);
        }
        else {
            vh.descriptionView.setVisibility(View.VISIBLE);
            vh.descriptionView.setText(items.get(position).getFooter());
            vh.descriptionView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }
    }

    private void bindDetail(DetailHolder vh, int position) {
        vh.titleView.setText(items.get(position).getTitle());

        // A subtitle made only of digits, such as "250", is formatted through the measure_x
        // string. Something like "2.5" contains a non-digit and is shown as it is.
        if (TextUtils.isDigitsOnly(items.get(position).getSubtitle()))
            vh.valueView.setText(vh.itemView.getContext().getString(R.string.measure_x, items.get(position).getSubtitle()));
        else
            vh.valueView.setText(items.get(position).getSubtitle());
        vh.valueView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        // Tints every compound drawable on the value view with the theme color using SRC_ATOP,
        // skipping the null slots in getCompoundDrawables. The same loop follows each of the other
        // text views.
        for (Drawable drawable : vh.valueView.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(SettingsActivity.getThemeColor(vh.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        // Every optional view in this row is either filled or set to GONE, so a recycled holder
        // does not show stale text.
        if (TextUtils.isEmpty(items.get(position).getFooter())) {
            vh.subtitleView.setVisibility(View.GONE);
        }
        else {
            vh.subtitleView.setVisibility(View.VISIBLE);
            // The footer is wrapped in the text_settings_g format instead of being shown raw.
            vh.subtitleView.setText(vh.itemView.getContext().getString(R.string.text_settings_g, items.get(position).getFooter()));
            vh.subtitleView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }
        for (Drawable drawable : vh.subtitleView.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(SettingsActivity.getThemeColor(vh.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        if (TextUtils.isEmpty(items.get(position).getExtraB())) {
            vh.noteView.setVisibility(View.GONE);
        }
        else {
            vh.noteView.setVisibility(View.VISIBLE);
            vh.noteView.setText(items.get(position).getExtraB());
            vh.noteView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }
        for (Drawable drawable : vh.noteView.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(SettingsActivity.getThemeColor(vh.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        if (TextUtils.isEmpty(items.get(position).getExtraC())) {
            vh.leadView.setVisibility(View.GONE);
        }
        else {
            vh.leadView.setVisibility(View.VISIBLE);
            vh.leadView.setText(items.get(position).getExtraC());
            vh.leadView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }
        for (Drawable drawable : vh.leadView.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(SettingsActivity.getThemeColor(vh.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        if (TextUtils.isEmpty(items.get(position).getExtraD())) {
            vh.trailView.setVisibility(View.GONE);
        }
        else {
            vh.trailView.setVisibility(View.VISIBLE);
            vh.trailView.setText(items.get(position).getExtraD());
            vh.trailView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
        }
        // Tinting runs whether or not the view was hidden above.
        Drawable[] drawables = vh.trailView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null)
                drawable.setColorFilter(SettingsActivity.getThemeColor(vh.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void bindImageItem(ImageItemHolder vh, int position) {

        // The row's body is treated as an image URL.
        String url = items.get(position).getBody();

        // Glide shows the IndicatorHelper placeholder while loading, the fallback icon when the
        // URL is null, and the same icon on a failed load. Animation is turned off, and the disk
        // cache strategy is chosen automatically.
        Glide.with(vh.itemView.getContext())
                .load(url)
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.drawable.icon_material_image_xl)
                .error(R.drawable.icon_material_image_xl)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(vh.icon);

        vh.titleView.setText(items.get(position).getTitle());
        vh.titleView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));

        vh.subtitleView.setText(items.get(position).getSubtitle());
        vh.subtitleView.setTextColor(SettingsActivity.getThemeColor(vh.itemView.getContext()));
    }

    private void bindSubType(SubTypeHolder vh, int position) {
        // Loads the row's icon resource into the status image (checkView), with the same
        // placeholder and fallback setup as bindImageItem.
        Glide.with(vh.itemView.getContext())
                .load(items.get(position).getIconRes())
                .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                .fallback(R.drawable.icon_material_image_xl)
                .error(R.drawable.icon_material_image_xl)
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .into(vh.checkView);

        vh.labelView.setText(items.get(position).getIconTextRes());

        // The arrow reflects the same id lists that rebuildItems uses. An open section shows
        // expand_less, and a closed one shows expand_more.
        if (items.get(position).getMode() == 11) {
            vh.iconView.setVisibility(View.VISIBLE);
            if (checkedIdsType11.contains(items.get(position).getSubtitle()))
                vh.iconView.setImageResource(R.drawable.icon_material_expand_less_24);
            else
                vh.iconView.setImageResource(R.drawable.icon_material_expand_more_24);
        }
        else if (items.get(position).getMode() == 10) {
            vh.iconView.setVisibility(View.VISIBLE);
            if (checkedIdsType10.contains(items.get(position).getSubtitle()))
                vh.iconView.setImageResource(R.drawable.icon_material_expand_less_24);
            else
                vh.iconView.setImageResource(R.drawable.icon_material_expand_more_24);
        }
        else {
            // Rows of any other mode hide the arrow, since they have no section to open.
            vh.iconView.setVisibility(View.GONE);
        }
    }

    private void bindMedia(MediaHolder vh, int position) {

        // The video container shows the thumbnail (extra E); a row without one shows no container.
        if (TextUtils.isEmpty(items.get(position).getExtraE())) {
            vh.containerView.setVisibility(View.GONE);
        }
        else {
            vh.containerView.setVisibility(View.VISIBLE);
            String uri = items.get(position).getExtraE();
            Glide.with(vh.itemView.getContext())
                    .load(uri)
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.ic_action_attachment)
                    .error(R.drawable.ic_action_attachment)
                    .centerCrop()
                    .dontAnimate()
                    .into(vh.imageView);
        }

        // Body and extra E are handled separately. A row can show the thumbnail image, the body
        // image, both, or neither.
        if (!TextUtils.isEmpty(items.get(position).getBody())) {
            vh.thumbView.setVisibility(View.VISIBLE);

            String url = items.get(position).getBody();

            // fitCenter keeps the whole image visible here, while the container image above is
            // center-cropped.
            Glide.with(vh.itemView.getContext())
                    .load(url)
                    .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                    .fallback(R.drawable.ic_action_attachment)
                    .error(R.drawable.ic_action_attachment)
                    .fitCenter()
                    .dontAnimate()
                    .into(vh.thumbView);
        }
        else {
            vh.thumbView.setVisibility(View.GONE);
        }

        // The heading value is placed into the txt_image_count format, and the title becomes the
        // file name text.
        vh.countView.setText(vh.itemView.getContext().getString(R.string.txt_image_count, items.get(position).getHeading()));
        vh.nameView.setText(items.get(position).getTitle());
    }

    /**
     * Creates the holder for the given view type; unknown types fall back to the media holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int type) {

        // Types 6 and 7 inflate the same toggle layout but get different holders. That way one
        // keeps its open state in checkedPositions and the other in expandedPositions.
        if (type == 7) {
            return new CheckableHolder((LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_toggle_layout, v, false)));
        } else if (type == 6) {
            return new ExpandableHolder((LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_toggle_layout, v, false)));
        } else if (type == 5) {
            return new DetailHolder(LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_detail_layout, v, false));
        } else if (type == 4) {
            return new ImageItemHolder(LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_image_layout, v, false));
        } else if (type == 3) {
            return new HeaderHolder(LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_header_layout, v, false));
        } else if (type == 2) {
            return new LinkHolder(LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_select_layout, v, false));
        } else if (type == 1) {
            return new SubTypeHolder(LayoutInflater.from(v.getContext()).inflate(
                    R.layout.custom_sub_layout, v, false));
        }
        // Type 0 also lands here, so media rows and any unknown types share this holder.
        return new MediaHolder(LayoutInflater.from(v.getContext()).inflate(
                R.layout.custom_attachment_layout, v, false));
    }
}
