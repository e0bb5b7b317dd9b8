/*
 * Static resource tables and setting values: two five-frame image sequences, a color table, a
 * default language code, three string keys and a boolean flag.
 */
package app.ui2;

import at.evterel.dampfguide.R;

public abstract class ThemeConstants {

    /**
     * STEAM_GUIDE_FRAMES and STEAM_PANEL_FRAMES both hold five entries.
     */
    public static final int[] STEAM_GUIDE_FRAMES = new int[] {
        R.mipmap.steam_guide_frame_0,
        R.mipmap.steam_guide_frame_1,
        R.mipmap.steam_guide_frame_2,
        R.mipmap.steam_guide_frame_3,
        R.mipmap.steam_guide_frame_4
    };

    public static final int[] STEAM_PANEL_FRAMES = new int[] {
        R.mipmap.steam_panel_frame_0,
        R.mipmap.steam_panel_frame_1,
        R.mipmap.steam_panel_frame_2,
        R.mipmap.steam_panel_frame_3,
        R.mipmap.steam_panel_frame_4
    };

    /**
     * 27 entries that repeat the same nine colors three times, so index n resolves to
     * guide_step_color_(n % 9); for example, index 22 maps to color 4.
     */
    public static final int[] THEME_COLORS = new int[] {
        R.color.guide_step_color_0, // 0
        R.color.guide_step_color_1, // 1
        R.color.guide_step_color_2, // 2
        R.color.guide_step_color_3, // 3
        R.color.guide_step_color_4, // 4
        R.color.guide_step_color_5, // 5
        R.color.guide_step_color_6, // 6
        R.color.guide_step_color_7, // 7
        R.color.guide_step_color_8, // 8
        R.color.guide_step_color_0, // 9
        R.color.guide_step_color_1, // 10
        R.color.guide_step_color_2, // 11
        R.color.guide_step_color_3, // 12
        R.color.guide_step_color_4, // 13
        R.color.guide_step_color_5, // 14
        R.color.guide_step_color_6, // 15
        R.color.guide_step_color_7, // 16
        R.color.guide_step_color_8, // 17
        R.color.guide_step_color_0, // 18
        R.color.guide_step_color_1, // 19
        R.color.guide_step_color_2, // 20
        R.color.guide_step_color_3, // 21
        R.color.guide_step_color_4, // 22
        R.color.guide_step_color_5, // 23
        R.color.guide_step_color_6, // 24
        R.color.guide_step_color_7, // 25
        R.color.guide_step_color_8, // 26
    };

    /**
     * These String fields and registered are public and not final, so any code can reassign them
     * at run time; registered starts false.
     */
    public static String DEFAULT_LANGUAGE = "de";

    public static String SELECTED_TEXT_COLOR_STATUS_KEY = "PROPERTY_SELECTED_TEXT_COLOR_STATUS";

    public static String GCM_TOKEN_KEY = "GCM_REG_TOKEN";

    public static String GCM_TOKEN_STATUS_KEY = "PROPERTY_GCM_REG_TOKEN_STATUS";

    public static boolean registered = false;

}
