/*
 * Shows a full-screen celebration screen for one achievement and lets the user share it as an
 * image. onCreate reads the type, value and from extras that launchDetailed writes. It resolves
 * the Achievement by index from Achievement.getAll and fills six views through
 * findAchievementViews and bindAchievement. Confetti and a sound play only when from is 0. Share
 * clicks post a message carrying the view to capture through the WeakHandler, and handleMessage2
 * wraps it in a ScreenShotHelper. A later message 8192 carries the image path in obj and the share
 * code in arg1, and that code picks the share target.
 */
package com.zaldadex.stepcounter.achievement.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ScreenShotHelper;
import com.zaldadex.stepcounter.common.helper.WeakHandler;

import nl.dionsegijn.konfetti.KonfettiView;

import unnamed.Achievement;
import unnamed.AchievementManager;
import unnamed.ConfettiShape;
import unnamed.ConfettiSize;
import unnamed.AppResources2;
import unnamed.SettingsUtils;
import unnamed.ShareUtils;
import unnamed.SpanUtils;

public class GetAchievementActivity extends AppCompatActivity implements View.OnClickListener, WeakHandler.MessageCallback{

    /**
     * Replaced by a fresh view on each startConfetti call; onDestroy only hides it through
     * hideConfetti.
     */
    KonfettiView konfettiView = null;

    /**
     * Sound resource chosen in onCreate; it must be set before initSound loads it.
     */
    int soundId;
    SoundPool soundPool = null;

    NotificationManager nfManager = null;

    Achievement achievement;
    /**
     * Index into the array from Achievement.getAll; loadAchievement treats an out-of-range value
     * as no achievement.
     */
    int achievementType;
    /**
     * Level to display; -1 from the intent means not given, and onCreate then replaces it with the
     * achievement's current level.
     */
    int achievementValue;

    ConstraintLayout root2;
    /**
     * Filled in the fixed slot order of findAchievementViews, which bindAchievement relies on.
     */
    View[] achievementViews;
    TextView bottomDesc;
    ScreenShotHelper shareHelper;
    Group actionArea;
    Group shareArea;

    /**
     * Created first in onCreate, so it exists before any click can post a share message.
     */
    WeakHandler<GetAchievementActivity> handler;

    /**
     * Builds a detached share image view: it inflates the layout, binds the achievement into it,
     * then measures and lays it out by hand. Without that step an unattached view would have zero
     * size and nothing to capture.
     */
    public static View createAchievementView(Context context, int layoutId, Achievement achievement, int achievementValue) {
        View mShareView;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout root2 = new RelativeLayout(context);
        // Because attachToRoot is true, inflate returns the RelativeLayout wrapper itself, so the
        // later lookups search the inflated child through it.
        mShareView = inflater.inflate(layoutId, root2, true);
        root2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width is capped at the screen width, for example AT_MOST 1080px, while height is
        // UNSPECIFIED so the content decides it.
        int w = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View[] views = new View[ACHIEVEMENT_VIEW_COUNT];
        findAchievementViews(mShareView, views);
        bindAchievement(views, achievement, achievementValue);

        // Measuring after binding lets the bound texts and icons decide the final size.
        mShareView.measure(w, h);
        mShareView.layout(0, 0, mShareView.getMeasuredWidth(), mShareView.getMeasuredHeight());

        return mShareView;
    }

    /**
     * Slot count for the view arrays; bindAchievement returns early on arrays shorter than this.
     */
    private static final int ACHIEVEMENT_VIEW_COUNT = 6;

