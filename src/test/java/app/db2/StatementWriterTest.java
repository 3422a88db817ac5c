/*
 * Checks StatementWriter on an in-memory Room database. A subclass supplies the insert SQL and
 * binds an Object[] row, and write inserts it. When binding throws, the shared statement is still
 * handed back, so the next acquire returns the same object.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatementWriterTest {

    /** A Room database with one table; its implementation is written by hand beside this test. */
    public abstract static class RunsDb extends RoomDatabase {
    }

    @Test
    public void writesARowAndReleasesTheStatementWhenBindingFails() {
        // Room refuses queries on the main thread unless they are allowed, and the test runs
        // there.
        RunsDb db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RunsDb.class)
                .allowMainThreadQueries().build();
        StatementWriter writer = new StatementWriter(db) {
            @Override
            protected String createQuery() {
                return "INSERT INTO runs VALUES (?, ?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Object entity) {
                Object[] row = (Object[]) entity;
                stmt.bindLong(1, (Long) row[0]);
                stmt.bindString(2, (String) row[1]);
            }
        };
        writer.write(new Object[]{7L, "downhill"});
        try (Cursor cursor = db.query("SELECT name FROM runs WHERE id = 7", null)) {
            cursor.moveToFirst();
            assertEquals("downhill", cursor.getString(0));
        }

        // Acquiring and releasing once fixes which statement the writer shares.
        SupportSQLiteStatement shared = writer.acquire();
        writer.release(shared);
        try {
            // A string where bind casts to Long throws ClassCastException during bind.
            writer.write(new Object[]{"not a number", "x"});
            fail();
        } catch (ClassCastException expected) {
            // the bind failed
        }
        // The same statement comes back, so write released it despite the exception.
        assertSame(shared, writer.acquire());
    }
}
