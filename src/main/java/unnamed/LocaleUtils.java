/*
 * Turns locale strings into Locale objects and applies a Locale to a context's resources, with a
 * debug logger.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

class LocaleUtils
{
    /**
     * Splits on hyphens: "en" gives Locale("en"), "pt-BR" gives Locale("pt", "BR"), and extra
     * parts are ignored; empty input or "-", which splits to nothing, falls back to the current
     * configuration locale.
     */
    public static Locale localeFromString(Context context, String localeString)
    {
        if (!localeString.equals("")) {
            String[] langParts = localeString.split("-");
            if (langParts.length == 1)
                return new Locale(langParts[0]);
            else if (langParts.length > 1)
                return new Locale(langParts[0], langParts[1]);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static Locale setLocale(Context context, Locale locale)
    {
        // Returns locale even when the update throws an Exception or Error, which is only printed.
        try
        {
            Configuration newConfig = context.getResources().getConfiguration();
            newConfig.locale = locale;
            context.getResources().updateConfiguration(newConfig, null);
            return locale;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return locale;
        }
        catch (Error e)
        {
            e.printStackTrace();
            return locale;
        }
    }

    public static void log(String message)
    {
        Log.d("LocaleUtils", message);
    }
}
