/*
 * Creates the SQLite pedometer table when the helper first makes the database; rows hold an
 * auto-numbered id, an integer date, an info text and three text columns named temp1 to temp3.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PedometerDbHelper extends SQLiteOpenHelper {

    private final String createTableSql = "CREATE TABLE " + "pedometer" + " (" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "date INTEGER," +
            "info TEXT," +
            "temp1 TEXT," +
            "temp2 TEXT," +
            "temp3 TEXT" +
            ")";

    public PedometerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * A version change runs nothing, so an existing table keeps its old layout when the version
     * number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int j) {
    }
}
