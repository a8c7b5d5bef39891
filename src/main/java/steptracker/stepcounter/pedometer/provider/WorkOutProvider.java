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

import unnamed.WorkoutDbHelper;

/**
 * Content provider over the workout_records table in the walk_plan.db SQLite database. onCreate
 * opens one writable handle, first moving the file into device-protected storage on Android N and
 * later, and every operation then reuses it. Only the collection URI, match code 3, is served;
 * item URIs with code 4 reach the default branches.
 */
public class WorkOutProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.jiu.bjjbstep.workout.PROVIDER/workout_records");

    private SQLiteDatabase database;
    /**
     * Codes 3 and 4 share no state with PedometerProvider's matcher, which uses 1 and 2 under a
     * different authority.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.jiu.bjjbstep.workout.PROVIDER", "workout_records", 3);
        uriMatcher.addURI("com.jiu.bjjbstep.workout.PROVIDER", "workout_records/#", 4);
    }


    public WorkOutProvider() {
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int i = 0;
        // Any URI other than the collection returns 0 and leaves the database untouched.
        if (uriMatcher.match(uri) == 3) {
            // All rows share one transaction; rows whose insert returns -1 are skipped in the
            // count without aborting, so five values with two failures return 3.
            database.beginTransaction();
            try {
                for (ContentValues temp : values) {
                    long insert = database.insert("workout_records", null, temp);
                    if (insert >= 0) {
                        i++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // Always ends the transaction; a throw before setTransactionSuccessful rolls every
                // row back.
                database.endTransaction();
            }
        }
        return i;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (uriMatcher.match(uri)) {
            case 3:
                // With a null selection every workout record is deleted.
                count = database.delete("workout_records", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 3:
                // Only the collection URI has a type; anything else gets an empty string.
                return "vnd.android.cursor.item.workout.records";
            default:
                return "";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Initialised to -1 so both an unmatched URI and a failed insert throw.
        long _ID = -1;
        switch (uriMatcher.match(uri)) {
            case 3:
                _ID = database.insert("workout_records", null, values);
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
                // Moves walk_plan.db into device-protected storage; on failure it only logs and
                // still opens from the device-protected context.
                if (!deviceContext.moveDatabaseFrom(context, "walk_plan.db")) {
                    Log.w("WorkOutProvider", "Failed to migrate shared preferences.");
                }
                context = deviceContext;
            }
            // WorkoutDbHelper is given schema version 2.
            WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "walk_plan.db", null, 2);
            database = dbHelper.getWritableDatabase();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        switch (uriMatcher.match(uri)) {
            case 3:
                // No grouping or having clause; the caller's projection, selection and sort order
                // pass straight through.
                query = database.query("workout_records", projection, selection, selectionArgs, null, null, sortOrder);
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
            case 3:
                update = database.update("workout_records", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return update;
    }
}
