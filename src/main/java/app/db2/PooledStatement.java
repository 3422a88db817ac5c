package app.db2;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pooled query that records its bind arguments and replays them onto a program.
 * Released instances are kept in a pool keyed by capacity and reused.
 */
public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {

    // Released instances keyed by capacity
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();
    // Bind type codes
    private static final int TYPE_NULL = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_BLOB = 5;
    final int capacity;
    final long[] bindLongs;
    final double[] bindDoubles;
    final String[] bindStrings;
    final byte[][] bindBlobs;
    private final int[] bindTypes;
    private volatile String sql;
    int argCount; // 1-based highest index

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // 1-based indexing: size = capacity + 1
        int size = capacity + 1;
        bindTypes = new int[size];
        bindLongs = new long[size];
        bindDoubles = new double[size];
        bindStrings = new String[size];
        bindBlobs = new byte[size][];
    }

    /**
     * Obtains a pooled instance or creates a new one.
     */
    public static PooledStatement obtain(String sql, int argCount) {
        synchronized (pool) {
            // Reuse the smallest pooled instance with enough capacity.
            Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                // Removed from the pool before reuse so two callers never share one instance.
                pool.remove(entry.getKey());
                PooledStatement s = entry.getValue();
                // Only sql and argCount change; bind arrays keep values from earlier use until
                // overwritten.
                s.reset(sql, argCount);
                return s;
            }
        }

        // Created outside the lock; a new instance sized exactly to argCount needs no pool access.
        PooledStatement s = new PooledStatement(argCount);
        s.reset(sql, argCount);
        return s;
    }

    // Once the pool holds more than 15 instances, drops the largest ones down to 10.
    private static void trimPool() {
        // The pool keeps one instance per capacity, so this counts distinct capacities. With 16
        // entries, 6 of the largest are dropped, leaving 10.
        if (pool.size() > 15) {
            int target = 10;
            int removeCount = pool.size() - target;

            // Iterates from the largest capacity down, so small instances stay pooled.
            Iterator<Integer> it = pool.descendingKeySet().iterator();
            while (removeCount-- > 0) {
                it.next();
                it.remove();
            }
        }
    }

    @Override
    public void close() {
        // No-op for pooled statements
    }

    @Override
    public void bindNull(int index) {
        // index is 1-based
        bindTypes[index] = TYPE_NULL;
    }

    @Override
    public void bindLong(int index, long value) {
        bindTypes[index] = TYPE_LONG;
        bindLongs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindTypes[index] = TYPE_DOUBLE;
        bindDoubles[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        bindTypes[index] = TYPE_STRING;
        bindStrings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindTypes[index] = TYPE_BLOB;
        bindBlobs[index] = value;
    }

    /**
     * Replays the recorded bindings onto another program.
     */
    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Only indices 1..argCount are replayed; slots above argCount left over from a larger
        // earlier query are ignored.
        for (int i = 1; i <= argCount; i++) {
            int type = bindTypes[i];
            // A type code of 0 means the index was never bound, so nothing is sent for it.
            switch (type) {
                case TYPE_NULL:
                    program.bindNull(i);
                    break;
                case TYPE_LONG:
                    program.bindLong(i, bindLongs[i]);
                    break;
                case TYPE_DOUBLE:
                    program.bindDouble(i, bindDoubles[i]);
                    break;
                case TYPE_STRING:
                    program.bindString(i, bindStrings[i]);
                    break;
                case TYPE_BLOB:
                    program.bindBlob(i, bindBlobs[i]);
                    break;
            }
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void clearBindings() {
        Arrays.fill(bindTypes, 0);
    }
    // Reset & Pool Management

    void reset(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    public void release() {
        synchronized (pool) {
            // put replaces any pooled instance with the same capacity, so at most one per size is
            // kept.
            pool.put(capacity, this);
            trimPool();
        }
    }
}