    /**
     * Must run after setContentView. root2 serves both as the on-screen container and as the
     * capture target for two of the share buttons.
     */
    private void bindViews() {

        findViewById(AppResources2.Ids.iv_close).setOnClickListener(this);

        findViewById(AppResources2.Ids.iv_fb).setOnClickListener(this);
        findViewById(AppResources2.Ids.iv_twitter).setOnClickListener(this);
        findViewById(AppResources2.Ids.iv_ins).setOnClickListener(this);
        findViewById(AppResources2.Ids.iv_more).setOnClickListener(this);
        findViewById(AppResources2.Ids.btn_check_it).setOnClickListener(this);
        bottomDesc = findViewById(AppResources2.Ids.tv_bottom_desc);
        actionArea = findViewById(AppResources2.Ids.g_action_area);
        shareArea = findViewById(AppResources2.Ids.g_share_area);

        root2 = findViewById(AppResources2.Ids.root);


        achievementViews = new View[ACHIEVEMENT_VIEW_COUNT];
        findAchievementViews(root2, achievementViews);

    }

    /**
     * Passes value -1 so that onCreate checks shouldShow and uses the current level, and from 0 so
     * confetti plays.
     */
    public static void launch(Context context, int type) {
        launchDetailed(context, type, -1, 0);
    }

