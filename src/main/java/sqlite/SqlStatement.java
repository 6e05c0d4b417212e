/*
 * Adds two execute calls, returning long and int, to a bindable program.
 */
package sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface SqlStatement extends SupportSQLiteProgram {
    long executeInsert();

    int executeUpdateDelete();
}
