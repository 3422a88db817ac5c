/*
 * Callback that a row uses to report an item toggle, together with the item's new expanded state.
 */
package app.session.view;

import app.model.TreeItem;

public interface SessionCallbacks {
    void onItemAction(TreeItem item, boolean expanded);
}
