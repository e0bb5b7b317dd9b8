/*
 * Builds a settings list from ProgramSettings entries and shows each entry as a toggle row, a
 * section row or a footer, chosen by the entry's getType value. The constructor fills a fixed list
 * of toggle entries and then appends one footer entry. Clicking a flagged toggle row flips its
 * active state and either inserts two entries just below it or removes every type 1 entry, after
 * which the click listener gets the row position. The adapter registers itself with the event bus
 * when built and rebinds every row on a ThemeChangedEvent, so theme colors are read again on the
 * next bind.
 */
package app.ui.list;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.views.settings.SettingsActivity;

import events.ThemeChangedEvent;
import listeners.OnItemClickListener;
import app.recipe2.ProgramSettings;
import util.EventBusRegistry;
import util.Logger;
import util.ViewStyler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener clickListener;

    /**
     * Indexes where insertExtraItems puts its two entries and where removeTempItems reports its
     * removal. The starting values 10 and 11 are overwritten with 12 and 13 by loadDefaultItems,
     * which runs in the constructor, so no insertion ever uses the starting values.
     */
    public int firstExtraPosition = 10;
    public int secondExtraPosition = 11;

    /**
     * Captured once at construction and only read when the footer is bound, so the footer keeps
     * showing this year for the life of the adapter.
     */
    private String currentYear = "";

    private ArrayList<ProgramSettings> items = new ArrayList<>();

    public SettingsAdapter2() {
        // Registration lets onMessageEvent receive ThemeChangedEvent posts from the moment the
        // adapter exists.
        EventBusRegistry.register(this);

        this.currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The defaults are added before the footer so the footer entry ends up last, and this call
        // also sets the extra positions.
        loadDefaultItems();
        addFooterItem();
    }

    /**
     * Called from the toggle row click handler to add the two extra entries.
     */
    static void insertExtraItemsOf(SettingsAdapter2 adapter) {
        adapter.insertExtraItems();
    }

    static void removeTempItemsOf(SettingsAdapter2 adapter) {
        adapter.removeTempItems();
    }

    private void insertExtraItems(){

        // Inserting at index 12 and then 13 keeps the two entries in this order, directly after
        // the flagged entry at index 11.
        items.add(this.firstExtraPosition, new ProgramSettings().withLevel(12, R.string.privacy_policy));

        items.add(this.secondExtraPosition, new ProgramSettings().withLevel(13, R.string.terms_and_conditions));

        // One range notification covers both new rows, starting at firstExtraPosition with a count
        // of 2.
        this.notifyItemRangeInserted(this.firstExtraPosition,2);
    }

    private void loadDefaultItems() {

        items.add(new ProgramSettings().withDetails(7,
                R.string.scheduled_recipes, R.drawable.check_green, false));
        items.add(new ProgramSettings().withDetails(6,
                R.string.import_snapshot, R.drawable.download, false));
        items.add(new ProgramSettings().withDetails(3,
                R.string.social_media, R.drawable.sm_share, false));
        items.add(new ProgramSettings().withDetails(14,
                R.string.delete_data, R.drawable.share, false));
        items.add(new ProgramSettings().withDetails(9,
                R.string.development_mode, R.drawable.mode_dev, false));
        items.add(new ProgramSettings().withDetails(15,
                R.string.server_list, R.drawable.server, false));
        items.add(new ProgramSettings().withDetails(0,
                R.string.theme, R.drawable.theme_change, false));
        items.add(new ProgramSettings().withDetails(1,
                R.string.language, R.drawable.language_select, false));
        items.add(new ProgramSettings().withDetails(2,
                R.string.device_id, R.drawable.device_id, false));
        items.add(new ProgramSettings().withDetails(4,
                R.string.device_name, R.drawable.device_name, false));
        items.add(new ProgramSettings().withDetails(5,
                R.string.email_contact, R.drawable.email_grey, false));
        // The only default entry built with true as its last argument.
        items.add(new ProgramSettings().withDetails(8,
                R.string.export_application_log, R.drawable.fileserver, true));
        items.add(new ProgramSettings().withDetails(10,
                R.string.export_usage_log, R.drawable.stats, false));
        items.add(new ProgramSettings().withDetails(11,
                R.string.headline_version, R.drawable.version, false));

        // The fourteen entries above fill indexes 0 to 13, with the export application log entry
        // at index 11. Inserting at 12 and 13 puts the extra rows right below it: the usage log
        // entry moves from 12 to 14, the version entry from 13 to 15 and the footer from 14 to 16.
        firstExtraPosition = 12;
        secondExtraPosition = 13;
    }

    private void addFooterItem() {
        // Added after the defaults, so it is the last row, and insertions at indexes 12 and 13
        // happen before it.
        items.add(new ProgramSettings().asPaused());
    }


    private void bindSectionItem(SectionViewHolder holder, int position) {
        // The entry's value is used as a string resource id and shown with a leading "- ".
        SectionViewHolder.getLabelText(holder).setText("- " + holder.itemView.getContext()
                .getString(items.get(position).getValue()));

        // The theme color is read on every bind, so a rebind after a theme change picks up the new
        // color.
        SectionViewHolder.getLabelText(holder)
                .setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));
    }

    private void bindToggleItem(ToggleViewHolder holder, int position) {
        // setText with an int treats the value as a string resource id, and getExtra below is used
        // as a drawable resource id.
        ToggleViewHolder.getTitleText(holder).setText(items.get(position).getValue());

        ToggleViewHolder.getTitleText(holder)
                .setTextColor(SettingsActivity.getThemeColor(holder.itemView.getContext()));

        ToggleViewHolder.getIconView(holder).setImageResource(items.get(position).getExtra());

        // SRC_ATOP tints only the icon's drawn pixels with the theme color and leaves transparent
        // areas clear.
        ToggleViewHolder.getIconView(holder).setColorFilter(SettingsActivity
                .getThemeColor(holder.itemView.getContext()), PorterDuff.Mode.SRC_ATOP);

        // Only flagged entries show a state circle: green when active, red when not.
        if(items.get(position).isFlag()){
            boolean isWarningFlagged = items.get(position).isActive();

            if(isWarningFlagged)
                ToggleViewHolder.getToggleIcon(holder).setImageResource(R.drawable.circle_green);
            else
                ToggleViewHolder.getToggleIcon(holder).setImageResource(R.drawable.circle_red);
        }else{
            // Clearing the drawable matters because holders are recycled, and a holder last bound
            // to a flagged row would otherwise still show its circle.
            ToggleViewHolder.getToggleIcon(holder).setImageDrawable(null);
        }
    }

    private void bindFooterItem(FooterViewHolder holder, int position) {
        // Formats the footer string resource with the year captured in the constructor.
        FooterViewHolder.getTitleText(holder).setText(holder.itemView.getContext()
                .getString(R.string.settings_footer_year, currentYear));
    }


    // Removes all entries of view type 1 (section rows).
    private void removeTempItems(){
        // Removing through the ListIterator lets entries be dropped during the walk without
        // breaking the iteration.
        ListIterator<ProgramSettings> it = items.listIterator();
        while(it.hasNext()){
            ProgramSettings item = it.next();
            if(item.getType() == 1)
                it.remove();
        }
        // The removal is reported as two rows starting at firstExtraPosition, the same slots
        // insertExtraItems fills.
        this.notifyItemRangeRemoved(firstExtraPosition, 2);
    }

    public ArrayList<ProgramSettings> getItems(){
        return items;
    }

    public void setClickListener(OnItemClickListener pl) {
        this.clickListener = pl;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type selects both the holder class in onCreateViewHolder and the bind method
        // in onBindViewHolder.
        return items.get(position).getType();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThemeChangedEvent event){
        Logger.debug("update theme - list");
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Types other than 0, 1 and 2 match no case, so such rows are not bound here.
        switch(this.getItemViewType(position)){

            case 1:
                bindSectionItem((SectionViewHolder) holder, position);
                break;

            case 0:
                bindToggleItem((ToggleViewHolder) holder, position);
                break;

            case 2:
                bindFooterItem((FooterViewHolder) holder, position);
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        // Type 2 gets the footer layout, type 1 the section layout, and any other type falls
        // through to the toggle layout.
        if(type == 2){
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_footer_text, parent, false));
        }

        if(type == 1){
            return new SectionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_section, parent, false));
        }

        return new ToggleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_toggle, parent,false));
    }

    /**
     * No click listener is set on this holder, so taps on the footer never reach clickListener.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView hintText;
        private TextView subtitleText;
        private TextView actionText;

        public FooterViewHolder(View view){
            super(view);

            this.titleText = (TextView) view.findViewById(R.id.item_settings_footer_title);
            this.hintText = (TextView) view.findViewById(R.id.item_settings_footer_hint);
            this.subtitleText = (TextView) view.findViewById(R.id.item_settings_footer_copyright);
            this.actionText = (TextView) view.findViewById(R.id.item_settings_footer_email);

            ViewStyler.applyStyle(view.getContext(), ViewStyler.defaultStyle, titleText, subtitleText);
            ViewStyler.applySecondaryStyle(view.getContext(), hintText, actionText);
        }

        static TextView getTitleText(FooterViewHolder holder){
            return holder.titleText;
        }

    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView labelText;

        public SectionViewHolder(View view){
            super(view);

            this.labelText = (TextView) view.findViewById(R.id.item_settings_section_label);
            ViewStyler.applyTextStyle(view.getContext(), labelText, ViewStyler.defaultStyle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Section rows forward the adapter position on every tap, with no ClickGuard
                    // check.
                    if (clickListener != null)
                        clickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        static TextView getLabelText(SectionViewHolder holder){
            return holder.labelText;
        }

    }

    class ToggleViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleText;
        private ImageView toggleIcon;

        public ToggleViewHolder(View view){
            super(view);

            this.iconView = (ImageView) view.findViewById(R.id.item_settings_toggle_icon);
            this.titleText = (TextView) view.findViewById(R.id.item_settings_toggle_title);
            this.toggleIcon = (ImageView) view.findViewById(R.id.item_settings_toggle_toggle);

            ViewStyler.applyTextStyle(view.getContext(), titleText, ViewStyler.defaultStyle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time, so it reflects rows inserted or removed
                    // since the holder was bound.
                    int position = getAdapterPosition();

                    // Toggling an entry removes or inserts the extra items.
                   if(items.get(position).isFlag()){
                        // The list is changed before the flag flips: an active row removes the
                        // type 1 entries and an inactive row inserts the two extra entries. For
                        // the entry at index 11, a first click inserts rows at 12 and 13, and a
                        // second click removes them.
                        if(items.get(position).isActive()){
                            removeTempItemsOf(SettingsAdapter2.this);
                        }else{
                            insertExtraItemsOf(SettingsAdapter2.this);
                        }

                        // Flipping the state and then notifying this position rebinds the row, so
                        // its circle switches between green and red. Insertions at 12 and 13 leave
                        // index 11 unchanged.
                        items.get(position).setActive(!items.get(position).isActive());
                        SettingsAdapter2.this.notifyItemChanged(position);
                    }

                    // Every toggle row click reaches the listener, flagged or not, and only after
                    // any list change above.
                    if (clickListener != null)
                        clickListener.onItemClick(position);
                }
            });
        }

        static ImageView getToggleIcon(ToggleViewHolder holder){
            return holder.toggleIcon;
        }

        static ImageView getIconView(ToggleViewHolder holder){
            return holder.iconView;
        }

        static TextView getTitleText(ToggleViewHolder holder){
            return holder.titleText;
        }
    }

}
