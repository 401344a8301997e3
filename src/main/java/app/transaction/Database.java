/*
 * Abstracts table work on a store's database: creating tables and indexes, selecting rows into
 * Column-keyed maps passed to a RowProcessor, inserting and deleting, and running a group of calls
 * as one transaction. Each operation reports success as a boolean. The default methods are aliases
 * that forward to the abstract ones.
 */
package app.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface Database {
    interface DbTransaction {
        /**
         * Returning true commits the work; false rolls it back.
         */
        boolean run(Database db);
    }

    interface RowProcessor {
        /**
         * In SqliteHelper, rowCount gets the row's 0-based position in the result, and the map is
         * reused for the next row.
         */
        void onRow(
                int rowCount,
                Map<Column, Object> row
        );
    }

    interface RowCallback extends RowProcessor {}

    interface RowHandler extends RowProcessor {}

    boolean createIndex(
            String indexName,
            String tableName,
            Column[] indexColumns
    );

    boolean createTable(
            String tableName,
            Column[] tableColumns
    );

    boolean select(
            String table,
            Column[] tableColumns,
            String selection,
            String[] selectionArgs,
            RowProcessor rowProcessor
    );

    boolean deleteRows(
            String tableName,
            String whereClause,
            String[] whereArgs
    );

    boolean insertRow(
            String tableName,
            Map values
    );

    boolean insertRows(
            String tableName,
            ArrayList values
    );

    boolean runTransaction(DbTransaction transaction);

    default boolean query(String table, Column[] tableColumns, String selection, String[] selectionArgs, RowProcessor rowProcessor) {
        return select(table, tableColumns, selection, selectionArgs, rowProcessor);
    }

    default boolean delete(String tableName, String whereClause, String[] whereArgs) {
        return deleteRows(tableName, whereClause, whereArgs);
    }

    default boolean insert(String tableName, Map values) {
        return insertRow(tableName, values);
    }

    default boolean insertAll(String tableName, List values) {
        // Copies the list so that any List implementation can reach insertRows.
        return insertRows(tableName, new ArrayList(values));
    }
}
