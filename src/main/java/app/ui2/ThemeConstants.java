package app.ui2;

public abstract class ThemeConstants {

    /**
     * ACCENT_COLORS and PRIMARY_COLORS both hold five entries.
     */
    public static final int[] ACCENT_COLORS = new int[] {
        2131623996,
        2131623997,
        2131623998,
        2131623999,
        2131624000
    };

    public static final int[] PRIMARY_COLORS = new int[] {
        2131623989,
        2131623990,
        2131623991,
        2131623992,
        2131623993
    };

    /**
     * The nine values repeat three times, so index i and index i + 9 hold the same value across 0
     * to 26.
     */
    public static final int[] THEME_COLORS = new int[] {
        2131034134, // 0
        2131034119, // 1
        2131034126, // 2
        2131034112, // 3
        2131034115, // 4
        2131034121, // 5
        2131034128, // 6
        2131034127, // 7
        2131034130, // 8
        2131034134, // 9
        2131034119, // 10
        2131034126, // 11
        2131034112, // 12
        2131034115, // 13
        2131034121, // 14
        2131034128, // 15
        2131034127, // 16
        2131034130, // 17
        2131034134, // 18
        2131034119, // 19
        2131034126, // 20
        2131034112, // 21
        2131034115, // 22
        2131034121, // 23
        2131034128, // 24
        2131034127, // 25
        2131034130, // 26
    };

    /**
     * These fields are not final, so any reassignment changes the value for every reader in the
     * process.
     */
    public static String DEFAULT_LANGUAGE = "de";

    public static String SELECTED_TEXT_COLOR_STATUS_KEY = "PROPERTY_SELECTED_TEXT_COLOR_STATUS";

    public static String GCM_TOKEN_KEY = "GCM_REG_TOKEN";

    public static String GCM_TOKEN_STATUS_KEY = "PROPERTY_GCM_REG_TOKEN_STATUS";

    public static boolean registered = false;

}
