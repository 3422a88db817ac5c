package listeners;

/**
 * Told by SummaryAdapter once every tracker card has been bound.
 */
public interface ItemListener {
    void onItemsReady();
}
