package app.db;

import android.content.ContentValues;

/**
 * One row to write: the table's name and the column values.
 */
public class TableRow {

    // Variables

    private final String tableName;
    private final ContentValues values;

    // Constructors

    public TableRow(String tableName, ContentValues values) {
        this.tableName = tableName;
        this.values = values;
    }

    // Getters

    /** Name of the table the row goes to */
    public String getTableName() {
        return tableName;
    }

    /** Column values of the row */
    public ContentValues getValues() {
        return values;
    }
}
