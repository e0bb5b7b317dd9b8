/*
 * Abstract holder exposing a single public static final int, STYLE_ID.
 */
package app.bottomsheet;

public abstract class SheetStyleIds {
    public static final int STYLE_ID = 2131099734;
}
