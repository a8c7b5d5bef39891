/*
 * Creates the SQLite table workout_records, which holds a workout's level, week, day and date, a
 * text record, and the text columns temp1 to temp3.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {

    private final String createTableSql = "CREATE TABLE workout_records (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,workout_level INTEGER,workout_week INTEGER,workout_day INTEGER,date INTEGER,record TEXT,temp1 TEXT,temp2 TEXT,temp3 TEXT)";

    private final Context context;

    public WorkoutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 creates the table; CREATE TABLE has no IF NOT EXISTS, so
        // it fails if the table already exists. Upgrades from other versions change nothing.
        if (oldVersion == 1) {
            db.execSQL(createTableSql);
        }
    }
}
