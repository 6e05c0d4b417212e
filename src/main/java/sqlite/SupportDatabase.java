/*
 * Declares a closeable database handle: transaction control, cursor queries from plain SQL or
 * SupportSQLiteQuery objects with optional cancellation, compiled statements, SQL execution with
 * or without bind arguments, and path, open-state and attached-database lookups.
 */
package sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    void beginTransaction();

    Cursor query(SupportSQLiteQuery sqlQuery);

    Cursor query(String query);

    Cursor query(SupportSQLiteQuery sqlQuery, CancellationSignal cancellationSignal);

    boolean inTransaction();

    void setTransactionSuccessful();

    SqlStatement compileStatement(String sql);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void endTransaction();

    List<Pair<String, String>> getAttachedDbs();

    String getPath();

    boolean isOpen();
}
