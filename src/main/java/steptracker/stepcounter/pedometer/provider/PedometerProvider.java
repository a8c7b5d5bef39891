/*
 * Content provider over the app's pedometer table in SQLite. onCreate opens one writable database,
 * first moved into device-protected storage on Android N and later. Every query, insert, update,
 * delete and bulk insert then runs on that single handle. Only the collection URI, match code 1,
 * is served; item URIs with code 2 fall to the default branches.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import unnamed.PedometerDbHelper;

public class PedometerProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.jiu.bjjbstep.PROVIDER/pedometer");

    /**
     * Null when onCreate got no context; otherwise opened once and shared by every operation.
     */
    private SQLiteDatabase database;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.jiu.bjjbstep.PROVIDER", "pedometer", 1);
        uriMatcher.addURI("com.jiu.bjjbstep.PROVIDER", "pedometer/#", 2);
    }

    public PedometerProvider() {

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int i = 0;
        // Other URIs return 0 without touching the database.
        if (uriMatcher.match(uri) == 1) {
            // One transaction for all rows; a row whose insert returns -1 is not counted and does
            // not stop the rest, so three values with one failure return 2.
            database.beginTransaction();
            try {
                for (ContentValues temp : values) {
                    long insert = database.insert("pedometer", null, temp);
                    if (insert >= 0) {
                        i++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // In finally so the transaction always ends; if a throw skips
                // setTransactionSuccessful, the rows are rolled back.
                database.endTransaction();
            }
        }
        return i;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row of the table.
                count = database.delete("pedometer", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "pedometer";
            default:
                return "";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Starts at -1, so an unmatched URI and a failed insert both reach the SQLException.
        long _ID = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                _ID = database.insert("pedometer", null, values);
                break;
        }
        if (_ID < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }
        return ContentUris.withAppendedId(uri, _ID);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Context deviceContext = context.createDeviceProtectedStorageContext();
                // Moves pedometer.db from credential-protected to device-protected storage; a
                // false result is only logged, and the database is still opened from the
                // device-protected context.
                if (!deviceContext.moveDatabaseFrom(context, "pedometer.db")) {
                    Log.w("PedometerProvider", "Failed to migrate shared preferences.");
                }
                context = deviceContext;
            }
            // Schema version 1 is passed to PedometerDbHelper.
            PedometerDbHelper dbHelper = new PedometerDbHelper(context, "pedometer.db", null, 1);
            database = dbHelper.getWritableDatabase();
            return true;
        } else {
            // Without a context no database is opened and the provider reports it failed to start.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        switch (uriMatcher.match(uri)) {
            case 1:
                query = database.query("pedometer", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return query;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update;
        switch (uriMatcher.match(uri)) {
            case 1:
                update = database.update("pedometer", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return update;
    }
}
