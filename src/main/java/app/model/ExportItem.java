package app.model;

/**
 * Basic export item.
 */
public class ExportItem {

    // Variables

    /** Type of item */
    private ExportSection.ItemKind kind;
    /** Item label */
    private String label;
    /** Optional path */
    private String path;

    // Constructors

    /** New export item with label */
    public ExportItem(ExportSection.ItemKind kind, String label, String path) {
        this.kind = kind;
        this.label = label;
        // The path may be null.
        this.path = path;
    }

    // Getters

    /** Path */
    public String getPath() {
        return this.path;
    }

    /** Item label */
    public String getLabel() {
        return label;
    }

}
