/*
 * Builds and tracks cross-promotion entries for other apps. loadAds reads a client JSON list and a
 * server priority map from AbConfig, and parseList turns uninstalled packages into ads with
 * priorities. isAvailable then drops those that cannot show now, and the rest are sorted by
 * ascending priority. Each ad has a per-package preference that counts valid impressions up to 3,
 * or holds a negative value once the ad was closed or clicked. A shared last-operation day keeps
 * every ad hidden on the day of any close or click. Icons load on background threads into a static
 * bitmap cache guarded by cacheLock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;

/**
 * 进行Cross-Promo的广告
 */
public class CrossPromoAd implements Comparable {
    public final String packageName;
    public final String iconPath;
    public final String appName;
    public final String description;
    /**
     * Preference key "App-" plus the package name. Its long value is the count of valid
     * impressions (0 to 3), -1 after a close, or -2 after a click.
     */
    private final String prefKey;
    public boolean pending;
    /**
     * Time in ms of the last counted impression; recordExposure starts a new view window only once
     * this is more than 10 minutes old.
     */
    public long lastEventTime;
    /**
     * Positive while a view is being timed and 0 when idle. It is -1 after a view that ended under
     * 2 seconds, which lets the next recordExposure start timing at once.
     */
    public long viewStartTime;
    /**
     * Lower values sort first in loadAds.
     */
    private int priority;

    public CrossPromoAd(String pkg, String iconPath, String app, String des){
        this.packageName = pkg;
        this.iconPath = iconPath;
        this.appName = app;
        this.description = des;
        this.prefKey = "App-" + packageName;
    }

    /**
     * Subtraction gives ascending order, so priority 3 sorts before 102.
     */
    public int comparePriority(CrossPromoAd ad){
        return priority - ad.priority;
    }

