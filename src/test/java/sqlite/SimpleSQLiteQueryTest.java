/*
 * Checks how SimpleSQLiteQuery binds its argument array onto a program. Each value goes to the
 * bind method for its type, at its array position plus one, and an unsupported type is refused.
 */
package sqlite;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleSQLiteQueryTest {

    /**
     * Forwards each bind to a real SQLiteStatement so the bound values can be read back through
     * SQL.
     */
    private static SupportSQLiteProgram program(final SQLiteStatement s) {
        return new SupportSQLiteProgram() {
            public void bindNull(int i) { s.bindNull(i); }
            public void bindLong(int i, long v) { s.bindLong(i, v); }
            public void bindDouble(int i, double v) { s.bindDouble(i, v); }
            public void bindString(int i, String v) { s.bindString(i, v); }
            public void bindBlob(int i, byte[] v) { s.bindBlob(i, v); }
            public void clearBindings() { s.clearBindings(); }
            public void close() { s.close(); }
        };
    }

    @Test
    public void bindsEachArgumentByTypeFromIndexOne() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SQLiteStatement statement = db.compileStatement(
                "SELECT quote(?1) || ',' || hex(?2) || ',' || ?3 || ',' || typeof(?4) || ',' || ?5 || ',' || ?6");
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("unused",
                new Object[] {null, new byte[] {1, 2}, 2.5f, (short) 7, true, "x"});
        query.bindTo(program(statement));
        // Each part shows how one argument was bound: null as NULL, the byte array as a blob (hex
        // 0102), the float as a double (2.5), the short as an integer, true as 1, and the string
        // as x.
        assertEquals("NULL,0102,2.5,integer,1,x", statement.simpleQueryForString());
        db.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedTypeIsRefused() {
        // The statement is null, so the test also requires the refusal to come before any bind
        // call reaches it.
        SimpleSQLiteQuery.bindAll(program(null), new Object[] {new Object()});
    }
}
