/*
 * Tests SettingsActivity with the plain Robolectric runner, without the backend. Tapping a theme
 * wrapper stores a number in PrefUtils. getThemeColor turns that number into a colour, and one
 * ThemeChangedEvent is posted on the default EventBus. The add-to-favourite switch starts checked,
 * and a tap clears it in SessionManager. A second screen must show the stored state.
 */
package at.evterel.dampfguide.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.session.SessionManager;
import app.ui2.ThemeConstants;
import at.evterel.dampfguide.R;
import events.ThemeChangedEvent;
import util.PrefUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The settings screen stores the text colour used app-wide and the add-to-favourite switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * EventBus can only call public subscriber methods; events are kept in posting order.
     */
    public static class ThemeEvents {
        final List<ThemeChangedEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ThemeChangedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void chosenThemeIsStoredAndAnnounced() {
        Context context = RuntimeEnvironment.getApplication();
        // With no choice stored yet, the system colour is the default.
        assertEquals(context.getColor(R.color.theme_text_system), SettingsActivity.getThemeColor(context));
        ThemeEvents listener = new ThemeEvents();
        // The default EventBus is process-wide, so the listener is removed in finally and can't
        // catch events from later tests.
        EventBus.getDefault().register(listener);
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.findViewById(R.id.settings_theme_use_dark_wrapper).performClick();

            // Reading with default 0 ensures the 2 really was stored and is not a default.
            assertEquals(2, PrefUtils.getInt(context, ThemeConstants.SELECTED_TEXT_COLOR_STATUS_KEY, 0));
            assertEquals(context.getColor(R.color.theme_text_dark), SettingsActivity.getThemeColor(context));
            // Counted right after the tap without idling, so the event is posted during
            // performClick, exactly once per tap.
            assertEquals(1, listener.events.size());

            activity.findViewById(R.id.settings_theme_use_battery_wrapper).performClick();
            // getThemeColor reads the stored choice through the context alone; it needs no screen.
            assertEquals(context.getColor(R.color.theme_text_battery), SettingsActivity.getThemeColor(context));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void addToFavoriteSwitchIsStored() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchMaterial toggle = activity.findViewById(R.id.settings_descr_switch);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertFalse(SessionManager.getInstance().isAddToFavoriteEnabled());
        // A new screen reads the switch state from storage, showing the choice outlives the first
        // screen.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.settings_descr_switch)).isChecked());
    }
}
