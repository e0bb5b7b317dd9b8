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
 * Settings screen with four theme rows and a switch; E keeps the selected status 0–3, which is
 * also the value stored under SELECTED_TEXT_COLOR_STATUS_KEY.
 */
public class SettingsActivity extends GuideBaseActivity {

    private LinearLayout v = null;
    private View w = null;
    private LinearLayout x = null;
    private View y = null;
    private LinearLayout z = null;
    private View A = null;
    private LinearLayout B = null;
    private View C = null;
    private SwitchMaterial D = null;

    private int E = 0;

    public static int getDefaultColor(Context context)
    {
        return context.getResources().getColor(R.color.theme_text_system);
    }

    // Text color matching the theme stored in the preferences
    public static int getThemeColor(Context context)
    {
        int status = PrefUtils.getInt(context, ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, 0);

        // The default label shares the case 0 branch, so a stored value outside 0–3 gets the same
        // color as status 0 and as getDefaultColor.
        switch (status) {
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
     * The four select methods set all four indicators, so only the tapped row stays highlighted
     * after switching from any other.
     */
    private void selectSystemTheme(@NonNull View view) {
        w.setBackgroundResource(R.drawable.settings_system_indicator_on);
        y.setBackgroundResource(R.drawable.settings_light_indicator_off);
        A.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        C.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        E = 0;
        // The status is stored before the event is posted, so subscribers that read the preference
        // get the new status 0–3.
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, E);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    private void selectLightTheme(@NonNull View view) {
        w.setBackgroundResource(R.drawable.settings_system_indicator_off);
        y.setBackgroundResource(R.drawable.settings_light_indicator_on);
        A.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        C.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        E = 1;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, E);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    private void selectDarkTheme(@NonNull View view) {
        w.setBackgroundResource(R.drawable.settings_system_indicator_off);
        y.setBackgroundResource(R.drawable.settings_light_indicator_off);
        A.setBackgroundResource(R.drawable.settings_dark_indicator_on);
        C.setBackgroundResource(R.drawable.settings_battery_indicator_off);
        E = 2;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, E);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    private void selectBatteryTheme(@NonNull View view) {
        w.setBackgroundResource(R.drawable.settings_system_indicator_off);
        y.setBackgroundResource(R.drawable.settings_light_indicator_off);
        A.setBackgroundResource(R.drawable.settings_dark_indicator_off);
        C.setBackgroundResource(R.drawable.settings_battery_indicator_on);
        E = 3;
        PrefUtils.putInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, E);
        EventBusRegistry.postSticky(new ThemeChangedEvent());
    }

    /**
     * Static and writes only to the session, so it does not depend on this activity's views.
     */
    private static void onSwitchChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        SessionManager.getInstance().setAddToFavorite(isChecked);
    }

    @Override
    protected void initData() {
        v = findViewById(R.id.settings_theme_use_system_wrapper);
        w = findViewById(R.id.settings_theme_use_system_indicator);
        x = findViewById(R.id.settings_theme_use_light_wrapper);
        y = findViewById(R.id.settings_theme_use_light_indicator);
        z = findViewById(R.id.settings_theme_use_dark_wrapper);
        A = findViewById(R.id.settings_theme_use_dark_indicator);
        B = findViewById(R.id.settings_theme_use_battery_wrapper);
        C = findViewById(R.id.settings_theme_use_battery_indicator);
        D = findViewById(R.id.settings_descr_switch);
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
        var status = PrefUtils.getInt(getApplicationContext(), ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, 0);
        // Only the stored theme's indicator is set here; the other three keep their layout
        // background until a row is tapped.
        E = status;

        // Highlight the indicator of the stored theme
        switch (status) {
            case 0:
                w.setBackgroundResource(R.drawable.settings_system_indicator_on);
                break;
            case 1:
                y.setBackgroundResource(R.drawable.settings_light_indicator_on);
                break;
            case 2:
                A.setBackgroundResource(R.drawable.settings_dark_indicator_on);
                break;
            case 3:
                C.setBackgroundResource(R.drawable.settings_battery_indicator_on);
                break;
        }

        v.setOnClickListener(this::selectSystemTheme);
        x.setOnClickListener(this::selectLightTheme);
        z.setOnClickListener(this::selectDarkTheme);
        B.setOnClickListener(this::selectBatteryTheme);

        // The initial state is set before the listener is attached, so loading the stored value
        // does not write it back to the session.
        D.setChecked(SessionManager.getInstance().isAddToFavoriteEnabled());
        D.setOnCheckedChangeListener(SettingsActivity::onSwitchChanged);
    }

}
