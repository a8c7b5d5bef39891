package steptracker.stepcounter.pedometer.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Map;

public class MultiprocessPreferences extends ContentProvider {
    /**
     * Static and built once, by the first onCreate; the other methods call it without a null
     * check.
     */
    private static UriMatcher matcher;
    public static String authority = "com.jiu.bjjbstep.PREFFERENCE_AUTHORITY";
    public static Uri contentUri;

    private static void initMatcher(Context paramContext) {
      matcher = new UriMatcher(UriMatcher.NO_MATCH);
      matcher.addURI(authority, "*/*", 65536);
      contentUri = Uri.parse("content://" + authority);
    }

    @Override
    public int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
      if (matcher.match(paramUri) != 65536)
        throw new IllegalArgumentException("Unsupported uri " + paramUri);

      // The selection arguments and path are ignored: every accepted call clears all preferences,
      // and the result is always 0.
      PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit().clear().apply();
      return 0;
    }

    @Override
    public String getType(Uri paramUri) {
      return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    @Override
    @SuppressLint({"NewApi"})
    public Uri insert(Uri paramUri, ContentValues paramContentValues) {
      if (matcher.match(paramUri) != 65536)
        throw new IllegalArgumentException("Unsupported uri " + paramUri);

      SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
      // A null value removes its key, so one preference can be deleted through insert, while
      // delete wipes them all.
      for (Map.Entry<String, Object> localEntry : paramContentValues.valueSet()) {
        Object localObject = localEntry.getValue();
        String str = localEntry.getKey();
        if (localObject == null) {
          localEditor.remove(str);
          continue;
        }
        if ((localObject instanceof String)) {
          localEditor.putString(str, (String)localObject);
          continue;
        }
        if ((localObject instanceof Boolean)) {
          localEditor.putBoolean(str, ((Boolean)localObject).booleanValue());
          continue;
        }
        if ((localObject instanceof Long)) {
          localEditor.putLong(str, ((Long)localObject).longValue());
          continue;
        }
        if ((localObject instanceof Integer)) {
          localEditor.putInt(str, ((Integer)localObject).intValue());
          continue;
        }
        if ((localObject instanceof Float)) {
          localEditor.putFloat(str, ((Float)localObject).floatValue());
          continue;
        }
        // Any other value type stops the whole insert before apply or commit, so nothing from that
        // call is written.
        throw new IllegalArgumentException("Unsupported type " + paramUri);
      }
      // apply writes asynchronously; commit blocks and is used only at API level 8 and below.
      if (Build.VERSION.SDK_INT > 8)
        localEditor.apply();
      else
        localEditor.commit();
      // Always returns null, never a row URI.
      return null;
    }

    @Override
    public boolean onCreate()
    {
      if (matcher == null)
        initMatcher(getContext());
      return true;
    }

    @Override
    public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2)
    {
      if (matcher.match(paramUri) != 65536)
        throw new IllegalArgumentException("Unsupported uri " + paramUri);
      String str1 = (String)paramUri.getPathSegments().get(0);
      String str2 = (String)paramUri.getPathSegments().get(1);
      // The column is named after the key; a missing key returns this cursor with no rows, so a
      // caller can tell absence apart from a stored default.
      MatrixCursor localMatrixCursor = new MatrixCursor(new String[] { str1 });
      try {
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        if (!localSharedPreferences.contains(str1)) {
          return localMatrixCursor;
        }else {
          MatrixCursor.RowBuilder rowBuilder = localMatrixCursor.newRow();
          Object _object;
          // The second path segment chooses the getter, so it must match the type the value was
          // stored with.
          if ("string".equals(str2)) {
              _object = localSharedPreferences.getString(str1, null);
          } else if ("boolean".equals(str2)) {
              // Booleans are returned as 1 or 0.
              _object = localSharedPreferences.getBoolean(str1, false) ? 1 : 0;
          } else if ("long".equals(str2)) {
              _object = localSharedPreferences.getLong(str1, 0);
          } else if ("integer".equals(str2)) {
              _object = localSharedPreferences.getInt(str1, 0);
          } else if ("float".equals(str2)) {
              _object = localSharedPreferences.getFloat(str1, 0);
          } else {
              throw new IllegalArgumentException("Unsupported type " + paramUri);
          }
          rowBuilder.add(_object);
        }
      } catch (Exception e) {
        // Failures are only printed, and the cursor built so far is still returned.
        e.printStackTrace();
      }

      return localMatrixCursor;
    }

    @Override
    public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
    {
      throw new UnsupportedOperationException();
    }
}
