/*
 * A hand-written Room implementation of RunsDb, which Room finds by name: the outer and inner
 * class names joined with an underscore, plus _Impl. It supplies an open helper that creates the
 * runs table, a tracker, and an empty clearAllTables.
 */
package app.db2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** What Room's annotation processor would generate for StatementWriterTest.RunsDb: one table. */
public class StatementWriterTest_RunsDb_Impl extends StatementWriterTest.RunsDb {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The factory and name come from the configuration, so the in-memory builder's null name
        // keeps the database in memory.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(config.context).name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE runs (id INTEGER, name TEXT)");
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No table names are passed, so the tracker observes none.
        return new InvalidationTracker(this);
    }

    @Override
    public void clearAllTables() {
    }
}