    /**
     * jsServerPriority is a JSON object mapping package name to int; jsClientCode is a JSON array
     * of objects with package, app_icon, app_name and app_des. A bad priority string leaves the
     * map with whatever keys were read before the error. A bad array entry stops the loop and
     * returns the ads built so far.
     */
    public static ArrayList<CrossPromoAd> parseList(Context c,String jsClientCode, String jsServerPriority) {
        ArrayList<CrossPromoAd> ret = new ArrayList<>();
        Map<String, Integer> priorityMap = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(jsServerPriority)) {
                JSONObject js2 = new JSONObject(jsServerPriority);
                for (Iterator<String> it = js2.keys(); it.hasNext(); ) {
                    String key = it.next();
                    priorityMap.put(key, js2.getInt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray ar = new JSONArray(jsClientCode);
            for (int i = 0; i < ar.length(); i++) {
                JSONObject js = ar.getJSONObject(i);
                String pkg = js.optString("package","");
                // Installed apps are skipped, but their index i still counts toward the default
                // priority of later entries.
                if(!PackageUtils.isAppInstalled(c, pkg)){
                    CrossPromoAd ad = new CrossPromoAd(pkg, js.optString("app_icon",""), js.optString("app_name",""), js.optString("app_des",""));
                    ret.add(ad);
                    // 程序的优先级
                    Integer serPr = priorityMap.get(ad.packageName);
                    if(serPr != null){
                        ad.priority = serPr;
                    }else{
                        // Without a server value, client order decides, offset by 100: the entry
                        // at index 2 gets 102, so any server priority under 100 comes first.
                        ad.priority = 100 + i;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True for local hours 20 through 23 and 0 through 7, that is 20:00 up to 07:59.
     */
    public static boolean isNightTime(){
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour == 20 || hour == 21 || hour == 22 || hour == 23 || hour < 8;
    }



    /**
     * Recycles every cached bitmap and empties the map under cacheLock; a later IconLoader finds
     * no entry and decodes the file again.
     */
    public static void clearCache(){
        synchronized (cacheLock) {
            Iterator<Map.Entry<String,Bitmap>> it = bitmapCache.entrySet().iterator();
            while(it.hasNext()){
                Bitmap b = it.next().getValue();
                if(b != null) {
                    try {
                        if(!b.isRecycled()) {
                            b.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                it.remove();
            }
        }
    }

    /**
     * True when AchievementUtils reports gender code 1; isAvailable uses it to gate four of the
     * promoted packages.
     */
    public static boolean isInTrialGroup(Context c) {
        return AchievementUtils.getGenderCode(c) == 1;
    }

    /**
     * Refreshes today's status first so todaySteps is current, then compares it against a fixed
     * 5000.
     */
    public static  boolean isStepGoalReached(Context c){
        AchievementUtils.refreshTodayStatus(c);
        return AchievementUtils.todaySteps >= 5000;
    }

    /**
     * An empty client code yields an empty list without parsing; getSelfadCode must not return
     * null, since equals is called on its result.
     */
    public static ArrayList<CrossPromoAd> loadAds(Context c){
        ArrayList<CrossPromoAd> ret = new ArrayList<>();
        String jsClientCode = AbConfig.getSelfadCode(c);
        String jsServerPriority = AbConfig.getString(c, "self_ads_priority");
        if(!jsClientCode.equals("")){
            ret = parseList(c, jsClientCode, jsServerPriority);
        }
        // 过滤掉当前不可展示的
        Iterator<CrossPromoAd> it = ret.listIterator();
        while(it.hasNext()){
            CrossPromoAd ad = it.next();
            if (!ad.isAvailable(c)) {
                it.remove();
            }
        }
        Collections.sort(ret);
        return ret;
    }

    /**
     * Must be called on the UI thread, because the IconLoader constructor sets the view's tag and
     * may set a cached bitmap directly; any decoding happens on the started thread.
     */
    public void loadIconInto(ImageView iv){
        IconLoader l = new IconLoader(iv, iconPath);
        l.start();
    }


    /**
     *   看需不需要展示
     */
    public boolean isAvailable(Context c) {
        // 看 有没有展示过 ？
        long pt = AchievementUtils.getLongPref(c, prefKey, 0);
        // A value of 3 or more means the ad already had three valid impressions.
        if (pt < 0 || pt >= 3) {// 负数就是已点击或关闭过了
            return false;
        }
        // Day key of the last close or click on any ad; when none is stored, getOrInitFirstDate
        // supplies the day.
        long lastDay = AchievementUtils.getLongPref(c, "key_last_op_inner_ads_date", 0);
        if (lastDay <= 0) {
            lastDay = AchievementUtils.getOrInitFirstDate(c);
        }
        long currentDay = TimeUtils.getTodayKey();

        // Because this key is shared by all ads, a close or click on one hides all of them until
        // daysBetweenKeys reaches 1.
        int daysAgo = TimeUtils.daysBetweenKeys(lastDay, currentDay);
        if (daysAgo < 1) {// 距上次操作不足1天
            return false;
        }

        // 考虑已经安装了的
        if (PackageUtils.isAppInstalled(c, packageName)) {
            return false;
        }

        // Package-specific gates: one package shows only at night, four only in the trial group,
        // and one only after today's step goal. Every other package is available.
        if("com.eyefilter.nightmode.bluelightfilter".equals(packageName)){
            return isNightTime();
        }else{
            if ("com.popularapp.periodcalendar".equals(packageName) ||
            "loseweight.weightloss.workout.fitness".equals(packageName) ||
            "buttocksworkout.hipsworkouts.forwomen.legworkout".equals(packageName) ||
            "absworkout.bellyfatworkout.waistworkout.abdominalworkout".equals(packageName)) {
                return isInTrialGroup(c);
            }else if("com.northpark.drinkwater".equals(packageName)){
                return isStepGoalReached(c);
            }
        }
        return true;
    }

    /**
     * 如果用户点击了它表示已经完成了  没点击 就是-1
     */
    public void recordClose(Context c) {
        // Stores -1 so isAvailable hides this ad for good, and stamps today as the last operation
        // day so the other ads also wait a day.
        Analytics.logEventSample1WithValue(c, "内推", prefKey, "close", null);
        AchievementUtils.putLongPrefSafe(c, prefKey, -1L);
        AchievementUtils.putLongPrefSafe(c, "key_last_op_inner_ads_date", TimeUtils.getTodayKey());
    }

    public void recordClickAndOpen(Context c) {
        Analytics.logEventSample1WithValue(c, "内推", prefKey, "click", null);
        // -2 marks a click and likewise hides the ad permanently.
        AchievementUtils.putLongPrefSafe(c, prefKey, -2L);
        AchievementUtils.putLongPrefSafe(c, "key_last_op_inner_ads_date", TimeUtils.getTodayKey());
        // Store listing URL with a URL-encoded referrer, where %3D is '=' and %26 is '&'.
        String url = "https://play.google.com/store/apps/details?id=" + packageName + "&"
                + "referrer=utm_source" + "%3D" + "Pedometer" + "1" + "%26utm_medium" + "%3D" + "text" + "1";

        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinned to the store app's package first; if starting it throws, the catch retries
            // without a package so any handler for the URL can open it.
            intent.setPackage("com.android.vending");
            c.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AchievementUtils.startActivitySafe(c, intent);
        }
    }


    /**
     * Zero-length array used only as the monitor for bitmapCache and the bitmaps it holds.
     */
    private final static byte[] cacheLock = new byte[0];
    /**
     * Keyed by icon file path. It may hold null after a failed decode, and later lookups treat
     * that like a miss.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * One thread per load. The constructor shows a cached bitmap at once; otherwise run decodes
     * the file off the UI thread and posts the result back.
     */
    public static class IconLoader extends Thread {
        /**
         * Weak so the view can be collected while the thread is still running.
         */
        final WeakReference<ImageView> viewRef;
        final String path;
        final boolean fromCache;

        public IconLoader(ImageView view, String path) {
            viewRef = new WeakReference<>(view);
            // The tag records which path this view currently wants; a later loader for the same
            // view overwrites it, so a slower earlier load will not replace the newer icon.
            view.setTag(path);
            this.path = path;
            synchronized (cacheLock) {
                Bitmap b = bitmapCache.get(this.path);
                if (b != null && !b.isRecycled()) {
                    fromCache = true;
                    view.setImageBitmap(b);
                } else {
                    fromCache = false;
                }
            }
        }

        @Override
        public void run() {
            // The constructor already displayed the cached bitmap.
            if (fromCache) {
                return;
            }
            synchronized (cacheLock) {
                Bitmap b = bitmapCache.get(this.path);
                // A bitmap recycled by clearCache is treated as missing.
                if (b != null && b.isRecycled()) {
                    b = null;
                }
                if (b == null) {
                    try {
                        // Decoding happens while holding cacheLock, so concurrent loaders of one
                        // path decode it only once.
                        b = BitmapFactory.decodeFile(path);
                        bitmapCache.put(path, b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final ImageView iv = viewRef.get();
            if (iv != null) {
                // The ImageView must be updated on its UI thread. post runs there, and the weak
                // reference and tag are checked again because the view may have been released or
                // reused meanwhile.
                iv.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = viewRef.get();
                        if (view != null && path.equals(view.getTag())) {
                            try {
                                synchronized (cacheLock) {
                                    // Read again under the lock because clearCache may have
                                    // emptied the map since decoding.
                                    Bitmap b = bitmapCache.get(path);
                                    if (b != null) {
                                        view.setImageBitmap(b);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything other than a CrossPromoAd.
        CrossPromoAd ad = (CrossPromoAd)another;
        return comparePriority(ad);
    }

    public void recordExposure(Context ctx) {
        // Timing starts when the state is -1 after a short view, or when the last counted
        // impression is more than 600000 ms (10 minutes) old; otherwise the state resets to 0, so
        // recordImpressionIfVisible does nothing. Starting also logs a 展示 event numbered by the
        // stored count plus one.
        long time = System.currentTimeMillis();
        if(viewStartTime < 0){
            viewStartTime = time;
        }else{
            if(lastEventTime > 0 && lastEventTime + 600000L < time) {
                viewStartTime = time;
                lastEventTime = time;
            }else{
                viewStartTime = 0;
            }
        }

        if(viewStartTime != 0){
            long close = AchievementUtils.getLongPref(ctx, prefKey, 0);
            Analytics.logEventSample1WithValue(ctx, "内推", prefKey, "展示" + (close + 1), null);
        }

    }
    // 至少过2秒算是一次展示啊。
    public void recordImpressionIfVisible(Context ctx){
        // A view longer than 2000 ms counts as an impression and sets lastEventTime for the
        // 10-minute gap. The stored count rises only from 0, 1 or 2, so it stops at 3. A shorter
        // view sets -1 so the next recordExposure restarts timing.
        long time = System.currentTimeMillis();
        if(viewStartTime > 0){
            if(viewStartTime + 2000L < time) {
                lastEventTime = time;
                viewStartTime = 0;
                long c = AchievementUtils.getLongPref(ctx, this.prefKey, 0);
                if(c >= 0 && c < 3){
                    AchievementUtils.putLongPrefSafe(ctx, this.prefKey, c + 1);
                    Analytics.logEventSample1WithValue(ctx, "内推", this.prefKey, "有效" + (c + 1), null);
                }
                // Debug-only toast showing the count from before this impression.
                if(DebugFlags.enabled){
                    if(c < 3)
                        Toast.makeText(ctx, "show once! time " + c, Toast.LENGTH_SHORT).show();
                }
            }else{
                viewStartTime = -1;
            }
        }
    }
}
