package app.list;

import java.util.List;

/**
 * A parent row of an expandable list: its child items, and whether it is marked.
 */
public interface ParentItem {

    List getSteps();

    boolean isFavorite();
}
