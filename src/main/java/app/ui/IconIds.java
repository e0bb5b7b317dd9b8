/*
 * Exposes the primary and secondary icon view ids from R.id as constants.
 */
package app.ui;

import at.evterel.dampfguide.R;

public abstract class IconIds {
    public static final int iconPrimary;
    public static final int iconSecondary;

    static {
        iconPrimary=R.id.icon_primary;
        iconSecondary=R.id.icon_secondary;
    }
}
