/*
 * Runs the whole import in the constructor. It opens the backup read-only, refuses it if its
 * schema version is newer, then copies rows inside one transaction on the app's writable database.
 * Only tables present in both databases are replaced. imported stays false on any early return or
 * failure, and the transaction then leaves the current rows as they were.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import evmero.mibandmaster.MainService;

/**
 * Imports a backup that MiBandDatabaseHelper.importDatabaseFile copied to import_temp_db.sqlite:
 * every table of the open database that the backup also holds gets the backup's rows, column by
 * column where the names match (columns a older backup lacks keep their defaults). A backup from
 * a newer schema version is refused. imported tells whether the rows were copied.
 */
public class DatabaseImporter {
    public static String importFileName = "import_temp_db.sqlite";
    /**
     * Becomes true only after every shared table has been copied and the transaction has been
     * marked successful.
     */
    public boolean imported = false;

    public DatabaseImporter(Context context) {
        File importFile = new File(AppUtils.getStorageDir(), "/" + MiBandDatabaseHelper.appFolderName + "/" + importFileName);
        // Without a database helper or an import file nothing is changed and imported stays false.
        if (MainService.storageHelper == null || !importFile.exists()) {
            AppUtils.logError("DatabaseImporter no database or no import file");
            return;
        }
        SQLiteDatabase source = null;
        SQLiteDatabase target = MainService.storageHelper.getWritableDatabase();
        try {
            source = SQLiteDatabase.openDatabase(importFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Example: a backup at version 5 against a schema at version 4 is refused, while an
            // equal or older version goes on. The finally block still closes the backup.
            if (source.getVersion() > MiBandDatabaseHelper.dbVersion) {
                AppUtils.logError("DatabaseImporter backup version " + source.getVersion() + " is newer than " + MiBandDatabaseHelper.dbVersion);
                return;
            }
            ArrayList<String> sourceTables = getTables(source);
            // All deletes and inserts share one transaction, so an exception in the middle leaves
            // every table as it was before the import.
            target.beginTransaction();
            try {
                // The loop runs over the target's tables: a table found only in the backup is
                // ignored, and a table found only in the target keeps its rows.
                for (String table : getTables(target)) {
                    if (!sourceTables.contains(table)) {
                        continue;
                    }
                    // The target's column names are read before its rows are deleted; only those
                    // columns are copied.
                    ArrayList<String> targetColumns = getColumns(target, table);
                    // Existing rows are removed even when the backup's table is empty, which
                    // leaves that table empty.
                    target.delete(table, null, null);
                    Cursor cursor = source.query(table, null, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String column = cursor.getColumnName(i);
                            // Backup columns the target lacks are dropped; target columns the
                            // backup lacks are left out of the insert, so they take their
                            // defaults.
                            if (!targetColumns.contains(column)) {
                                continue;
                            }
                            // Each value is copied by its stored type; NULL and any other type
                            // fall through to putNull.
                            switch (cursor.getType(i)) {
                                case Cursor.FIELD_TYPE_INTEGER:
                                    cv.put(column, cursor.getLong(i));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    cv.put(column, cursor.getDouble(i));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    cv.put(column, cursor.getString(i));
                                    break;
                                case Cursor.FIELD_TYPE_BLOB:
                                    cv.put(column, cursor.getBlob(i));
                                    break;
                                default:
                                    cv.putNull(column);
                            }
                        }
                        // SQLiteDatabase.insert reports a rejected row by returning -1, not by
                        // throwing, so such a row does not abort the transaction.
                        target.insert(table, null, cv);
                    }
                    cursor.close();
                }
                target.setTransactionSuccessful();
                imported = true;
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached; otherwise
                // it rolls back.
                target.endTransaction();
            }
        } catch (Exception e) {
            // Failures while opening the backup, reading it or copying rows are logged, and
            // imported stays false.
            AppUtils.logError("DatabaseImporter " + e.toString());
        } finally {
            if (source != null) {
                source.close();
            }
        }
        AppUtils.logInfo("DatabaseImporter imported=" + imported);
    }

    /**
     * Lists the user tables from sqlite_master, skipping android_metadata and the internal sqlite_
     * tables so that they are never deleted or copied.
     */
    private static ArrayList<String> getTables(SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<>();
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ?", new String[]{"table"}, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (!name.equals("android_metadata") && !name.startsWith("sqlite_")) {
                tables.add(name);
            }
        }
        cursor.close();
        return tables;
    }

    private static ArrayList<String> getColumns(SQLiteDatabase db, String table) {
        ArrayList<String> columns = new ArrayList<>();
        // The limit of "0" returns no rows, but the cursor still carries the table's column names.
        Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
        for (String name : cursor.getColumnNames()) {
            columns.add(name);
        }
        cursor.close();
        return columns;
    }
}
