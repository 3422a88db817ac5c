package app.model;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class representing a data item shown in list tree.
 */
public abstract class TreeItem {

    // Variables

    private LinkedList _children;
    private boolean _expanded;

    // Getters

    /** Returns item type */
    public abstract int getItemType();

    /** List of child items */
    public LinkedList getChildren() {
        return _children;
    }

    /** Recursively lists all descendants. */
    public LinkedList getAllDescendants() {

        // An item with no children returns its own list, which may be null or empty, rather than a
        // new list.
        LinkedList children = _children;
        if (children == null || children.isEmpty())
            return _children;

        // The direct children are always listed, whatever this item's expanded state.
        LinkedList items = new LinkedList();
        Iterator it = children.iterator();
        while (it.hasNext()) {
            TreeItem item = (TreeItem) it.next();
            items.add(item);
            // Each child is followed by its descendants, so the result is in depth-first display
            // order.
            addDescendants(item, items);
        }
        return items;
    }

    /** Recursively fetches a root item's all descendants. */
    private static void addDescendants(TreeItem parent, LinkedList target) {

        LinkedList children = parent.getChildren();
        // A collapsed item adds none of its descendants, so only what is visible in the tree is
        // listed.
        if (children == null || !parent.isExpanded() || children.isEmpty())
            return;

        Iterator it = children.iterator();
        while (it.hasNext()) {
            TreeItem item = (TreeItem) it.next();
            target.add(item);
            addDescendants(item, target);
        }
    }

    /** Yes if item is currently expanded in the tree */
    public boolean isExpanded() {
        return _expanded;
    }

    // Setters

    /** List of child items. Uses list without copying it. */
    public void setChildren(LinkedList children) {
        // The caller keeps sharing this list, so later changes to it show up in the tree.
        _children = children;
    }

    /** Toggles item expanded state. */
    public void toggleExpanded() {
        _expanded = !_expanded;
    }
}
