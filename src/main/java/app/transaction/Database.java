package app.transaction;

import java.util.ArrayList;
import java.util.Map;

public interface Database {
    interface DbTransaction {
        boolean run(Database db);
    }

    interface RowProcessor {
        void onRow(
                int rowCount,
                Map row
        );
    }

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
}
