package app.model;

import java.util.ArrayList;

/**
 * Collapsible section of export items.
 */
public class ExportSection {

    // Variables

    /** Type of item */
    private ItemKind kind;
    /** Whether the section is expanded */
    private boolean expanded;
    /** Collapsible section title */
    private String title;
    /** Items in collapsible section */
    private ArrayList<ExportItem> items;

    // Constructors

    /** New section with title and items */
    public ExportSection(ItemKind kind, String title, ArrayList<ExportItem> items, boolean expanded) {
        this.kind = kind;
        this.title = title;
        // The list is kept without copying, so the caller's later changes show up here.
        this.items = items;
        this.expanded = expanded;
    }

    // Getters

    /** Items in collapsible section */
    public ArrayList<ExportItem> getItems() {
        return this.items;
    }

    /** Collapsible section title */
    public String getTitle() {
        return title;
    }

    /** Whether the section is expanded  */
    public boolean isExpanded() {
        return expanded;
    }

    // Setters

    /** Whether the section is expanded  */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    // Constants

    /** Item type */
    public enum ItemKind {
        SEPARATOR,
        DATA
    }
}
