/*
 * Model contract for a group: the adapter re-reads its children on every position lookup and asks
 * once per rebuild whether it starts expanded.
 */
package expandablemodel;

import java.util.List;

/**
 * A group row of an expandable list (expandable.ExpandableAdapter): its child items, and whether it
 * starts expanded.
 */
public interface ExpandableGroup {

    List getChildren();

    boolean isInitiallyExpanded();
}
