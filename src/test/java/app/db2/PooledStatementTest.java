/*
 * Tests PooledStatement, a query whose bound arguments are recorded and later applied to a real
 * SQLite query. It also tests the static pool of released instances, a sorted map keyed by
 * argument capacity.
 */
package app.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PooledStatementTest {

    @Test
    public void replaysItsBindingsOntoARealQuery() {
        // A null name gives an in-memory database, which onCreate seeds with three rows.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE t (id INTEGER, name TEXT, speed REAL)");
                                db.execSQL("INSERT INTO t VALUES (1, 'a', 1.5), (2, 'b', 2.5), (3, 'b', 3.5)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        PooledStatement query = PooledStatement.obtain(
                "SELECT id FROM t WHERE name = ? AND speed > ?", 2);
        // Indexes start at 1; name b with speed above 3.0 matches only id 3, since the other b row
        // has 2.5.
        query.bindString(1, "b");
        query.bindDouble(2, 3.0);
        try (Cursor cursor = helper.getReadableDatabase().query(query)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getLong(0));
        }
        query.release();
    }

    @Test
    public void poolReusesBigEnoughInstancesAndTrimsTheLargest() {
        // The pool is static and outlives a test, so it is emptied first.
        PooledStatement.pool.clear();
        PooledStatement four = PooledStatement.obtain("a", 4);
        four.release();
        // A released instance with room for 4 serves a request for 3 and takes the new SQL and
        // count.
        PooledStatement reused = PooledStatement.obtain("b", 3);
        assertSame(four, reused);
        assertEquals("b", reused.getSql());
        assertEquals(3, reused.getArgCount());
        // The reused instance is still out, so another request for 3 gets a new one.
        assertNotSame(reused, PooledStatement.obtain("c", 3));

        PooledStatement.pool.clear();
        // Each request finds only smaller instances, so each gets a new one; releasing all 16
        // leaves 10, keys 1 to 10, showing the largest are dropped once the pool passes that size.
        for (int capacity = 1; capacity <= 16; capacity++) {
            PooledStatement.obtain("q", capacity).release();
        }
        assertEquals(10, PooledStatement.pool.size());
        assertEquals(Integer.valueOf(1), PooledStatement.pool.firstKey());
        assertEquals(Integer.valueOf(10), PooledStatement.pool.lastKey());
    }
}
