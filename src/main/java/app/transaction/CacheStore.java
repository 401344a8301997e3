/*
 * Base for a per-key SQLite cache. Each subclass gets one SQLiteOpenHelper, and the key's parent
 * gives both the database file name and the prefix for its table names. The inner helper
 * implements Database: it turns Column-keyed row maps into ContentValues on write and turns cursor
 * values back into typed maps on read. It also forwards Android's create, upgrade, downgrade and
 * open callbacks to overridable hooks, so those hooks can call createTable or createIndex through
 * the same interface. initialize opens the database on a background executor, and that first open
 * is what triggers those callbacks.
 */
package app.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class CacheStore {

    /**
     * Each table name passed to these methods goes through tableName before it reaches SQLite, so
     * callers use short names. On a null argument or a caught SQLException, each method logs and
     * returns false instead of throwing.
     */
    private class SqliteHelper extends SQLiteOpenHelper implements Database {
        /**
         * Non-null only while a lifecycle callback runs. SQLiteOpenHelper's own getters throw if
         * called again from inside onCreate or onUpgrade, so the overridden getters return this
         * handle instead.
         */
        private SQLiteDatabase database;
        private final String dbName;

        private SqliteHelper(Context context, String name, CompoundKey key) {
            // getVersion runs here, while CacheStore's constructor is still running, so a subclass
            // must return it without relying on fields its own constructor sets.
            super(context, name, null, getVersion());
            // This is the same string the outer constructor passes as the file name, so every
            // table prefix matches its database file.
            dbName = key.getParent().toString();
        }

        @Override
        public boolean deleteRows(String table, String whereClause, String[] whereArgs) {
            if (table == null) {
                Logger2.logError("Missing table name for DB delete!");
                return false;
            }
            try {
                // A null whereClause makes SQLite delete every row. The result true only means
                // nothing threw, even if no row matched.
                getWritableDatabase().delete(tableName(table), whereClause, whereArgs);
                return true;
            } catch (SQLException ex) {
                Logger2.logException("Error deleting rows from " + table, ex);
                return false;
            }
        }

        @Override
        public boolean insertRows(String table, ArrayList rows) {
            if (table == null) {
                Logger2.logError("Missing table name for DB insert!");
                return false;
            }
            if (rows == null) {
                Logger2.logError("Missing values for DB insert!");
                return false;
            }
            boolean success = true;
            try {
                // One ContentValues is reused for every row and cleared before each one.
                ContentValues values = new ContentValues();
                SQLiteDatabase db = getWritableDatabase();

                // All rows go in one transaction. The first failed insert breaks the loop and
                // nothing is committed, so the table never holds part of a batch. An empty list
                // commits nothing and returns true.
                db.beginTransaction();
                try {
                    for (Object row : rows) {
                        values.clear();
                        putValues((Map<Column, Object>) row, values);
                        try {
                            // insertOrThrow turns a constraint failure, such as a clash with a
                            // unique index from createIndex, into an exception, so the catch can
                            // trigger the rollback.
                            db.insertOrThrow(tableName(table), null, values);
                        } catch (SQLException ex) {
                            Logger2.logException("Error inserting row into " + table, ex);
                            success = false;
                            break;
                        }
                    }
                    if (success) {
                        db.setTransactionSuccessful();
                    } else {
                        Logger2.logError("Unsuccessful inserts; Rolling back db transaction...");
                    }
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; otherwise it
                    // rolls back.
                    db.endTransaction();
                }
            } catch (SQLException ex) {
                // Reached when opening the database, or beginning or ending the transaction,
                // fails.
                Logger2.logException("Error inserting rows to db", ex);
                success = false;
            }

            return success;
        }

        @Override
        public boolean createIndex(String indexName, String table, Column[] indexColumns) {
            if (table == null) {
                Logger2.logError("Missing table name for DB create index!");
                return false;
            }
            if (indexColumns == null) {
                Logger2.logError("Missing columns for DB create index!");
                return false;
            }
            // Joins column names with commas, e.g. columns a and b give (a,b). An empty array
            // yields (), which SQLite rejects, so the method returns false.
            StringBuilder columnNames = new StringBuilder();
            for (Column column : indexColumns) {
                if (columnNames.length() > 0) {
                    columnNames.append(',');
                }
                columnNames.append(column.getName());
            }
            // The index is UNIQUE, and unlike the table its name gets no prefix. IF NOT EXISTS
            // lets repeated calls succeed without changing an existing index.
            String sql = String.format("CREATE UNIQUE INDEX IF NOT EXISTS %s ON %s (%s)", indexName, tableName(table), columnNames);
            try {
                getWritableDatabase().execSQL(sql);
                return true;
            } catch (SQLException ex) {
                Logger2.logException("Error creating index with " + sql, ex);
                return false;
            }
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // inside a lifecycle callback, use the database handed to it
            return this.database==null ? super.getReadableDatabase() : this.database;
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            return this.database == null ? super.getWritableDatabase() : this.database;
        }

        @Override
        public boolean select(
                String table,
                Column[] tableColumns,
                String selection,
                String[] selectionArgs,
                RowProcessor rowProcessor
        ) {
            if (table == null) {
                Logger2.logError("Missing table name for DB select!");
                return false;
            }
            if (tableColumns == null) {
                Logger2.logError("Missing column list for DB select!");
                return false;
            }
            if (rowProcessor == null) {
                Logger2.logError("Missing row processor for DB select!");
                return false;
            }

            // The cursor returns columns in this array's order, and the loop below reads each one
            // by that position.
            int columnCount = tableColumns.length;
            String[] columnNames = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnNames[i] = tableColumns[i].getName();
            }

            try {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query(tableName(table), columnNames, selection, selectionArgs, null, null, null);
                // When the query matches nothing, no callback runs and the result is still true.
                if (cursor.moveToFirst()) {
                    Object value;
                    // One map is reused for every row and cleared after onRow returns, so a
                    // processor that keeps a row must copy it.
                    Map<Column, Object> row = new HashMap<Column, Object>();
                    do {
                        int columnIndex = 0;
                        for (Column column : tableColumns) {
                            // SQL NULL cells are left out of the map, so a missing key stands for
                            // NULL.
                            if (!cursor.isNull(columnIndex)) {
                                switch (column.getDataType()) {
                                    case Boolean:
                                        // putValues stores booleans as integers; any nonzero value
                                        // reads back as true.
                                        value = cursor.getInt(columnIndex) != 0;
                                        break;

                                    case Date:
                                        // Dates are stored as epoch milliseconds, e.g. 0 reads
                                        // back as the Unix epoch.
                                        value = new Date(cursor.getLong(columnIndex));
                                        break;

                                    case Double:
                                        value = cursor.getDouble(columnIndex);
                                        break;

                                    case Float:
                                        value = cursor.getFloat(columnIndex);
                                        break;

                                    case Integer:
                                        value = cursor.getInt(columnIndex);
                                        break;

                                    case Long:
                                        value = cursor.getLong(columnIndex);
                                        break;

                                    case Text:
                                        value = cursor.getString(columnIndex);
                                        break;

                                    default:
                                        value = null;
                                }
                                row.put(column, value);
                            }
                            columnIndex++;
                        }
                        // The first argument is the 0-based cursor position, e.g. 0 for the first
                        // row, not a running count.
                        rowProcessor.onRow(cursor.getPosition(), row);
                        row.clear();
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return true;
            } catch (SQLException ex) {
                Logger2.logException("Error selecting rows from " + table, ex);
            }
            return false;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Exposes db so that hooks like createTables go through this Database without
                // reopening it. The finally block clears it even if the hook throws.
                database = db;
                onCreate2(this);
            } finally {
                database = null;
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                database = db;
                onDowngrade2(this, oldVersion, newVersion);
            } finally {
                database = null;
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            try {
                database = db;
                // The call is qualified to reach the outer hook; an unqualified onOpen would call
                // this method again.
                CacheStore.this.onOpen(this);
            } finally {
                database = null;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                database = db;
                onUpgrade2(this, oldVersion, newVersion);
            } finally {
                database = null;
            }
        }

        /**
         * Converts each entry according to its column's data type, and a Date becomes epoch
         * milliseconds. A null Date value throws NullPointerException, while a null of any other
         * type is stored as SQL NULL.
         */
        private void putValues(Map<Column, Object> row, ContentValues values) {
            for (Map.Entry<Column, Object> entry : row.entrySet()) {
                switch (entry.getKey().getDataType()) {
                    case Boolean:
                        values.put(entry.getKey().getName(), (Boolean) entry.getValue());
                        break;

                    case Date:
                        values.put(entry.getKey().getName(), ((Date) entry.getValue()).getTime());
                        break;

                    case Double:
                        values.put(entry.getKey().getName(), (Double) entry.getValue());
                        break;

                    case Float:
                        values.put(entry.getKey().getName(), (Float) entry.getValue());
                        break;

                    case Integer:
                        values.put(entry.getKey().getName(), (Integer) entry.getValue());
                        break;

                    case Long:
                        values.put(entry.getKey().getName(), (Long) entry.getValue());
                        break;

                    case Text:
                        values.put(entry.getKey().getName(), (String) entry.getValue());
                        break;
                }
            }
        }

        @Override
        public boolean insertRow(String table, Map values) {
            if (table == null) {
                Logger2.logError("Missing table name for DB insert!");
                return false;
            }
            if (values == null) {
                Logger2.logError("Missing values for DB insert!");
                return false;
            }
            // Unlike insertRows, this is a single insert with no explicit transaction, and the
            // values are converted before the database is opened.
            ContentValues contentValues = new ContentValues();
            putValues(values, contentValues);
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.insert(tableName(table), null, contentValues);
                return true;
            } catch (SQLException ex) {
                Logger2.logException("Error inserting row into " + table, ex);
            }
            return false;
        }

        @Override
        public boolean createTable(String table, Column[] tableColumns) {
            if (table == null) {
                Logger2.logError("Missing table name for DB create!");
                return false;
            }
            if (tableColumns == null) {
                Logger2.logError("Missing columns for DB create!");
                return false;
            }
            // Builds one definition per column as its name followed by its SQL type, e.g. columns
            // id INTEGER and title TEXT give (id INTEGER,title TEXT).
            StringBuilder columnNames = new StringBuilder();
            for (Column column : tableColumns) {
                if (columnNames.length() > 0) {
                    columnNames.append(',');
                }
                columnNames.append(column.getName());
                columnNames.append(' ');
                columnNames.append(column.getSqlType());
            }
            // IF NOT EXISTS leaves an existing table untouched, so column changes must be handled
            // in onUpgrade2.
            String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName(table), columnNames);
            try {
                getWritableDatabase().execSQL(sql);
                return true;
            } catch (SQLException ex) {
                Logger2.logException("Error creating table with " + sql, ex);
            }
            return false;
        }

        @Override
        public boolean runTransaction(DbTransaction transaction) {
            boolean success = true;
            try {
                SQLiteDatabase db = getReadableDatabase();
                db.beginTransaction();
                try {
                    // The callback receives this helper, so its Database calls go through the same
                    // helper. If it returns false, the transaction is not marked successful and is
                    // rolled back.
                    success = transaction.run(this);
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                }
                return success;
            } catch (SQLException ex) {
                // Only SQLException is caught here. Any other exception from the callback still
                // ends the transaction in finally and then propagates.
                Logger2.logException("Error in SQLite", ex);
            }
            return false;
        }

        // tables are prefixed with the store's name
        public String tableName(String table) {
            // E.g. dbName orders and table items give orders_items.
            return String.format("%s_%s", dbName, table);
        }
    }

    private final SqliteHelper helper;

    protected CacheStore(Context context, CompoundKey key) {
        // key.getParent() names the database file here, and the helper uses it as the table prefix
        // too, so the two always match.
        helper = new SqliteHelper(context, key.getParent().toString(), key);
    }

    Database getDatabase() {
        return helper;
    }

    void initialize() {
        // Opening the writable database is what runs onCreate, onUpgrade or onDowngrade, and
        // onOpen, so schema work happens off the calling thread.
        TransactionExecutors.backgroundExecutor.execute(() -> {
            helper.getWritableDatabase();
        });
    }

    // overrideable methods used by sub classes
    protected abstract int getVersion();

    /**
     * By default creation just delegates to createTables, so a subclass can override that method
     * alone.
     */
    protected void onCreate2(Database db){
        createTables(db);
    }

    protected void createTables(Database db){}

    protected void onDowngrade2(Database db, int oldVersion, int newVersion){}

    protected void onOpen(Database db){}

    protected void onUpgrade2(Database db, int oldVersion, int newVersion){}

    // overrideable by extending classes
    protected TransactionEvent preparePayload(Transaction transaction, Database db){
        // Defaults to loadResponse, so a subclass may override either one; the default
        // loadResponse returns null.
        return loadResponse(transaction, db);
    }

    protected TransactionEvent loadResponse(Transaction transaction, Database db){
        return null;
    }

    protected TransactionEvent prepareErrorPayload(Transaction transaction, Database db){
        return null;
    }

    /**
     * Defaults to storeResponse, which does nothing unless overridden.
     */
    protected void onPayloadReady(TransactionEvent request, Transaction transaction, Database db){
        storeResponse(request, transaction, db);
    }

    protected void storeResponse(TransactionEvent response, Transaction transaction, Database db){}
}
