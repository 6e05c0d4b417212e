package sqlite;

/**
 * A compiled statement that is bound first, then run as an insert or as an update/delete.
 */
public interface SqlStatement extends SqlBinder {
    long executeInsert();

    int executeUpdateDelete();
}
