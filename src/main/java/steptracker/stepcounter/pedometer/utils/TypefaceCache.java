/*
 * Lazily loads typefaces and keeps them in one process-wide instance. Each getter creates its
 * typeface on the first call, from a bundled asset or a system font file, and returns that same
 * object afterwards. A failed load is printed and replaced by Typeface.DEFAULT. The default is
 * then cached, so the load is not retried for the life of the instance.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceCache {

    private static TypefaceCache instance;

    public static synchronized TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }

        return instance;
    }

    private Typeface tradeGothicStd;

    /**
     * The context is needed only on the first call, to reach the assets.
     */
    public Typeface getTradeGothicStd(Context context) {
        if (tradeGothicStd == null) {
            try {
                tradeGothicStd = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTStd.otf");
            } catch (Exception e) {
                e.printStackTrace();
                tradeGothicStd = Typeface.DEFAULT;
            }
        }
        return tradeGothicStd;
    }

    private Typeface tradeGothicBold;
    public Typeface getTradeGothicBold(Context context) {
        if (tradeGothicBold == null) {
            try {
                tradeGothicBold = Typeface.createFromAsset(context.getAssets(), "fonts/TradeGothicLTBold.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                tradeGothicBold = Typeface.DEFAULT;
            }
        }
        return tradeGothicBold;
    }

    private Typeface robotoRegular;
    public Typeface getRobotoRegular() {
        if (robotoRegular == null) {
            try {
                // Loads the font from a fixed path in the system fonts directory, not from the
                // app's assets.
                robotoRegular = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                robotoRegular = Typeface.DEFAULT;
            }
        }
        return robotoRegular;
    }

    private Typeface robotoMedium;
    public Typeface getRobotoMedium() {
        if (robotoMedium == null) {
            try {
                robotoMedium = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                robotoMedium = Typeface.DEFAULT;
            }
        }
        return robotoMedium;
    }

    private Typeface bebasNeue;
    public Typeface getBebasNeue(Context context) {
        if (bebasNeue == null) {
            try {
                bebasNeue = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeueCyrillic.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                bebasNeue = Typeface.DEFAULT;
            }
        }
        return bebasNeue;
    }

}
