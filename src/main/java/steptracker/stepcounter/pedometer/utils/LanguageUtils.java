/*
 * Keeps the app's display language: an index saved in config preferences selects one of 31
 * parallel entries in languageTags, fallbackLanguageTags, getLanguageNames and the switch in
 * applyLanguage, and when no valid index is saved the index is detected from the configuration
 * locale. applyLanguage turns the saved index into a Locale, records it in a weakly held cache
 * through resolveLocale and writes it into the Resources configuration, so the configuration only
 * changes after saveLanguage when applyLanguage runs. The formatter factories choose
 * SimpleDateFormat patterns by a locale's language code, and the label helpers pick singular or
 * plural strings from a count.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class LanguageUtils {

    /**
     * Position is the language index: saveLanguage stores it, and applyLanguage's switch,
     * detectLanguageIndex and getLanguageNames use the same order, so an entry added or moved here
     * must be added or moved in all of them and in fallbackLanguageTags. Some tags such as "pt_BR"
     * carry a region after an underscore.
     */
    public static final String[] languageTags = {"en", "de", "es", "ru", "pt_BR", "zh_TW", "zh_CN", "tr", "uk", "sv", "ar", "it", "ja", "ko", "fr", "in", "cs", "el", "pl", "vi", "hu", "nb", "nl", "th", "bg", "fa", "hi", "hr", "ro", "sr", "iw"};

    /**
     * Parallel to languageTags, entry for entry, with "en" in the slots for sv, el, vi, hu, nb,
     * th, bg, fa, hr, ro, sr and iw; for example index 9 gives "sv" from languageTags but "en"
     * here, while index 10 gives "ar" in both.
     */
    public static final String[] fallbackLanguageTags = {"en", "de", "es", "ru", "pt_BR", "zh_TW", "zh_CN", "tr", "uk", "en", "ar", "it", "ja", "ko", "fr", "in", "cs", "en", "pl", "en", "en", "en", "nl", "en", "en", "en", "hi", "en", "en", "en", "en"};

    /**
     * Length of flags; flags is sized once when the class initializes, so changing this field
     * afterwards does not resize the array and flagAt still rejects indexes past the original
     * length.
     */
    public static int slotCount = 1;
    /**
     * Per-slot booleans read and written through flagAt and reset to false by clearFlags, which
     * saveLanguage calls on every language change.
     */
    private static boolean[] flags = new boolean[slotCount];

    /**
     * Last locale seen by resolveLocale, held weakly so it can be collected; once cleared,
     * resolveLocale refills it with the system default unless a new locale is passed in.
     */
    private static WeakReference<Locale> cachedLocale;

    public static int counter=0;
    /**
     * Case numbers must stay aligned with languageTags: case 5 must be the same language as
     * languageTags[5] ("zh_TW"), case 4 the same as "pt_BR", and so on through case 30.
     */
    public static void applyLanguage(Context context) {
        int savedLanguage = getSavedLanguage(context);
        Locale local;

        // -1, which getSavedLanguage returns when nothing was saved, and any out-of-range index
        // fall to the default branch and keep the JVM default locale.
        switch(savedLanguage){
            case 0:
                local=Locale.ENGLISH;
                break;
            case 1:

                local=Locale.GERMANY;
                break;
            case 2:

                local=new Locale("es");

                break;
            case 3:
                local=new Locale("ru");

                break;
            case 4:
                local=new Locale("pt", "BR");

                break;
            case 5:
                local=Locale.TAIWAN;
                break;
            case 6:

                local=Locale.SIMPLIFIED_CHINESE;
                break;
            case 7:

                local=new Locale("tr");
                break;
            case 8:
                local=new Locale("uk");
                break;
            case 9:
                local=new Locale("sv");
                break;

            case 10:
                local=new Locale("ar");
                break;
            case 11:
                local=new Locale("it");
                break;
            case 12:
                local=new Locale("ja");
                break;
            case 13:
                local=new Locale("ko");
                break;
            case 14:
                local=new Locale("fr");

                break;
            case 15:

                local=new Locale("in");
                break;

            case 16:
                local=new Locale("cs");
                break;
            case 17:
                local=new Locale("el");
                break;
            case 18:
                local=new Locale("pl");
                break;
            case 19:
                local=new Locale("vi");
                break;
            case 20:
                local=new Locale("hu");
                break;
            case 21:
                local=new Locale("nb");

                break;
            case 22:
                local=new Locale("nl");
                break;
            case 23:
                local=new Locale("th");
                break;
            case 24:
                local=new Locale("bg");
                break;
            case 25:
                local=new Locale("fa");
                break;
            case 26:
                local=new Locale("hi");

                break;
            case 27:

                local=new Locale("hr");
                break;
            case 28:

                local=new Locale("ro");
                break;
            case 29:
                local=new Locale("sr");

                break;
            case 30:
                local=new Locale("iw");
                break;
            default:
                local = Locale.getDefault();
        }



        // The chosen locale replaces the cache whenever it is a different instance, so
        // getCurrentLocale afterwards returns it; cases that build a new Locale object replace the
        // cache on every call.
        Locale locale = resolveLocale(local);
        Configuration config = context.getResources().getConfiguration();
        // Forces the font scale in the configuration written back below to 1.0, so scaled text
        // sizes resolve as if the system font scale were 1.0.
        config.fontScale = 1.0f;

        // Below API 17 only the public locale field exists; from 17 on, setLocale sets the locale
        // and also the layout direction, which matters for the right-to-left entries ar, fa and
        // iw.
        if (Build.VERSION.SDK_INT < 17) {
            config.locale = locale;

        } else {
            config.setLocale(locale);
        }

        // Null display metrics leave the current metrics in place; a ClassCastException thrown
        // here is printed and swallowed, so the method still returns normally.
        try {
            context.getResources().updateConfiguration(config, null);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    /**
     * With a context, the configuration's first locale is passed to resolveLocale and may replace
     * the cache; with a null context the cache is returned as is, or the JVM default if the cache
     * is empty or was collected.
     */
    public static Locale getCurrentLocale(Context context) {
        return resolveLocale(context != null ? getConfigLocale(context) : null);
    }

    public static void saveLanguage(Context context, int index) {
        // Flags are cleared before the index is written, so every slot reads false after a
        // language change. The index is stored unchecked under "language" with apply(), which
        // updates the in-memory preferences at once and writes to disk in the background; nothing
        // here touches the configuration.
        clearFlags();
        CacheUtils.getConfigPrefs(context).edit().putInt("language", index).apply();
    }

    /**
     * Reads slot i when flag is null and writes it otherwise, returning the stored value in both
     * cases; an index below 0 or at least flags.length returns false and stores nothing. With
     * slotCount 1 only index 0 is usable, so flagAt(1, true) returns false.
     */
    public static boolean flagAt(int i, Boolean flag) {
        if (i >= flags.length || i < 0) {
            return false;
        }
        if(flag==null){
            return flags[i];
        }else {
            return (flags[i] = flag);
        }
    }

    /**
     * Returns the code of the current language
     */
    public static String getCurrentLanguageTag(Context context) {
        // Uses the non-fallback table, so a Swedish selection yields "sv" here rather than "en".
        return getLanguageTag(context, false);
    }

    public static String getMilesLabel(Context context, float miles) {
        // Only values strictly above 1 use R.string.miles; 1.0, fractions such as 0.5, and 0 all
        // take R.string.unit_miles.
        return miles>1? context.getString(R.string.miles):context.getString(R.string.unit_miles);
    }

    public static String getStepsLabel(Context context, int count) {
        // Only counts above 1 use the plural; 1, 0 and negative counts take R.string.step.
        return count>1? context.getString(R.string.steps):context.getString(R.string.step);
    }

    public static String getWorkoutsLabel(Context context, int count) {
        // Same threshold as getStepsLabel: counts of 1 or less take R.string.workout.
        return count>1? context.getString(R.string.workouts):context.getString(R.string.workout);
    }

    /**
     * Returns the current language's tag
     */
    public static String getLanguageTag(Context context, boolean fallback) {
        int i = getLanguageIndex(context);
        if (i < 0 || i >= languageTags.length) {
            return languageTags[0];
        }

        // The same index selects from either table; for index 23 this returns "th", or "en" when
        // fallback is true.
        return (!fallback) ? languageTags[i] : fallbackLanguageTags[i];
    }

    /**
     * Returns the name of the current language
     */
    public static String getLanguageName(Context context) {
        int i = getLanguageIndex(context);
        // getLanguageNames builds a fresh 31-entry array in languageTags order on each call, so
        // index 4 yields the Brazilian Portuguese name.
        String[] names = getLanguageNames();
        if (i < 0 || i >= names.length) {
            return names[0];
        }
        return names[i];
    }

    /**
     * Returns a list of the supported languages' names
     */
    public static String[] getLanguageNames() {
        // Each name is written in its own language and script and matches languageTags position
        // for position; this array must stay the same length as the tag tables.
        return new String[]{"English", "Deutsch", "Español", "Русский", "Português (Brasil)", "繁體中文", "简体中文", "Türkçe", "Українська", "Svenska", "العربية", "Italiano", "日本語", "한국어", "Français", "Indonesia", "Čeština", "E\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "Polski", "Việt", "Magyar", "Norsk", "Nederlands", "ภาษาไทย", "Български", "\u0641\u0627\u0631\u0633\u06cc", "\u0939\u093f\u0902\u0926\u0940", "Hrvatski", "Român", "Српски", "עברית"};
    }

    /**
     * Returns the index of the currently chosen language (or default language index if none).
     * 0: English, 1: Deutsch (German), 2: Espanol (Spanish), 3: Русский (Russian),
     * 4: Português (Portuguese) (Brazilian)
     */
    public static int getLanguageIndex(Context context) {
        // Until saveLanguage stores an index, this returns -1 and the index is detected from the
        // configuration locale on every call; a stored value outside 0..30 is treated the same
        // way.
        int language = getSavedLanguage(context);
        if (language < 0 || language >= languageTags.length) {
            return detectLanguageIndex(context);
        }

        return language;
    }

    public static Locale getConfigLocale(Context context) {
        // Below API 24 the single locale field is read; from 24 on the configuration holds a
        // LocaleList and its first, highest-priority entry is used.
        return (Build.VERSION.SDK_INT < 24) ? context.getResources().getConfiguration().locale : context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Given the user's preferred language(s), this method returns the language that will be used
     * as default (from the ones that are supported)
     */
    public static int detectLanguageIndex(Context context) {
        // Starts at 0, so any language without a branch below, such as "no" or "da", resolves to
        // English.
        int index = 0;

        Locale locale = getConfigLocale(context);

        // Both codes are lowercased, so the country checks compare against "br", "tw" and "cn"
        // regardless of the case Locale reports.
        String country = locale.getCountry().toLowerCase();
        String language = locale.getLanguage().toLowerCase();

        if ("en".equals(language)) {
            // English
            index = 0;
        } else if ("de".equals(language)) {
            // Deutsch (German)
            index = 1;
        } else if ("es".equals(language)) {
            // Espanol (Spanish)
            index = 2;
        } else if ("ru".equals(language)) {
            // Русский (Russian)
            index = 3;
        } else if ("pt".equals(language)) {
            // Português (Portuguese)
            if (country.equals("br")) {
                // Portuguese maps to the Brazilian entry only for country BR; pt with any other
                // country, for example Portugal, falls back to English (0).
                index = 4;
            } else {
                index = 0;
            }
        }else if("zh".equals(language)){
            //中文
            if (country.equals("tw")) {
                // Chinese needs a country: TW gives the traditional entry (5), CN the simplified
                // one (6), and any other country, or none, leaves index at 0.
                index=5;
            }else if(country.equals("cn")) {
                index=6;
            }
        }else if("tr".equals(language)){
            //土耳其语
            index=7;
        }else if("uk".equals(language)){
            //乌克兰语
            index=8;
        }else if("sv".equals(language)){
            //瑞典语
            index=9;
        }else if("ar".equals(language)){
            //阿拉伯语
            index=10;
        }else if("it".equals(language)){
            //意大利语
            index=11;
        }else if("ja".equals(language)){
            //日语
            index=12;
        }else if("ko".equals(language)){
            //韩语
            index=13;
        }else if("fr".equals(language)) {
            //法语
            index = 14;
        }else if("in".equals(language)) {
            //印度尼西亚语
            index = 15;
        }else if("cs".equals(language)) {
            //捷克语
            index = 16;
        }else if("el".equals(language)) {
            //希腊语
            index = 17;
        }else if("pl".equals(language)){
            //波兰语
            index = 18;
        }else if("vi".equals(language)){
            //越南语
            index = 19;
        }else if("hu".equals(language)){
            //匈牙利语
            index = 20;
        }else if("nb".equals(language)){
            //挪威语
            index = 21;
        }else if("nl".equals(language)){
            //荷兰语
            index = 22;
        }else if("th".equals(language)){
            //泰语
            index = 23;
        }else if("bg".equals(language)){
            //保加利亚语
            index = 24;
        }else if("fa".equals(language)){
            //伊朗语
            index = 25;
        }else if("hi".equals(language)){
            //印度语
            index = 26;
        }else if("hr".equals(language)){
            //克罗地亚语
            index = 27;
        }else if("ro".equals(language)){
            //罗马尼亚语
            index = 28;
        }else if("sr".equals(language)){
            //塞尔维亚语
            index = 29;
        }else if("iw".equals(language)){
            //以色列语
            index = 30;
        }
        // The result is always between 0 and 30, so it is a valid index into languageTags and the
        // other parallel tables.
        return index;
    }

    public static int getSavedLanguage(Context context) {
        // -1 marks that no choice was saved; applyLanguage's default branch and getLanguageIndex's
        // range check both treat it that way.
        return CacheUtils.getConfigPrefs(context).getInt("language", -1);
    }

    public static void clearFlags() {
        Arrays.fill(flags, false);
    }

    public static SimpleDateFormat getYearFormat(Context context, Locale locale) {
        // Only Korean, Japanese and Chinese get a suffix after the year; every other language
        // keeps the plain four-digit year pattern.
        String language = locale.getLanguage();
        String format = "yyyy";

        if (language.equals("ko")) {
            // 2014년
            format = "yyyy년";
        } else if (language.equals("ja") || language.equals("zh")) {
            // 2014年
            format = "yyyy年";
        }

        // A new formatter is built on each call; SimpleDateFormat instances are not thread-safe,
        // so one shared across threads must be synchronized by the caller.
        return new SimpleDateFormat(format, locale);
    }

    public static SimpleDateFormat getMonthYearFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        // Default for any language not matched below; several branches restate this same pattern.
        String format = "MMM yyyy";

        // The chain also covers languages outside languageTags (sk, da, my, sq, mk, ur, fi), since
        // the locale passed in need not be one the app can select. Portuguese checks the country:
        // "PT" selects the numeric MM/yyyy pattern, and any other country gets the "de" form.
        if (language.equals("en")) {
            // Mar 2014
            format = "MMM yyyy";
        } else if (language.equals("fr")) {
            // mar. 2014
            format = "MMM yyyy";
        } else if (language.equals("it")) {
            // mar 2014
            format = "MMM yyyy";
        } else if (language.equals("de")) {
            // Mär 2014
            format = "MMM yyyy";
        } else if (language.equals("es")) {
            // mar. 2014
            format = "MMM yyyy";
        } else if (language.equals("ko")) {
            // 2014년 3월
            format = "yyyy년 M월";
        } else if (language.equals("ja")) {
            // 2014年3月
            format = "yyyy年M月";
        } else if (language.equals("th")) {
            // มี.ค. 2014
            format = "MMM yyyy";
        } else if (language.equals("zh")) {
            // 2014年3月
            format = "yyyy年M月";
        } else if (language.equals("ar")) {
            // مارس 2014
            format = "MMM yyyy";
        } else if (language.equals("ru")) {
            // 09.2014
            format = "MM.yyyy";
        } else if (language.equals("in")) {
            // Mar 2014
            format = "MMM yyyy";
        } else if (language.equals("tr")) {
            // Mar 2014
            format = "MMM yyyy";
        } else if (language.equals("pt")) {
            // mar de 2014 OR 09/2014 (Portugal)
            format = (""+locale.getCountry()).equals("PT")?"MM/yyyy":"MMM 'de' yyyy";
        }else if (language.equals("el")) {
            format = "MMM yyyy";
        }else if (language.equals("sr")) {
            // '.' is not a pattern letter in SimpleDateFormat, so the trailing period is printed
            // literally after the year.
            format = "MMM yyyy.";
        }else if (language.equals("bg")) {
            // 09.2014 г.
            format = "MM.yyyy 'г.'";
        }else if (language.equals("uk")) {
            format = "MM yyyy";
        }else if (language.equals("fa")) {
            format = "MMM yyyy";
        }else if (language.equals("nl")) {
            format = "MMM yyyy";
        }else if(language.equals("pl")) {
            // 09.2014
            format = "MM.yyyy";
        }else if(language.equals("sk")) {
            format = "MMM yyyy";
        }else if(language.equals("da")) {
            format = "MMM yyyy";
        }else if(language.equals("hu")) {
            // Hungarian puts the year first, followed by a literal period and the abbreviated
            // month.
            format = "yyyy. MMM";
        }else if(language.equals("ro")) {
            format = "MMM yyyy";
        }else if(language.equals("my")) {
            format = "MMM yyyy";
        }else if(language.equals("sq")) {
            format = "MMM yyyy";
        }else if(language.equals("vi")) {
            //Vietnamese
            format = "MMM yyyy";
        }else if(language.equals("mk")) {
            //Macedonian
            format = "MMM yyyy 'г.'";
        }else if(language.equals("hr")) {
            //Croatian
            format = "MMM yyyy.";
        }else if(language.equals("hi")) {
            //Hindi
            format = "MMM yyyy";
        }
        else if(language.equals("iw")) {
            //Iw
            format = "MMM yyyy";
        }
        else if(language.equals("ur")) {
            format = "MMM yyyy";
        }
        else if(language.equals("sv")) {
            //Swedish
            format = "MMM yyyy";
        }
        else if(language.equals("cs")) {
            //Czech
            format = "M. yyyy";
        }
        else if(language.equals("nb")) {
            //Norwegian (Bokmål)
            format = "MMM yyyy";
        }
        else if(language.equals("fi")) {
            //Finnish
            format = "M. yyyy";
        }

        // Quoted text in the chosen pattern, such as 'de' for Portuguese, is printed verbatim,
        // while unquoted letters such as M and y are date fields.
        return new SimpleDateFormat(format, locale);
    }

    public static SimpleDateFormat getFullDateFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        // Month-first default used for any language with no branch below.
        String format = "MMM d, yyyy";

        // Each branch orders day, month and year for its language; Portuguese again splits on
        // country "PT", giving a numeric day/month/year pattern there and the "de" form elsewhere.
        if (language.equals("en")) {
            // Mar 8, 2014
            format = "MMM d, yyyy";
        } else if (language.equals("fr")) {
            // 8 mar. 2014
            format = "d MMM yyyy";
        } else if (language.equals("it")) {
            // 8 mar 2014
            format = "d MMM yyyy";
        } else if (language.equals("de")) {
            // 8. März 2014
            format = "d. MMM yyyy";
        } else if (language.equals("es")) {
            // 8 mar. 2014
            format = "d MMM yyyy";
        } else if (language.equals("ko")) {
            // 2014년 3월 8일
            format = "yyyy년 M월 d일";
        } else if (language.equals("ja")) {
            // 2014年3月8日
            format = "yyyy年M月d日";
        } else if (language.equals("th")) {
            // 8 มี.ค. 2557
            format = "d MMM yyyy";
        } else if (language.equals("zh")) {
            // 2014年3月8日
            format = "yyyy年M月d日";
        } else if (language.equals("ar")) {
            // 8 مارس، 2014
            format = "d MMM، yyyy";
        } else if (language.equals("ru")) {
            // 8 мар. 2014 г.
            format = "d MMM yyyy '\u0433.'";
        } else if (language.equals("in")) {
            // 8 Mar 2014
            format = "d MMM yyyy";
        } else if (language.equals("tr")) {
            // 08 Mar 2014
            format = "dd MMM yyyy";
        } else if (language.equals("pt")) {
            // 8 de mar. de 2014 OR 8/09/2014 (Portugal)
            format = ("" + locale.getCountry()).equals("PT") ? "d/MM/yyyy" : "d 'de' MMM 'de' yyyy";
        }else if (language.equals("el")) {
            format = "d MMM yyyy";
        } else if (language.equals("sr")) {
            // Serbian puts a literal period after both the day and the year.
            format = "d. MMM yyyy.";
        } else if (language.equals("bg")) {
            format = "d.MM.yyyy 'г.'";
        } else if (language.equals("uk")) {
            format = "d MMM yyyy";
        }else if (language.equals("fa")) {
            format = "d MMM yyyy";
        }else if (language.equals("nl")) {
            format = "d MMM yyyy";
        }else if(language.equals("pl")) {
            format = "d.MM.yyyy";
        }else if(language.equals("sk")) {
            format = "d. M. yyyy";
        }else if(language.equals("da")) {
            format = "d. MMM yyyy";
        }else if(language.equals("hu")) {
            // Hungarian orders year, month, day and ends both the year and the day with a literal
            // period.
            format = "yyyy. MMM d.";
        }else if(language.equals("ro")) {
            format = "d MMM yyyy";
        }else if(language.equals("my")) {
            format = "d MMM yyyy";
        }else if(language.equals("sq")) {
            format = "d MMM yyyy";
        }else if(language.equals("vi")) {
            //Vietnamese
            format = "dd MMM, yyyy";
        }else if(language.equals("mk")) {
            //Macedonian
            format = "d MMM yyyy 'г.'";
        }else if(language.equals("hr")) {
            //Croatian
            format = "d. MMM yyyy.";
        }else if(language.equals("hi")) {
            //Hindi
            format = "d MMM yyyy";
        }
        else if(language.equals("iw")) {
            //Iw
            format = "d MMM yyyy";
        }
        else if(language.equals("ur")) {
            format = "d MMM، yyyy";
        }
        else if(language.equals("sv")) {
            //Swedish
            format = "d MMM yyyy";
        }
        else if(language.equals("cs")) {
            //Czech
            format = "d. M. yyyy";
        }
        else if(language.equals("nb")) {
            //Norwegian (Bokmål)
            format = "d. MMM yyyy";
        }
        else if(language.equals("fi")) {
            //Finnish
            format = "d. MMM yyyy";
        }

        return new SimpleDateFormat(format, locale);
    }

    public static SimpleDateFormat getMonthDayFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        // Day-and-month default without a year, used for unlisted languages.
        String format = "MMM d";

        // Portugal again gets a numeric pattern; the other branches place the day before or after
        // the abbreviated month as each language writes it.
        if (language.equals("en")) {
            // Mar 8
            format = "MMM d";
        } else if (language.equals("fr")) {
            // 8 mar.
            format = "d MMM";
        } else if (language.equals("it")) {
            // 8 mar
            format = "d MMM";
        } else if (language.equals("de")) {
            // 8. Mär
            format = "d. MMM";
        } else if (language.equals("es")) {
            // 8 mar.
            format = "d MMM";
        } else if (language.equals("ko")) {
            // 3월 8일
            format = "M월 d일";
        } else if (language.equals("ja")) {
            // 3月8日
            format = "M月d日";
        } else if (language.equals("th")) {
            // 8 มี.ค.
            format = "d MMM";
        } else if (language.equals("zh")) {
            // 3月8日
            format = "M月d日";
        } else if (language.equals("ar")) {
            // 8 مارس
            format = "d MMM";
        } else if (language.equals("ru")) {
            // 8 мар.
            format = "d MMM";
        } else if (language.equals("in")) {
            // 8 Mar
            format = "d MMM";
        } else if (language.equals("tr")) {
            // 8 Mar
            format = "d MMM";
        } else if (language.equals("pt")) {
            // 8 de mar. OR 8/09 (Portugal)
            format = ("" + locale.getCountry()).equals("PT") ? "d/MM" : "d 'de' MMM";
        } else if (language.equals("el")) {
            format = "d MMM";
        }else if (language.equals("sr")) {
            // 8. maj.
            format = "d. MMM";
        }  else if (language.equals("bg")) {
            // Bulgarian, and Polish below, use numeric day.month with a two-digit month, so 8
            // March formats as 8.03.
            format = "d.MM";
        } else if (language.equals("uk")) {
            format = "d MMM";
        }else if (language.equals("fa")) {
            format = "d MMM";
        }else if (language.equals("nl")) {
            format = "d MMM";
        }else if(language.equals("pl")) {
            format = "d.MM";
        }else if(language.equals("sk")) {
            format = "d. M";
        } else if(language.equals("da")) {
            format = "d. MMM";
        }else if(language.equals("hu")) {
            // Hungarian puts the month first and ends the day with a literal period.
            format = "MMM d.";
        }else if(language.equals("ro")) {
            format = "d MMM";
        }else if(language.equals("my")) {
            format = "d MMM";
        }else if(language.equals("sq")) {
            format = "d MMM";
        } else if(language.equals("vi")) {
            //Vietnamese
            format = "d MMM";
        } else if(language.equals("mk")) {
            //Macedonian
            format = "d MMM";
        }else if(language.equals("hr")) {
            //Croatian
            format = "d. MMM";
        }else if(language.equals("hi")) {
            //Hindi
            format = "d MMM";
        }
        else if(language.equals("iw")) {
            //Iw
            format = "d MMM";
        }
        else if(language.equals("ur")) {
            format = "d MMM";
        }
        else if(language.equals("sv")) {
            //Swedish
            format = "d MMM";
        }
        else if(language.equals("cs")) {
            //Czech
            format = "d. M.";
        }
        else if(language.equals("nb")) {
            //Norwegian (Bokmål)
            format = "d. MMM";
        }
        else if(language.equals("fi")) {
            //Finnish
            format = "d. MMM";
        }

        return new SimpleDateFormat(format, locale);
    }

    /**
     * Replaces the cache with defaultLocale when that is non-null and not the same instance as the
     * cached one; the check is by reference, so an equal but separately built Locale still
     * replaces the cache.
     */
    private static Locale resolveLocale(Locale defaultLocale) {
        // The weak referent may already have been collected, in which case cached is null here.
        Locale cached = (cachedLocale != null) ? cachedLocale.get() : null;
        // Invalidate locale cache if a new locale has been passed as parameter
        if ((cached != defaultLocale) && (defaultLocale != null)) {
            cachedLocale = new WeakReference<>(defaultLocale);
            cached = defaultLocale;
        }
        // no locale passed as parameter and cache has not been initialized
        if (cached == null) {
            // populate cache with system's current locale
            cached = Locale.getDefault();
            // Reached only when defaultLocale is null and the cache is empty or cleared; the
            // system default is then both cached and returned.
            cachedLocale = new WeakReference<>(cached);
        }

        return cached;
    }

}
