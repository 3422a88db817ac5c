package app.db;

/**
 * An object that SkiDatabase stores as table rows: getRows() gives the rows of the regular
 * tables, getRows(true) those of the backup tables.
 */
public interface SessionBundle {

    /** Converts object to TableRow instances for database use */
    TableRow[] getRows();

    /** backupMode selects the backup tables, with the same columns */
    TableRow[] getRows(boolean backupMode);
}
