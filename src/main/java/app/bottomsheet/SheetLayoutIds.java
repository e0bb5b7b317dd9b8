/*
 * Abstract holder exposing a single public static final int, LAYOUT_ID.
 */
package app.bottomsheet;

public abstract class SheetLayoutIds {
    public static final int LAYOUT_ID = 2130968578;
}
