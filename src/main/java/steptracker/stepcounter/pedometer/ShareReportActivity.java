/*
 * Builds a shareable report card of walking results and sends it as a JPEG to a chosen app or to
 * the system share chooser. The card's text comes from yesterday's step record or from a stored
 * workout, picked by the intent extras in loadFromIntent. Its background is decoded on a worker
 * thread and handed back through messageHandler to handleMessage2, which also routes saved
 * screenshots to ShareUtils. Storage permission gaps open DrivePermissionDialog, and onAction
 * requests the permission when one of the three local broadcast actions arrives.
 * onRequestPermissionsResult then replays the camera, gallery or screenshot step. The square card
 * is inflated off screen, filled, laid out and captured once its image loads.
 */
package steptracker.stepcounter.pedometer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.ShareUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.BgView;
import steptracker.stepcounter.pedometer.widgets.DrivePermissionDialog;

import unnamed.BitmapUtils;
import unnamed.FileProviderConfig;
import unnamed.ShareHelper;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.WorkoutRecord;
import unnamed.UsageTracker;

/**
 * 分享页面
 */
public class ShareReportActivity extends AdBaseActivity implements
        View.OnClickListener,
        ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {

    private static final String TAG = "ShareReport";

    /**
     * All of these codes share the what field of messageHandler, so each must differ from the
     * others and from 0, which handleMessage2 uses for a decoded background image.
     */
    private static final int REFRESH_CARD = 4;
    private static final int MESSAGE_OPEN_CAMERA = 1;
    private static final int MESSAGE_OPEN_GALLERY = 2;
    private static final int MSG_SHARE_TO_PACKAGE = 3;
    final static int MSG_SCREEN_SHOT_OK = 6;
    final static int MSG_SCREEN_SHOT_FAILED = 7;

    // activity request codes
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Activity request codes, checked in onActivityResult; they live in a different number space
     * from the permission codes below, so reusing 1 or 2 there would not clash.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;

    // permission request codes
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * Permission request codes passed by onAction to requestPermissions and matched again in
     * onRequestPermissionsResult to pick the step to replay.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 101;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 102;

    // card types; the square card is shared to instagram
    private static final int CARD_DEFAULT = 1;
    /**
     * Passed as openType and carried in Message.arg1; only CARD_SQUARE makes handleMessage2
     * schedule REFRESH_CARD, the deferred screenshot of the off-screen square card.
     */
    private static final int CARD_SQUARE = 2;

    /**
     * Local broadcast actions registered in onCreate; onAction maps each one to a permission and
     * request code, and the same strings are handed to DrivePermissionDialog.
     */
    static final String MY_ACTION_SHARE_PERMISION_SCREEN_SHOT =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHARE_START_SCREEN_SHOT";
    static final String MY_ACTION_SHARE_PERMISION_OPEN_CAMERA =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHARE_START_CAMERA";
    static final String MY_ACTION_SHARE_PERMISION_OPEN_GALLERY =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY";

    /**
     * Extra keys written by open and read back in loadFromIntent, where missing values default to
     * 1, 1, 1 and a date of 0.
     */
    final static String KEY_LEVEL = "key_level";
    final static String KEY_WEEK = "key_week";
    final static String KEY_DAY = "key_day";
    final static String KEY_DATE = "key_date";

    /**
     * Screen metrics; widthPixels sets the width of the decoded background and the AT_MOST width
     * limit of the square card.
     */
    DisplayMetrics displayMetrics;
    BgView bgView;
    ConstraintLayout shareImageLayout, areaLayout;
    TextView dateView, stepsView, stepsLabel,
            distanceView, timeLabel, distanceLabel, timeView,
            calorieView, appNameView;
    ImageView iconView;
    TextView cameraView;
    ImageView facebookView, instagramView, twitterView, moreView;

    /**
     * Photo picked from the gallery or taken with the camera; it stays null until onActivityResult
     * succeeds, and then fillShareCard uses it instead of the default drawable.
     */
    Uri photoUri;
    /**
     * Created in onCreate before anything posts to it; the worker thread and ScreenShotSaver send
     * their results through it to handleMessage2.
     */
    WeakHandler<ShareReportActivity> messageHandler;


    // data
    String dateString, stepsValue, distanceValue, distanceUnit, paceText, paceUnit,
            calorieValue;
    // package of the app to share to, empty for the system chooser
    String shareTargetPackage = "";
    // local broadcast receiver
    ActBroadCastReceiver<ShareReportActivity> broadcastReceiver;
    private Toolbar toolbar;
    private TextView titleView;
    private ScrollView bottomScollView;

    public static String getShareText(Context context) {
        return context.getString(R.string.share_with_your_friends);
    }

    private String getChooserTitle() {
        return "Select App";
    }

    public static String getShareUrl() {
        return "https://link.example/share";
    }

    /**
     * Starts the report for one plan day; a dateKeyFromDb of 0 makes the activity show yesterday's
     * step totals instead of a workout.
     */
    public static void open(Context context, int role,
                            int week, int day, long dateKeyFromDb) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        intent.putExtra(KEY_LEVEL, role);
        intent.putExtra(KEY_WEEK, week);
        intent.putExtra(KEY_DAY, day);
        intent.putExtra(KEY_DATE, dateKeyFromDb);
        AchievementUtils.startActivitySafe(context, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker leaves photoUri and the card as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        Uri sourceUri = null;
        // The camera writes to the fixed file behind getCameraImageUri, so rebuilding that same
        // URI here finds the new photo; the scanner broadcast lets the media store index it.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            sourceUri = getCameraImageUri();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sourceUri));
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // image from gallery
            if (data == null) {
                return;
            }

            // A picker result without data returned early above, so getData is only read from a
            // non-null intent.
            sourceUri = data.getData();
        }

        // openType 0 is neither card type, so handleMessage2 only swaps in the image and does not
        // start a square-card screenshot.
        if (sourceUri != null) {
            photoUri = sourceUri;
            createShareImage(this, areaLayout.getWidth(),
                    areaLayout.getHeight(), sourceUri, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // analytics
        Context context = v.getContext();
        String categoryName = getPageName();
        String actionName = null;

        switch (v.getId()) {
            case R.id.tv_camera:
                ShareSelectDialog dlg = new ShareSelectDialog(this);
                dlg.show();
                actionName = "更换封面";
                break;
            case R.id.iv_ins:
                // The target package is stored before the capture starts because a missing
                // permission defers the capture; onRequestPermissionsResult later reads this field
                // to choose between the square and the normal screenshot.
                shareTargetPackage = "com.instagram.android";
                captureSquareScreenshot();
                actionName = "instagram";
                break;
            case R.id.iv_fb:
                shareTargetPackage = "com.facebook.katana";
                takeScreenshot(shareImageLayout);
                actionName = "facebook";
                break;
            case R.id.iv_twitter:
                shareTargetPackage = "com.twitter.android";
                takeScreenshot(shareImageLayout);
                actionName = "twitter";
                break;
            case R.id.iv_more:
                shareTargetPackage = "";
                takeScreenshot(shareImageLayout);
                actionName = "更多";
                break;

        }

        if (actionName != null) {
            Analytics.logEventSample1WithValue(context, "点击", categoryName, actionName, null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the false call in onDestroy.
        Analytics.updateForegroundCounts(true, true);
        super.onCreate(savedInstanceState);
        messageHandler = new WeakHandler<>(this);

        // prepare report data
        if (!loadFromIntent()) {
            finish();
            return;
        }

        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_share_report);

        findViews();
        initViews();

        // The receiver exists only on this path, after the report data loaded, which is why
        // onDestroy checks it for null.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        // listen for the local share-permission broadcasts
        IntentFilter intentFilter = new IntentFilter(MY_ACTION_SHARE_PERMISION_SCREEN_SHOT);
        intentFilter.addAction(MY_ACTION_SHARE_PERMISION_OPEN_CAMERA);
        intentFilter.addAction(MY_ACTION_SHARE_PERMISION_OPEN_GALLERY);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadcastReceiver is still null if onCreate returned before registering, and
        // unregistering a receiver that was never registered would throw.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        Analytics.updateForegroundCounts(true, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initViews, simply closes the page.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Points all card fields at the views under target. captureSquareScreenshot rebinds them to an
     * off-screen square card, and refreshShareCard points them back at areaLayout; fillShareCard
     * and takeScreenshot always work on whatever is bound at that moment.
     */
    private void bindShareViews(View target) {
        shareImageLayout = target.findViewById(R.id.cs_share_image);

        bgView = shareImageLayout.findViewById(R.id.cs_bv_image);
        dateView = shareImageLayout.findViewById(R.id.cs_tv_date);
        stepsView = shareImageLayout.findViewById(R.id.cs_tv_steps);
        distanceView = shareImageLayout.findViewById(R.id.cs_tv_distance);
        distanceLabel = shareImageLayout.findViewById(R.id.cs_tv_distance_label);
        timeView = shareImageLayout.findViewById(R.id.cs_tv_time);
        calorieView = shareImageLayout.findViewById(R.id.cs_tv_kcal);
        stepsLabel = shareImageLayout.findViewById(R.id.cs_tv_steps_label);
        timeLabel = shareImageLayout.findViewById(R.id.cs_tv_time_label);
        iconView = shareImageLayout.findViewById(R.id.cs_iv_icon);
        appNameView = shareImageLayout.findViewById(R.id.cs_tv_app_name);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        areaLayout = findViewById(R.id.share_area);
        cameraView = findViewById(R.id.tv_camera);
        facebookView = findViewById(R.id.iv_fb);
        twitterView = findViewById(R.id.iv_twitter);
        instagramView = findViewById(R.id.iv_ins);
        moreView = findViewById(R.id.iv_more);

        // The on-screen card lives inside areaLayout, so the card fields start out bound to the
        // visible views.
        bindShareViews(areaLayout);

        titleView = findViewById(R.id.tv_title);
        bottomScollView = findViewById(R.id.sv_bottom);
    }

    private void initViews() {
        // On small screens the title loses its bottom constraint (-1 clears it), and the card area
        // is anchored below the title with a fixed top margin.
        if (ViewHelper.isSmallScreen(this)) {
            final ConstraintLayout.LayoutParams bodyTextLP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            bodyTextLP.bottomToTop = -1;

            final ConstraintLayout.LayoutParams areaLP = (ConstraintLayout.LayoutParams) areaLayout.getLayoutParams();
            areaLP.topToBottom = titleView.getId();
            areaLP.topMargin = getResources().getDimensionPixelSize(R.dimen.share_area_top_spacing);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }


        ViewHelper.fitTextToWidth(titleView, getString(R.string.share_with_your_friends), 3, 280);

        // First fill: photoUri is still null, so the default drawable is decoded at screen width
        // by 0.525 of it, for example 1080 by 567 pixels.
        fillShareCard(0.525f, CARD_DEFAULT, photoUri);
        cameraView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        twitterView.setOnClickListener(this);
        instagramView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    /**
     * Writes the loaded strings into the currently bound card views, then starts decoding the
     * background at screen width times heightScale. A null or empty stepsValue, which is always
     * the case after loadReport, hides the step count and its label with INVISIBLE, so they keep
     * their space in the layout. Without a photo, the default drawable is used, in its square
     * variant only for CARD_SQUARE.
     */
    private void fillShareCard(float heightScale, int openType, Uri photoUri) {
        // data
        if (TextUtils.isEmpty(stepsValue)) {
            stepsView.setVisibility(View.INVISIBLE);
            stepsLabel.setVisibility(View.INVISIBLE);
        } else {
            stepsView.setText(stepsValue);
            stepsView.setVisibility(View.VISIBLE);
            stepsLabel.setVisibility(View.VISIBLE);
        }
        distanceLabel.setText(distanceUnit);
        timeLabel.setText(paceUnit);
        distanceView.setText(distanceValue);
        timeView.setText(paceText);
        calorieView.setText(calorieValue);
        dateView.setText(dateString);

        // app
        iconView.setImageResource(R.mipmap.ic_launcher);
        appNameView.setText(R.string.app_name);

        // image
        final int w = displayMetrics.widthPixels;

        // The cast truncates; with 1080 pixels, 0.525 gives 567 and 1f gives a square 1080.
        final int h = (int) (w * heightScale);
        final Uri sourceUri;
        final int defaultRid = openType != CARD_SQUARE ?
                R.drawable.share_default_img : R.drawable.share_default_img_square;
        if (photoUri != null) {
            sourceUri = photoUri;
        } else {
            sourceUri = AchievementUtils.getResourceUri(this, defaultRid);
        }
        // Asynchronous: the views hold old or empty images until handleMessage2 gets the decoded
        // bitmap.
        createShareImage(this, w, h, sourceUri, openType);

    }

    private void createShareImage(final Context context, final int w, final int h,
                                  final Uri sourceUri, final int openType) {
        // A weak reference lets the activity be collected while decoding; if it is gone by the
        // time the thread runs, nothing is decoded or posted.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context c = contextRef.get();
                if (c != null) {
                    Message message = Message.obtain();
                    message.what = 0;
                    // what 0 marks a decoded background; arg1 carries the card type, so
                    // handleMessage2 knows whether a screenshot must follow.
                    message.arg1 = openType;
                    try {
                        Bitmap bitmap = BitmapUtils.loadScaledBitmap(c, w, h,
                                sourceUri, Bitmap.Config.ARGB_8888);
                        message.obj = bitmap;
                        messageHandler.sendMessage(message);
                    } catch (Throwable e) {
                        // Any decode failure, out-of-memory included since Throwable is caught,
                        // sends no message, and the card keeps its previous image.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the launch extras, falling back to 1, 1, 1 and 0 when the intent or a key is missing,
     * and fills the report strings through one of two loaders. It returns true on every path
     * shown.
     */
    private boolean loadFromIntent() {
        Intent data = getIntent();

        int role = 1;
        int week = 1;
        int day = 1;
        long dateKey = 0;
        if (data != null) {
            role = data.getIntExtra(KEY_LEVEL, role);
            week = data.getIntExtra(KEY_WEEK, week);
            day = data.getIntExtra(KEY_DAY, day);
            dateKey = data.getLongExtra(KEY_DATE, dateKey);
        }

        // 没有日期时显示昨天的步数
        if (dateKey == 0) {
            // A zero date key, whether passed in or defaulted, selects yesterday's step totals.
            loadYesterdayReport();
        } else {
            // 读取指定计划日的训练数据
            loadReport(role, week, day, dateKey);
        }

        return true;
    }

    /**
     * Fills the report from the step record of the day before today, with the date text formatted
     * from the same Calendar. Without a record, the values stay at zero text and the pace at
     * "0:00". The unit label here is walking time, not a per-distance pace.
     */
    private void loadYesterdayReport() {
        final Calendar yesterday = Calendar.getInstance();
        // DAY_OF_YEAR with -1 also crosses month and year boundaries, so 1 January gives 31
        // December.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        final long dateKeyff = TimeUtils.toDayKey(yesterday);
        dateString = TimeUtils.getDateFormat(this).format(yesterday.getTime());
        UsageTracker dataInfo = StepInfoStore.findByDate(this, dateKeyff);

        // units; unit type 0 is kilometres
        final boolean isKmUnit = AchievementUtils.getUnitType(this) == 0;
        // Any unit type other than 0 is shown as miles, both for the label and in the conversion
        // below.
        distanceUnit = getString(isKmUnit ? R.string.unit_km : R.string.unit_miles);
        paceUnit = getString(R.string.walking_time);

        // values
        String pace = "0:00";
        if (dataInfo != null) {
            // Only this loader sets stepsValue, so only the yesterday report shows a step count.
            stepsValue = String.valueOf(dataInfo.getSampleCount());
            float s = (float) dataInfo.getTotalWeight();
            if (!isKmUnit) {
                s = StepMetrics.kmToMiles(s);
            }
            // Two decimals rounded half up; for example 3.456 km becomes "3.46", or about "2.15"
            // after the mile conversion.
            distanceValue = new BigDecimal(s)
                    .setScale(2, RoundingMode.HALF_UP).toString();
            // Calories are rounded to whole numbers, so 123.5 becomes "124".
            calorieValue = new BigDecimal(dataInfo.getTotalScore())
                    .setScale(0, RoundingMode.HALF_UP).toString();
            // The duration is passed to the formatter in minutes, seconds divided by 60.
            pace = TimeUtils.formatMinutes(dataInfo.getDurationSeconds() / 60, true);
        } else {
            stepsValue = "0";
            distanceValue = "0.00";
            calorieValue = "0";
        }
        paceText = pace;
    }


    /**
     * Loads one stored workout for the given plan role, week, day and date, and fills the same
     * report strings as loadYesterdayReport. Here the time column shows pace per kilometre or per
     * mile. Without a workout, the distance and calories read zero and the pace "0:00"; stepsValue
     * is never set here.
     */
    private void loadReport(int role, int week, int day, long dateKeyFromDb) {
        // date

        dateString = TimeUtils.getDateFormat(this).format(dateKeyFromDb);
        // data
        WorkoutRecord data = WorkoutUtils.findWorkoutFromStepsDb(this, role, week, day, dateKeyFromDb);
        // units; unit type 0 is kilometres
        final int unitType = AchievementUtils.getUnitType(this);
        // Unit type 0 means kilometres; the raw type is also passed on to paceValue.
        final boolean isKmUnit = unitType == 0;
        distanceUnit = getString(isKmUnit ? R.string.unit_km : R.string.unit_miles);
        // Pace labels follow the distance unit, unlike the walking-time label used for yesterday's
        // report.
        paceUnit = getString(isKmUnit ? R.string.unit_min_km : R.string.unit_min_miles);

        // values
        float distance;
        String pace = "0:00";
        if (data != null) {
            // The stored distance is in metres; for example 5000 becomes 5.0 km, or about 3.11
            // miles.
            distance = data.getDistance() / 1000.0f; // m => km
            if (!isKmUnit) {
                distance = StepMetrics.kmToMiles(distance);
            }
            distanceValue = new BigDecimal(distance)
                    .setScale(2, RoundingMode.HALF_UP).toString();
            calorieValue = new BigDecimal(data.getCalories())
                    .setScale(0, RoundingMode.HALF_UP).toString();
            // 配速
            float speed = data.getDuration() > 0 ? data.getDistance() / data.getDuration() : 0f;
            // Speed is distance over duration in the stored units, and a zero duration gives speed
            // 0 rather than a division by zero; for example 5000 over 1500 gives about 3.33.
            float paceV = WorkoutUtils.paceValue(speed, unitType);
            // The cast drops any fractional part of the pace before it is formatted.
            pace = WorkoutUtils.formatDuration((int) paceV, false);

        } else {
            distanceValue = "0.00";
            calorieValue = "0";

        }
        paceText = pace;

    }

    @Override
    public String getPageName() {
        return "分享页面";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request can return an empty array, and then nothing happens.
        if (grantResults.length > 0) {
            // 0 is PackageManager.PERMISSION_GRANTED; on a grant the step that was blocked is run
            // again.
            if (grantResults[0] == 0) {
                switch (requestCode) {
                    case REQUEST_CAMERA_PERMISSION:
                        openCamera();
                        break;
                    case REQUEST_GALLERY_PERMISSION:
                        pickGalleryImage();
                        break;
                    case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                        // shareTargetPackage still holds the target chosen in onClick, so the
                        // instagram share resumes with the square card and every other target with
                        // the on-screen card.
                        if ("com.instagram.android".equals(shareTargetPackage)) {
                            captureSquareScreenshot();
                        } else {
                            takeScreenshot(shareImageLayout);
                        }
                        break;
                }
            } else {
                // On a denial the same action goes back into DrivePermissionDialog, so the user
                // can retry through onAction.
                String action = null;
                switch (requestCode) {
                    case REQUEST_CAMERA_PERMISSION:
                        action = MY_ACTION_SHARE_PERMISION_OPEN_CAMERA;
                        break;
                    case REQUEST_GALLERY_PERMISSION:
                        action = MY_ACTION_SHARE_PERMISION_OPEN_GALLERY;
                        break;
                    case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:
                        action = MY_ACTION_SHARE_PERMISION_SCREEN_SHOT;
                        break;
                }

                if (action != null) {
                    // The rationale state of the write permission picks the dialog's boolean
                    // argument for all three request codes.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new DrivePermissionDialog(this, true, action).show();
                    } else {
                        new DrivePermissionDialog(this, false, action).show();
                    }
                }
            }

        }
    }

    /**
     * Tries ACTION_PICK for any image type first; if no activity handles it, or starting it
     * throws, the GET_CONTENT chooser is used. Either way the result comes back to
     * onActivityResult as REQUEST_PICK_IMAGE.
     */
    private void pickGalleryImage() {
        // The MIME data type filter
        String mimeType = "image/*";

        try {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(mimeType);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    /**
     * Fallback picker for openable image content; a failure here is only logged, so the user sees
     * nothing.
     */
    private void pickImageFallback() {
        try {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        // create Intent to take a picture and return control to the calling application
        try {

            // Without write permission the dialog is shown and the camera is not started; a later
            // grant replays openCamera through onRequestPermissionsResult.
            if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    MY_ACTION_SHARE_PERMISION_OPEN_CAMERA)) {
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to this URI, and onActivityResult rebuilds the same URI
            // to read the photo back, so both must point at the same file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri()); // set the image file name

            // Lets the camera app write through the content URI used on newer platforms.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // start the image capture Intent
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "openCamera error " + e.toString());
        }


    }

    private Uri getCameraImageUri() {
        // The path is fixed, so each capture overwrites the previous camera.jpg.
        final Context context = MyFileProvider.deviceContext(this);
        final String imgDir = FileUtils.getImagesDirectory(context);
        // The directory comes from FileUtils for the context returned by
        // MyFileProvider.deviceContext.
        File file = new File(imgDir, "camera.jpg");

        // 从 Android 6.0 起使用 FileProvider 的 URI
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this,
                getPackageName() + FileProviderConfig.authoritySuffix, file) : Uri.fromFile(file);
    }


    /**
     * Renders view into an ARGB_8888 bitmap of its measured size and saves it on a ScreenShotSaver
     * thread, which posts MSG_SCREEN_SHOT_OK with the file path. The permission check comes first;
     * an unmeasured view, with width or height 0, returns silently with no toast and no share.
     */
    void takeScreenshot(final View view) {
        // Returning true means the permission dialog is already showing, so capturing now would
        // fail to save.
        if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                MY_ACTION_SHARE_PERMISION_SCREEN_SHOT)) {
            return;
        }
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {

            return;
        }
        Toast.makeText(this, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();
        Log.d("screenShot", String.format(Locale.getDefault(), "w,h (%d,%d), measured w,h (%d,%d)",
                view.getWidth(), view.getHeight(),
                view.getMeasuredWidth(), view.getMeasuredHeight()));

        // Measured size is used rather than getWidth and getHeight, because the off-screen square
        // card has only been measured and laid out by hand.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight()
                , Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        c.setBitmap(bitmap);
        view.draw(c);

        // JPEG compression and file writing run off the calling thread; the bitmap is handed over
        // to the saver.
        new ScreenShotSaver(this, bitmap).start();
    }

    /**
     * Handles the local broadcasts registered in onCreate by requesting the permission that
     * matches the action. Write storage is requested for both the screenshot and the camera, read
     * storage for the gallery. An unknown action returns without requesting anything, and a
     * failing request is only logged.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        // 申请权限.
        String permision = null;
        int requestCode = 0;
        if (MY_ACTION_SHARE_PERMISION_SCREEN_SHOT.equals(action)) {
            permision = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestCode = REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION;
        } else if (MY_ACTION_SHARE_PERMISION_OPEN_CAMERA.equals(action)) {
            permision = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestCode = REQUEST_CAMERA_PERMISSION;
        } else if (MY_ACTION_SHARE_PERMISION_OPEN_GALLERY.equals(action)) {
            permision = Manifest.permission.READ_EXTERNAL_STORAGE;
            requestCode = REQUEST_GALLERY_PERMISSION;
        } else {
            return;
        }
        try {
            ActivityCompat.requestPermissions(this, new String[]{permision}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // shows the permission dialog and returns true when the permission is missing
    private boolean ensurePermission(String permision, String action) {
        // Checks the current grant state; when the permission is missing, the dialog carries the
        // action that should be broadcast to request it.
        if (ContextCompat.checkSelfPermission(this, permision)
                != PackageManager.PERMISSION_GRANTED) {

            DrivePermissionDialog dialog = new DrivePermissionDialog(this, false, action);
            dialog.show();

            return true;
        }

        return false;
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 0:
                // generated share image
                if (!(msg.obj instanceof Bitmap)) {
                    return;
                }
                // The image goes to whichever bgView is bound now: the on-screen one, or the
                // off-screen square card's.
                bgView.setImage((Bitmap) msg.obj);
                // A square image means the off-screen card is now complete, so a separate message
                // schedules its screenshot.
                if (msg.arg1 == CARD_SQUARE) {
                    messageHandler.sendEmptyMessage(REFRESH_CARD);
                }
                break;

            // camera
            case MESSAGE_OPEN_CAMERA:
                openCamera();
                break;

            // gallery
            case MESSAGE_OPEN_GALLERY:
                pickGalleryImage();
                break;

            // Queued behind the image update above, so the capture happens after setImage has run.
            case REFRESH_CARD:
                refreshShareCard();
                break;
            case MSG_SCREEN_SHOT_OK:
                // msg.obj is the absolute JPEG path set by ScreenShotSaver; an empty target opens
                // the system chooser, and any other value sends to that package.
                if (TextUtils.isEmpty(shareTargetPackage)) {
                    // no target app: let the user choose
                    ShareUtils.shareFile(this, (String) msg.obj, getChooserTitle(), getShareText(this), getShareUrl());
                } else {
                    ShareUtils.shareToApp(this, shareTargetPackage, (String) msg.obj, getChooserTitle(), getShareText(this), getShareUrl());
                }
                break;

            case MSG_SHARE_TO_PACKAGE:
                // Shares through ShareHelper to the stored package with an empty second argument.
                ShareHelper.shareImageWithFallback(this, shareTargetPackage, "");
                break;
        }
    }

    private void refreshShareCard() {
        // The fields still point at the off-screen square card, so this captures the square
        // layout.
        takeScreenshot(shareImageLayout);

        // Rebinding to the on-screen card afterwards means later fills and captures work on the
        // visible views again.
        bindShareViews(areaLayout);
    }

    // renders the square card off screen; the screenshot is taken once its image is loaded
    private void captureSquareScreenshot() {
        // Both the decode and the capture are skipped until write permission is granted.
        if (ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                MY_ACTION_SHARE_PERMISION_SCREEN_SHOT)) {
            return;
        }


        // The inflated card is never attached to a window; it only exists to be drawn into a
        // bitmap.
        final LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout container = new RelativeLayout(this);

        View contentView = inflater.inflate(R.layout.common_share_square, container, true);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The width may be at most the screen width, while the height is unconstrained so the card
        // can take its natural height.
        int w = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The on-screen bgView's draw matrix is read before the fields are rebound and copied onto
        // the new bgView, so the square card draws its image the same way.
        Matrix originalM = bgView.getDrawMatrix();
        // Must come before fillShareCard so that the data and the square image go into the
        // off-screen views rather than the visible ones.
        bindShareViews(contentView);
        bgView.setDrawMatrix(originalM);

        // Starts the square decode, at screen width by the same width; the screenshot runs later
        // from REFRESH_CARD once this image arrives.
        fillShareCard(1f, CARD_SQUARE, photoUri);
        // Measure and layout are done by hand here because the detached view never gets a layout
        // pass; takeScreenshot needs a measured size above zero.
        contentView.measure(w, h);

        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

    }


    /**
     * 保存screen截屏
     */
    private static class ScreenShotSaver extends Thread {
        /**
         * Weak, so a pending save does not keep a closed activity alive; in that case nothing is
         * written.
         */
        final WeakReference<ShareReportActivity> activityRef;
        Bitmap bitmap;

        public ScreenShotSaver(ShareReportActivity activity, Bitmap bitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        /**
         * Writes the bitmap as screen_shot.jpg in the images directory at JPEG quality 85, then
         * posts the absolute path as MSG_SCREEN_SHOT_OK. Each screenshot overwrites the last one.
         */
        @Override
        public void run() {
            ShareReportActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            final String imgDir = FileUtils.getImagesDirectory(activity);
            File file = new File(imgDir, "screen_shot.jpg");

            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                stream.flush();
                stream.close();
                // Drops the thread's reference so the large bitmap can be collected while the
                // share message is handled.
                bitmap = null;
                Message msg = Message.obtain(activity.messageHandler, MSG_SCREEN_SHOT_OK, file.getAbsolutePath());
                msg.sendToTarget();
            } catch (Exception e) {
                // On a write failure MSG_SCREEN_SHOT_FAILED is posted instead of the success
                // message.
                activity.messageHandler.sendEmptyMessage(MSG_SCREEN_SHOT_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * Bottom-anchored chooser for a new card photo. It is an inner class so its buttons can call
     * the activity's openCamera, pickGalleryImage and getPageName directly. Every button click
     * logs two analytics events and closes the dialog.
     */
    public class ShareSelectDialog extends AlertDialog
            implements DialogInterface.OnDismissListener, View.OnClickListener {

        TextView captureButton, browserButton, cancelButton;
        /**
         * Set on any button click, including cancel, so onDismiss logs its own event only when the
         * dialog closes some other way, such as back or a tap outside.
         */
        boolean actionTaken = false;

        public ShareSelectDialog(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_select, null);
            bindViews(view);
            bindListeners();
            setView(view);
            setOnDismissListener(this);
        }

        private void bindListeners() {
            captureButton.setOnClickListener(this);
            browserButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        private void bindViews(View view) {
            captureButton = view.findViewById(R.id.tv_capture);
            browserButton = view.findViewById(R.id.tv_browser);
            cancelButton = view.findViewById(R.id.tv_cancel);
        }

        @Override
        public void onClick(View v) {
            Context context = getContext();
            String category = "用户统计";
            String action = "分享选择";
            String label = null;
            switch (v.getId()) {
                case R.id.tv_browser:
                    pickGalleryImage();

                    Analytics.logEventSample1WithValue(context, "点击", getPageName(), "相册选择", null);
                    label = "相册选择";
                    break;
                case R.id.tv_capture:
                    openCamera();
                    Analytics.logEventSample1WithValue(context, "点击", getPageName(), "拍摄照片", null);
                    label = "拍摄照片";
                    break;
                case R.id.tv_cancel:
                    Analytics.logEventSample1WithValue(context, "点击", getPageName(), "取消", null);
                    label = "取消";
                    // 取消按钮点击
                    break;
            }


            if (label != null) {
                Analytics.logEventSample1WithValue(context, category, action, label, null);
            }

            // Set before dismiss, because dismiss triggers onDismiss, which reads this flag.
            actionTaken = true;
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!actionTaken) {
                Analytics.logEventSample1WithValue(getContext(), "用户统计", "分享选择", "直接返回", null);
            }
        }


        @Override
        public void onStart() {
            super.onStart();
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                // Sizing, bottom-centre gravity and the background from the no_color resource are
                // applied in onStart, once the dialog window exists.
                dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);//设置窗口的大小
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(
                        getContext(), R.color.no_color));
            }
        }
    }

}
