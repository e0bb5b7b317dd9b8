package app.ui;

public abstract class IconIds {
    public static final int iconPrimary;
    public static final int iconSecondary;

    static {
        iconPrimary=2131231083;
        iconSecondary=2131231297;
    }
}
