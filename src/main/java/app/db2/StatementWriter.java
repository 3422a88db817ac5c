package app.db2;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Base class for statements that bind a single object and then execute.
 */
public abstract class StatementWriter extends SharedSQLiteStatement {
    public StatementWriter(RoomDatabase db) {
        super(db);
    }

    /**
     * Binds values from the entity into the statement.
     */
    protected abstract void bind(SupportSQLiteStatement stmt, Object entity);

    /**
     * Acquires a statement per call and always hands it back in finally, so a failing bind or
     * execute still releases it.
     */
    public final void write(Object entity) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            // Runs only after bind has filled every parameter for this entity.
            stmt.execute();
        } finally {
            release(stmt);
        }
    }
}