    /**
     * The extra keys here must match the ones onCreate reads; any non-zero from skips the
     * confetti.
     */
    public static void launchDetailed(Context context, int type, int value, int from) {
        Intent intent = new Intent(context, GetAchievementActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.putExtra("from", from);

        steptracker.stepcounter.pedometer.utils.AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * When the live root is captured, the action group is swapped for the share group first, so
     * the screenshot shows the share area instead of the buttons. updatePreLayout pushes each
     * Group's visibility onto its views before the capture.
     */
    private void sendShareMessage(View shareScreen, int msgId) {
        if (shareScreen == root2) {
            actionArea.setVisibility(View.INVISIBLE);
            shareArea.setVisibility(View.VISIBLE);
            actionArea.updatePreLayout(root2);
            shareArea.updatePreLayout(root2);
        }

        // The view to capture travels in msg.obj and the share code in msg.what; handleMessage2
        // reads both.
        handler.obtainMessage(msgId, shareScreen).sendToTarget();
    }

    /**
     * Slot order is the contract: 0 and 1 are background and foreground icons, 2 to 4 are texts, 5
     * is the star. An id missing from the layout leaves null, which makes bindAchievement's type
     * checks fail and skip binding.
     */
    public static void findAchievementViews(View achievementView, View[] cards) {
        cards[0] = achievementView.findViewById(AppResources2.Ids.iv_achievement_bg);
        cards[1] = achievementView.findViewById(AppResources2.Ids.iv_achievement_fg);

        cards[2] = achievementView.findViewById(AppResources2.Ids.tv_achievement_title);
        cards[3] = achievementView.findViewById(AppResources2.Ids.tv_achievement_desc);
        cards[4] = achievementView.findViewById(AppResources2.Ids.tv_get_achievement);
        cards[5] = achievementView.findViewById(AppResources2.Ids.iv_star_with_lines);
    }

    /**
     * A negative value hides the star and the get text, draws icons and the title for level 0, and
     * shows goalLabel(-1) as the description. Otherwise it uses that level, for example value 3
     * gives icons and title for level 3 and ratingLabel(3). Views of the wrong type make the whole
     * binding a no-op.
     */
    public static void bindAchievement(View[] cards, Achievement achievement, int achievementValue) {
        if ((cards == null) || (cards.length < ACHIEVEMENT_VIEW_COUNT)) return;

        if (cards[0] instanceof ImageView
                && cards[1] instanceof ImageView
                && cards[2] instanceof TextView
                && cards[3] instanceof TextView
                && cards[4] instanceof  TextView
                && cards[5] instanceof ImageView) {

            int level = achievementValue;

            ImageView ivBackground = (ImageView) cards[0];
            ImageView ivForeground = (ImageView) cards[1];
            ImageView ivStar = (ImageView) cards[5];

            TextView tvTitle = (TextView) cards[2];
            TextView tvDesc = (TextView) cards[3];
            TextView tvGet = (TextView) cards[4];

            // 显示图片
            if (level < 0) {
                ivStar.setVisibility(View.GONE);
                tvGet.setVisibility(View.GONE);
                level = 0;
            }
            achievement.setIconsForLevel(ivBackground, ivForeground, level);

            // 设置标题
            if (achievement.getType() == 0) {
                tvTitle.setVisibility(View.GONE);
            } else {
                SettingsUtils.applyFont(tvTitle, "ach_font_tg", true);
                tvTitle.setText(achievement.levelText(level));
                tvTitle.setVisibility(View.VISIBLE);
            }

            // 设置描述
            tvDesc.setText(achievementValue < 0
                    ? achievement.goalLabel(tvDesc.getContext(), -1)
                    : achievement.ratingLabel(tvDesc.getContext(), level));
        }
    }

    /**
     * Leaves achievement null for an out-of-range type; onCreate then finishes immediately.
     */
    private void loadAchievement() {
        Achievement[] achievements = Achievement.getAll(this);
        if ((achievementType < 0) || (achievementType >= achievements.length)) {
            this.achievement = null;
        } else {
            this.achievement = achievements[achievementType];
        }
    }

    /**
     * A valid type opens only that achievement, and only if its shouldShow check passes. Any other
     * type opens the first achievement whose check passes. It then launches with value -1, so
     * onCreate runs its own shouldShow check again.
     */
    public static void openAchievement(Context context, int achievementType) {
        Achievement[] achievements = Achievement.getAll(context);
        Achievement achievement = null;
        if ((achievementType >= 0) && (achievementType < achievements.length)) {
            if (achievements[achievementType].shouldShow(context, "_source_test")) {
                achievement = achievements[achievementType];
            }
        } else {
            for (Achievement ach : achievements) {
                if (ach.shouldShow(context, "_source_test")) {
                    achievement = ach;
                    break;
                }
            }
        }

        if (achievement != null) {
            for (Achievement ach : achievements) {
                ach.shouldShow(context, "_source_test");
            }
            launch(context, achievement.getType());
        }
    }

    /**
     * Only type 2 resizes the background image. "H,95:69" derives height from width, so 209dp wide
     * gives about 209 × 69 / 95 ≈ 151.8dp high.
     */
    private void setupContent() {
        if (achievementType == 2) {
            // 需要改变图片尺寸
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(root2);
            constraintSet.setDimensionRatio(AppResources2.Ids.iv_achievement_bg, "H,95:69");
            constraintSet.constrainWidth(AppResources2.Ids.iv_achievement_bg, steptracker.stepcounter.pedometer.utils.DensityUtils.dpToPx(209.0F, this));
            constraintSet.applyTo(root2);
        }

        // 配置底部文字
        CharSequence desc = SpanUtils.buildSpan(this, AppResources2.Strings.market_desc, new Drawable[]{
                ContextCompat.getDrawable(this, AppResources2.Drawables.ic_emoji_fire)
        }, 13);

        bottomDesc.setText(desc);

        // Binds into the on-screen views; by now onCreate has made achievementValue non-negative.
        bindAchievement(achievementViews, achievement, achievementValue);

    }

    /**
     * Reverses the swap in sendShareMessage. It runs after every 8192 message, even when no share
     * was started.
     */
    private void showActionArea() {
        actionArea.setVisibility(View.VISIBLE);
        shareArea.setVisibility(View.INVISIBLE);
        actionArea.updatePreLayout(root2);
        shareArea.updatePreLayout(root2);
    }

    /**
     * Fetches the service lazily and swallows any exception, so a failed cancel never stops the
     * screen from opening.
     */
    private void cancelNotifications() {
        if(nfManager == null){
            nfManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        try {
            if (nfManager != null) {
                nfManager.cancel(32);
                nfManager.cancel(33);
                nfManager.cancel(34);
                nfManager.cancel(35);
                nfManager.cancel(36);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases any earlier pool so repeated calls do not keep old pools alive. Both branches allow
     * seven streams; the builder is used from Lollipop on and the older constructor before that.
     */
    private void initSound() {
        if(soundPool!=null){
            soundPool.release();
        }
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new SoundPool.Builder().setMaxStreams(7)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build()
                : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so playback starts in this callback rather than after load
        // returns.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                float volumn;
                if (mgr != null){
                    float streamCurrentVolume = (float)mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float streamMaxVolume = (float)mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    // Plays at the music stream's relative volume, for example current 5 of max 15
                    // gives 0.333 on both channels. When no AudioManager is available it uses 0.7.
                    volumn = streamCurrentVolume / streamMaxVolume;
                } else {
                    volumn = 0.7f;
                }

                int streamId = soundPool.play(sampleId, volumn, volumn, 1, 0, 1.0f);
                Log.d("NewRecordActivity", "sound play return " + streamId);
            }
        });
        soundPool.load(this, soundId, 1);
    }

    /**
     * Also records the ribbon achievement and restarts the sound before showing confetti.
     */
    private void startConfetti() {
        AchievementManager.showAchievementByName(this, "_source_ribbon");
        initSound();

        // Detaches the previous konfetti view before a new one takes its place.
        if (null != konfettiView) {
            ViewGroup parent = (ViewGroup) konfettiView.getParent();
            if (null != parent) {
                parent.removeView(konfettiView);
            }
        }

        konfettiView = new KonfettiView(this);
        konfettiView.setId(AppResources2.Ids.main_ribbon_id);
        ViewGroup rootView = findViewById(AppResources2.Ids.root);
        View oldRibbon = rootView.findViewById(AppResources2.Ids.main_ribbon_id);
        // findViewById returns only the first match, so the loop removes views with the ribbon id
        // one at a time until none is left.
        while(null != oldRibbon){
            rootView.removeView(oldRibbon);
            oldRibbon = rootView.findViewById(AppResources2.Ids.main_ribbon_id);
        }
        rootView.addView(konfettiView);
        // addView has already given the view default layout params, so they can be edited in place
        // to fill the root.
        ViewGroup.LayoutParams params = konfettiView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        konfettiView.build()
                .addColors(new int[]{getResources().getColor(AppResources2.Colors.lt_yellow),
                        getResources().getColor(AppResources2.Colors.lt_orange),
                        getResources().getColor(AppResources2.Colors.lt_purple),
                        getResources().getColor(AppResources2.Colors.lt_pink)})
                .setDirection(0.0, 359.0).setSpeed(4f, 9f).setFadeOutEnabled(true).setTimeToLive(1800L)
                .addShapes(new ConfettiShape[]{ConfettiShape.RECT, ConfettiShape.CIRCLE})
                .addSizes(new ConfettiSize[]{new ConfettiSize(12, 6.0F)})
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
    }

    /**
     * Only hides the view; it stays in the hierarchy.
     */
    private void hideConfetti() {
        if (this.konfettiView != null) {
            this.konfettiView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Share codes start a ScreenShotHelper on the view in obj, passing the code along. Code 8192
     * performs the share with the finished image.
     */
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 8194:
            case 8193:
            case 8195:
            case 8197:
            case 8196:
                shareHelper = new ScreenShotHelper(this, handler, (View) msg.obj, "", msg.what);
                break;

            case 8192: {
                // msg.obj holds the image path, msg.arg1 the share target
                int type = msg.arg1;

                String shareTitle = GetAchievementActivity.this.getString(AppResources2.Strings.share_with);
                String shareText = getString(AppResources2.Strings.share_with_your_friends);

                if (msg.obj instanceof String) {
                    String screenShot = (String) msg.obj;
                    // Each code selects a package for ShareUtils.shareToApp and an index for
                    // SettingsUtils.getShareText. 8197 uses the generic shareFile path, and an
                    // unknown code shares nothing.
                    switch (type) {
                        case 8194:
                            ShareUtils.shareToApp(this, "com.facebook.katana", screenShot,
                                    shareTitle, shareText,
                                    SettingsUtils.getShareText(this, 3));
                            break;

                        case 8197:
                            ShareUtils.shareFile(this, screenShot,
                                    shareTitle, shareText,
                                    SettingsUtils.getShareText(this, 2));
                            break;

                        case 8196:
                            ShareUtils.shareToApp(this, "com.twitter.android", screenShot,
                                    shareTitle, shareText,
                                    SettingsUtils.getShareText(this, 5));
                            break;

                        case 8195:
                            ShareUtils.shareToApp(this, "com.instagram.android", screenShot,
                                    shareTitle, shareText,
                                    SettingsUtils.getShareText(this, 4));
                            break;
                    }
                }

                showActionArea();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Close and check-it both finish the screen, and check-it first opens the achievement through
     * AchievementManager. Two share buttons render a dedicated layout with createAchievementView,
     * and two capture the live root2.
     */
    @Override
    public void onClick(View view) {
        View shareScreen = null;
        int type = 0;
        int id = view.getId();
        if (id == AppResources2.Ids.iv_close || id == AppResources2.Ids.btn_check_it) {

            if(id == AppResources2.Ids.btn_check_it) {
                AchievementManager.showAchievementById(this, achievementType);
            }

            finish();
            return;
        } else if (id == AppResources2.Ids.iv_fb) {
            shareScreen = createAchievementView(this, AppResources2.Layouts.share_achievement_fb, achievement, achievementValue);
            type = 8194;
        } else if (id == AppResources2.Ids.iv_ins) {
            shareScreen = createAchievementView(this, AppResources2.Layouts.share_achievement_ins, achievement, achievementValue);
            type = 8195;
        } else if (id == AppResources2.Ids.iv_more) {
            shareScreen = root2;
            type = 8197;
        } else if (id == AppResources2.Ids.iv_twitter) {
            shareScreen = root2;
            type = 8196;
        }

        // Clicks on views not matched above leave shareScreen null and post nothing.
        if (null != shareScreen) {
            sendShareMessage(shareScreen, type);
        }
    }

    /**
     * Order matters here. The handler comes first. The achievement is resolved and gated before
     * any UI is built. requestWindowFeature must come before setContentView, bindViews after it,
     * and setupContent after bindViews. For example, launch(context, 2) arrives with value -1: a
     * failed "_source_ui" check finishes the screen, otherwise the value becomes currentLevel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new WeakHandler<>(this);

        boolean launchFirUi = true;
        Intent intent = getIntent();
        if (null != intent) {
            this.achievementType = intent.getIntExtra("type", 0);
            this.achievementValue = intent.getIntExtra("value", -1);
            // Confetti plays only when from is 0; a missing intent keeps the default of true.
            launchFirUi = intent.getIntExtra("from", 0) == 0;
        }

        loadAchievement();

        if (this.achievement == null
                || (achievementValue < 0
                    && !this.achievement.shouldShow(this, "_source_ui"))) {
            finish();
            return;
        }

        if (achievementValue < 0) {
            achievementValue = achievement.currentLevel;
        }

        // The sound id must be ready before startConfetti calls initSound.
        soundId = SettingsUtils.getSoundResource(this, 33562624);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AchievementManager.showAchievement(this);

        setContentView(AppResources2.Layouts.activity_get_achievement);

        bindViews();

        cancelNotifications();

        setupContent();

        if (launchFirUi) {
            startConfetti();
        }
    }


    /**
     * Setting soundPool to null lets later checks see that it was released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }

        hideConfetti();
    }

    /**
     * Only request code 4096 goes to the share helper, and only when one exists; any other result
     * takes the default path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4096 && null != shareHelper) {
            shareHelper.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
