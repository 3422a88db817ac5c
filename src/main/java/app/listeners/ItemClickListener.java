package app.listeners;

import app.types.ItemType;

/**
 * A click on one of the tracker cards, reported with the card's type.
 */
public interface ItemClickListener {
    void onItemClick(ItemType type);
}
