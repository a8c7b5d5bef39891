/*
 * Coordinates the permission-guide flow. One shared instance configures the guide library and
 * checks whether this device has guide data. It then picks between a guide dialog, a battery
 * dialog, or a downloaded HTML guidance page shown in a web view. checkPermission should run
 * first: it caches its answer in permissionGranted, starts the guidance download when no guide
 * exists, and reports the device model once. showGuide, checkGuideStatus and showGuideIfNeeded all
 * build on that cached answer. When the guide library's download succeeds, a local broadcast tells
 * listeners the web guide is ready.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jiu.bjjbstep.R;

import com.cylalor.permissionguide.utils.GuideDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import steptracker.stepcounter.pedometer.WebViewActivity;
import steptracker.stepcounter.pedometer.widgets.FirstGuideDialog;
import steptracker.stepcounter.pedometer.widgets.PermissionGuideHelper;

import unnamed.GuideConfig;
import unnamed.GuideDialogBase;
import unnamed.GuideResult;
import unnamed.BatteryGuideDialog;
import unnamed.PermissionGuideConfig;

public class PermissionGuideManager {

  private static PermissionGuideManager instance;

  /**
   * Lazily creates the shared instance. Only the context from the first call configures it, and
   * later contexts are ignored.
   */
  public static PermissionGuideManager getInstance(Context context) {
    if (instance == null) {
      instance = new PermissionGuideManager(context);
    }
    return instance;
  }

  private final PermissionGuideConfig guideManager;
  /**
   * Tri-state cache: null means checkPermission has not run yet; after that it holds whether the
   * guide library found guide data for this device.
   */
  private Boolean permissionGranted = null;
  private PermissionGuideHelper guideDialog;
  /**
   * Screen name of the second guide, set once at construction. A null or empty value means there
   * is no guide key, which changes what checkPermission and checkGuideStatus report.
   */
  private String guideKey = null;
  private boolean guideShown;

  public PermissionGuideManager(Context context) {
    // The download callback keeps only a weak reference to the application context, so it does not
    // hold that context alive.
    final WeakReference<Context> appContextRef = new WeakReference<>(context.getApplicationContext());
    GuideConfig guideConfig = new GuideConfig();
    guideConfig.appIcon = R.mipmap.ic_launcher;
    guideConfig.appName = context.getString(R.string.app_name);
    guideConfig.label = context.getString(R.string.pg_guide_data_url);
    guideConfig.trackerInfo = new GuideDownloader.DownloadCallback() {
      @Override
      public void onSuccess() {
        if (appContextRef.get() != null) {
          LocalBroadcastManager.getInstance(appContextRef.get())
            .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY"));
        }
      }

      @Override
      public void onFailure(String msg) {

      }
    };
    guideManager = PermissionGuideConfig.getInstance();
    guideManager.initWithConfig(context, guideConfig);
    initGuideKey();
  }


  private void reportModelInfo(Context context, int type) {

    SharedPreferences prefs = CacheUtils.getConfigPrefs(context);
    // The key is the quoted manufacturer, device and model; the home launcher package is appended
    // only when saving. For example, "M" "d" "X is saved as "M" "d" "X" plus the launcher package.
    // The startsWith test therefore matches the same device whatever its launcher, so the event is
    // sent once per device.
    String modelInfo = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
    if (!prefs.getString("pg_model_info", "").startsWith(modelInfo)) {
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory(Intent.CATEGORY_HOME);
      ResolveInfo ri = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (ri != null && ri.activityInfo != null) {
        modelInfo += "\" " + ri.activityInfo.packageName;
      }

      prefs.edit().putString("pg_model_info", modelInfo).apply();
      // The type chooses the label: 0 (no guide) keeps the default, 1 is a guide without a key,
      // and 2 is a guide with a key, matching the values checkPermission passes.
      String typeStr = "不支持";

      switch (type) {
        case 1:
          typeStr = "支持";
          break;
        case 2:
          typeStr = "支持在线";
          break;
      }


      Analytics.logEventSample10(context, "权限引导机型信息", modelInfo, typeStr, null);
    }

  }

  /**
   * Unzips the guidance archive into the cache directory and opens the extracted guidance.html in
   * the web view. Any failure in unzipping or starting the activity returns false and shows
   * nothing.
   */
  private boolean openGuidance(Context context) {
    File cache = new File(guideManager.cachePath);
    File index = new File(cache, "guidance.html");
    String path = Uri.fromFile(index).toString();
    try {

      File archive =
        new File(cache, GuideDownloader.getInstance().getGuidanceZipName());

      GuideDownloader.getInstance().unzip(archive, cache, false);
      WebViewActivity.start(context, path);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private void initGuideKey() {
    GuideResult secondGuide = guideManager.secondGuide;
    if (secondGuide != null && secondGuide.screenName != null) {
      guideKey = secondGuide.screenName;
    }
    GuideResult guideResult = guideManager.secondGuide;
    if (TextUtils.isEmpty(guideKey) && guideResult != null) {
      if (guideResult.screenName != null) {
        guideKey = guideResult.screenName;
      }
    }
  }

  /**
   * Starts the download only when the guidance archive is not already in the cache path, and
   * passes no callback.
   */
  private void downloadGuide(Context context) {
    if (!isGuideDownloaded(context)) {
      GuideDownloader.getInstance().downloadGuideZip(context, guideManager.cachePath,
        GuideDownloader.getInstance().getGuidanceZipName(), "common", null);
    }
  }

  /**
   * Checks that the instruction archive exists in the cache path; checkGuideStatus requires this
   * only when a guide key is set.
   */
  private boolean isGuideFileReady() {
    File instruction =
      new File(guideManager.cachePath, GuideDownloader.getInstance().getInstructionZipName());
    return instruction.exists();
  }

  private boolean isGuideDownloaded(Context context) {
    File instruction =
      new File(guideManager.cachePath, GuideDownloader.getInstance().getGuidanceZipName());
    return instruction.exists();
  }

  // region Guide Actions
  /**
   * Shows the permission guide dialog.
   *
   * @param context     the context object
   * @param dialog      the guide dialog object
   * @param showFirst   show the guide of first permission
   * @param showSecond  show the guide of second permission
   * @param mustHasData true to show nothing when the permission check failed or no guide data exists
   */
  public void showGuide(Context context,
                        GuideDialogBase dialog,
                        boolean showFirst,
                        boolean showSecond,
                        boolean mustHasData) {

    // Precondition for mustHasData: checkPermission must already have set permissionGranted. A
    // device known to have no guide then shows nothing.
    if (mustHasData && permissionGranted == false) return;

    GuideResult guide1 = null;
    GuideResult guide2 = null;

    if (showFirst) {
      guide1 = guideManager.firstGuide;
    }
    if (showSecond) {
      guide2 = guideManager.secondGuide;
    }

    // Example: showFirst false and showSecond true with no second guide leaves both null, so a
    // mustHasData call stops here.
    if (mustHasData && guide1 == null && guide2 == null) return;

    // The app name is refreshed on every show so the guide text follows the current string
    // resources.
    if (guideManager.config != null) {
      guideManager.config.appName =
        context.getString(R.string.app_name);
    }

    // A dismissed second guide in a language that isLocaleSupported rejects goes to the standalone
    // battery dialog instead of the helper; guideDialog keeps its previous value.
    if (guide2 != null && guide2.dismissed && !isLocaleSupported(context)) {
      BatteryGuideDialog batteryDialog = new BatteryGuideDialog();
      batteryDialog.showGuideDialog(context, guide2);
      return;
    }

    // The helper is stored so isGuideShowing can read its guideShowing flag later.
    guideDialog = new PermissionGuideHelper(
      context,
      dialog,
      guide1,
      guide2,
      mustHasData
    );

    guideDialog.show();
  }

  public void setGuideShown(boolean guideShown) {
    this.guideShown = guideShown;
  }

  public boolean isGuideShown() {
    return guideShown;
  }

  /**
   * ready needs guide data and, when a guide key exists, the instruction archive. With
   * navigateCheck, a device without guide data also passes if the guidance archive is downloaded;
   * for example, hasGuide false with the archive present returns true.
   */
  public boolean checkGuideStatus(Context context, boolean navigateCheck) {
    boolean hasGuide = checkPermission(context);
    boolean ready = hasGuide && (!hasGuideKey() || isGuideFileReady());

    if (!navigateCheck) return ready;

    return ready || (!hasGuide && isGuideDownloaded(context));
  }

  public String getGuideKey() {
    return guideKey;
  }

  /**
   * With guide data, the first-guide dialog shows both guides without mustHasData. Otherwise, when
   * checkGuidance is true, the downloaded HTML guidance opens if it is present.
   */
  public void showGuideIfNeeded(Context context, boolean checkGuidance) {
    boolean valid = checkPermission(context);

    if (valid) {
      GuideDialogBase dialog = new FirstGuideDialog(context, false);
      showGuide(context, dialog, true, true, false);
    } else if (checkGuidance) {
      showGuidanceIfDownloaded(context);
    }
  }
  // endregion

  // region Permission Guide Mixins
  public boolean checkPermission(Context context) {
    // The device check runs once per instance, and later calls return the cached answer. A
    // download started here is therefore not retried by this method.
    if (permissionGranted == null) {
      boolean valid = guideManager.hasGuide(context, true, true, false);
      permissionGranted = valid;
      int type = 0;
      if (valid) {
        if (hasGuideKey()) {
          type = 2;
          // Only the keyed case calls init on the guide library, and it is reported as type 2.
          guideManager.init(context);
        } else {
          type = 1;
        }
      } else if (!isGuideDownloaded(context)) {
        // Without guide data, the HTML guidance archive is downloaded as the fallback that
        // showGuidanceIfDownloaded and checkGuideStatus look for.
        downloadGuide(context);
      }
      reportModelInfo(context, type);
    }
    return permissionGranted;
  }

  public void showGuidanceIfDownloaded(Context context) {
    if (!isGuideDownloaded(context)) return;

    openGuidance(context);
  }

  public boolean hasGuideKey() {
    return !TextUtils.isEmpty(guideKey);
  }

  public boolean isBatteryGuide() {
    GuideResult secondGuide = guideManager.secondGuide;
    return secondGuide != null &&
      ("battery_common".equals(secondGuide.screenName)
        || "battery_sony".equals(secondGuide.screenName));
  }

  public boolean isLocaleSupported(Context context) {
    Locale locale = LanguageUtils.getConfigLocale(context);
    String language = locale.getLanguage().toLowerCase();
    String country = locale.getCountry().toLowerCase();

    // Languages are matched in lower case on the language alone, except Chinese, which passes only
    // for the cn and tw regions.
    return "de".equals(language) || "en".equals(language) || "fr".equals(language)
      || "hi".equals(language) || "ja".equals(language) || "ko".equals(language)
      || "pt".equals(language) || "ru".equals(language) || "th".equals(language)
      || "vi".equals(language) || ("zh".equals(language)
        && ("cn".equals(country) || "tw".equals(country)));
  }

  public boolean isGuideShowing() {
    // Until a helper has been created, the answer comes from the guide library's readiness instead
    // of a dialog flag.
    return guideDialog != null ? guideDialog.guideShowing : guideManager.isReady();
  }
  // endregion
}
