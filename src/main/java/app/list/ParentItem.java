/*
 * Adapts a parent row for the expandable list library: its steps serve as the group's children,
 * and marked rows start out expanded.
 */
package app.list;

import java.util.List;

import expandablemodel.ExpandableGroup;

/**
 * A parent row of an expandable list: its child items, and whether it is marked.
 */
public interface ParentItem extends ExpandableGroup {

    List getSteps();

    boolean isFavorite();

    default List getChildren() {
        return getSteps();
    }

    default boolean isInitiallyExpanded() {
        return isFavorite();
    }
}
