/*
 * Offers a synchronized static method taking a context and language code; it changes nothing.
 */
package unnamed;

import android.content.Context;

public class LanguageSetter
{
    public static synchronized void applyLanguage(Context context, String lang)
    {
    }
}
