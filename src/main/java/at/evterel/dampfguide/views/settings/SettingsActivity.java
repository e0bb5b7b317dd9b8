/*
 * Lets the user pick one of four text-color themes and turn an add-to-favorite flag on or off. The
 * chosen theme is stored in preferences as an integer 0–3, and getThemeColor can read it back from
 * any context and map it to a color resource. setupListeners reads the stored value to highlight
 * its indicator, then wires each row to a select method that updates all four indicators, saves
 * the new value and posts a ThemeChangedEvent. The switch reads and writes its state through the
 * SessionManager singleton. The views that initData finds must exist before setupListeners
 * dereferences them.
 */
package at.evterel.dampfguide.views.settings;

import util.EventBusRegistry;
import util.PrefUtils;

import events.ThemeChangedEvent;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import at.evterel.dampfguide.R;

import app.session.SessionManager;
import app.ui2.ThemeConstants;

import com.google.android.material.switchmaterial.SwitchMaterial;

import ui.GuideBaseActivity;

/**
 * Settings screen with four theme rows and a switch; selectedTheme keeps the selected status
 * 0–3, which is also the value stored under SELECTED_TEXT_COLOR_STATUS_KEY.
 */
public class SettingsActivity extends GuideBaseActivity {

    /**
     * Each row is a click target and is paired with the indicator view whose background shows
     * whether that theme is on; all stay null until initData runs.
     */
    private LinearLayout systemThemeRow = null;
    private View systemThemeIndicator = null;
    private LinearLayout lightThemeRow = null;
    private View lightThemeIndicator = null;
    private LinearLayout darkThemeRow = null;
    private View darkThemeIndicator = null;
    private LinearLayout batteryThemeRow = null;
    private View batteryThemeIndicator = null;
    private SwitchMaterial addToFavoriteSwitch = null;

    /**
     * Holds the same status as the preference; setupListeners and each select method set it.
     */
    private int selectedTheme = 0;

    /**
     * Ignores the stored preference and always returns the system-theme text color, which is the
     * color getThemeColor gives for status 0.
     */
    public static int getDefaultColor(Context context)
    {
        return context.getResources().getColor(R.color.theme_text_system);
    }

    // Text color matching the theme stored in the preferences
    public static int getThemeColor(Context context)
    {
        // A missing key reads as 0, so a user who has never chosen a theme gets the system color.
        int status = PrefUtils.getInt(context, ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, 0);

        switch (status) {
            // default shares the case 0 branch, so a stored value outside 0–3, for example 7, also
            // yields the system color.
            default:
            case 0:
                return context.getResources().getColor(R.color.theme_text_system);
            case 1:
                return context.getResources().getColor(R.color.theme_text_light);
            case 2:
                return context.getResources().getColor(R.color.theme_text_dark);
            case 3:
                return context.getResources().getColor(R.color.theme_text_battery);
        }
    }

    /**
     * Each select method sets all four indicators, one on and three off, which clears whatever was
     * highlighted before; the view parameter only matches the click-listener signature. The value
     * is written before the event is posted, so a receiver that calls getThemeColor in response
     * sees the new status.
     */
    private void selectSystemTheme(@NonNull View view) {
        systemThemeIndicator.setBackgroundResource(R.drawable.settings_system_indicator_on);
        lightThemeIndicator.setBackgroundResource(R.drawable.settings_light_indicator_off);
        darkThemeIndicator.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        batteryThemeIndicator.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        selectedTheme = 0;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, selectedTheme);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    /**
     * Same steps as selectSystemTheme, with the light indicator on and status 1.
     */
    private void selectLightTheme(@NonNull View view) {
        systemThemeIndicator.setBackgroundResource(R.drawable.settings_system_indicator_off);
        lightThemeIndicator.setBackgroundResource(R.drawable.settings_light_indicator_on);
        darkThemeIndicator.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        batteryThemeIndicator.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        selectedTheme = 1;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, selectedTheme);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    /**
     * Same steps, with the dark indicator on and status 2.
     */
    private void selectDarkTheme(@NonNull View view) {
        systemThemeIndicator.setBackgroundResource(R.drawable.settings_system_indicator_off);
        lightThemeIndicator.setBackgroundResource(R.drawable.settings_light_indicator_off);
        darkThemeIndicator.setBackgroundResource(R.drawable.settings_dark_indicator_on);
        batteryThemeIndicator.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        selectedTheme = 2;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, selectedTheme);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    /**
     * Same steps, with the battery indicator on and status 3.
     */
    private void selectBatteryTheme(@NonNull View view) {
        systemThemeIndicator.setBackgroundResource(R.drawable.settings_system_indicator_off);
        lightThemeIndicator.setBackgroundResource(R.drawable.settings_light_indicator_off);
        darkThemeIndicator.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        batteryThemeIndicator.setBackgroundResource(R.drawable.settings_battery_indicator_on);
        selectedTheme = 3;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, selectedTheme);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    /**
     * Static because it only touches the SessionManager singleton; its parameters match the
     * checked-change listener so it can be passed as a method reference.
     */
    private static void onSwitchChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        SessionManager.getInstance().setAddToFavorite(isChecked);
    }

    /**
     * Looks up every row, indicator and the switch; setupListeners uses all of them without null
     * checks.
     */
    @Override
    protected void initData() {
        systemThemeRow = findViewById(R.id.settings_theme_use_system_wrapper);
        systemThemeIndicator = findViewById(R.id.settings_theme_use_system_indicator);
        lightThemeRow = findViewById(R.id.settings_theme_use_light_wrapper);
        lightThemeIndicator = findViewById(R.id.settings_theme_use_light_indicator);
        darkThemeRow = findViewById(R.id.settings_theme_use_dark_wrapper);
        darkThemeIndicator = findViewById(R.id.settings_theme_use_dark_indicator);
        batteryThemeRow = findViewById(R.id.settings_theme_use_battery_wrapper);
        batteryThemeIndicator = findViewById(R.id.settings_theme_use_battery_indicator);
        addToFavoriteSwitch = findViewById(R.id.settings_descr_switch);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void setupListeners() {
        // Uses the same key and default of 0 as getThemeColor.
        var status = PrefUtils.getInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, 0);
        selectedTheme = status;

        // Highlight the indicator of the stored theme
        switch (status) {
            // Only the stored theme's indicator is turned on here, and the others keep the
            // background from the layout; for a value outside 0–3 no indicator is highlighted.
            case 0:
                systemThemeIndicator.setBackgroundResource(R.drawable.settings_system_indicator_on);
                break;
            case 1:
                lightThemeIndicator.setBackgroundResource(R.drawable.settings_light_indicator_on);
                break;
            case 2:
                darkThemeIndicator.setBackgroundResource(R.drawable.settings_dark_indicator_on);
                break;
            case 3:
                batteryThemeIndicator.setBackgroundResource(R.drawable.settings_battery_indicator_on);
                break;
        }

        systemThemeRow.setOnClickListener(this::selectSystemTheme);
        lightThemeRow.setOnClickListener(this::selectLightTheme);
        darkThemeRow.setOnClickListener(this::selectDarkTheme);
        batteryThemeRow.setOnClickListener(this::selectBatteryTheme);

        // The checked state is set before the listener is attached, so restoring it does not call
        // onSwitchChanged and write the same value back.
        addToFavoriteSwitch.setChecked(SessionManager.getInstance().isAddToFavoriteEnabled());
        addToFavoriteSwitch.setOnCheckedChangeListener(SettingsActivity::onSwitchChanged);
    }

}
