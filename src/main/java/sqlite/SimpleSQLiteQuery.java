/*
 * Wraps a SQL string and an optional array of positional arguments as a SupportSQLiteQuery. bindTo
 * hands each argument to the program's typed bind call, and getArgCount reports the array length,
 * or 0 when there is no array.
 */
package sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final Object[] bindArgs;
    private final String sql;

    public SimpleSQLiteQuery(String query) {
        this(query, null);
    }

    public SimpleSQLiteQuery(String query, Object[] bindArgs) {
        this.sql = query;
        // The array reference is kept as given, so changes made to it before binding are what get
        // bound.
        this.bindArgs = bindArgs;
    }

    /**
     * Floats widen to double; Long, Integer, Short, Byte and Boolean all bind as long, with true
     * as 1 and false as 0; any other type throws IllegalArgumentException.
     */
    private static void bindArgument(SupportSQLiteProgram binder, int index, Object arg) {
        if (arg == null) {
            binder.bindNull(index);
        } else if (arg instanceof byte[]) {
            binder.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            binder.bindDouble(index, ((Float) arg).floatValue());
        } else if (arg instanceof Double) {
            binder.bindDouble(index, ((Double) arg).doubleValue());
        } else if (arg instanceof Long) {
            binder.bindLong(index, ((Long) arg).longValue());
        } else if (arg instanceof Integer) {
            binder.bindLong(index, ((Integer) arg).intValue());
        } else if (arg instanceof Short) {
            binder.bindLong(index, ((Short) arg).shortValue());
        } else if (arg instanceof Byte) {
            binder.bindLong(index, ((Byte) arg).byteValue());
        } else if (arg instanceof String) {
            binder.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            binder.bindLong(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    /**
     * A null array binds nothing; e.g. {"a", 5, null} becomes bindString(1, "a"), bindLong(2, 5),
     * bindNull(3).
     */
    public static void bindAll(SupportSQLiteProgram binder, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        int limit = bindArgs.length;
        for (int i = 0; i < limit; i++) {
            Object arg = bindArgs[i];
            // bind indices start at 1
            bindArgument(binder, i + 1, arg);
        }
    }

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public void bindTo(SupportSQLiteProgram binder) {
        bindAll(binder, this.bindArgs);
    }

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public String getSql() {
        return this.sql;
    }

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public int getArgCount() {
        // Counts every array slot, including null entries, which bind as SQL NULL.
        return this.bindArgs == null ? 0 : this.bindArgs.length;
    }
}
