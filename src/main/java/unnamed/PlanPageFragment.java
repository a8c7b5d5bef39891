/*
 * Builds the plan page, a two-column grid of cards showing the current training plan's progress, a
 * tips card and class entries, and sends taps on those cards to plan, calendar, class or purchase
 * screens. onCreateView starts the cover archive download, then loadPlanData computes the week,
 * progress and cover path, and setupRecycler builds the card list. Later, local broadcasts run
 * loadPlanData and buildCards again. Cover images pass through uiHandler messages: download
 * progress, then a worker thread reads the bitmap out of the zip, and MSG_SET_COVER rebuilds the
 * cards with it. PlanCountdown ticks a trial timer on a card once a second and broadcasts a plan
 * list update when the timer runs out.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import steptracker.stepcounter.pedometer.PlanPrepareActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.PlanCalendarActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.iap.purchase.PriceUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.BitmapCache;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

/**
 * Acts as the adapter's click listener, the receiver's action listener and the handler's message
 * callback, so card taps, local broadcasts and cover messages all arrive in this one object.
 */
public class PlanPageFragment extends StepFragment implements ItemClickListener, ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {

    @Override
    public int getLayoutId() {
        return R.string.frag_plan;
    }

    @Override
    public String getTitle() {
        return "首页PLAN页";
    }

    /**
     * Codes handled in handleMessage2: 1000 restarts the cover download, 1001 reads the cover from
     * the archive on a worker thread, and 1002 puts the decoded bitmap in place.
     */
    private static final int MSG_LOAD_COVER = 1001;
    private static final int MSG_REFRESH_COVER = 1000;
    private static final int MSG_SET_COVER = 1002;

    /**
     * Slot 4 of getWeekProgress, shown as the day label on the premium workout card.
     */
    int dayIndex;
    String weekText;
    /**
     * Workouts for the current goal; its size is the upper bound that WorkoutRecord.currentDay
     * must stay within for the premium card to show progress.
     */
    List<WorkoutRecord> planDays;
    SpannableStringBuilder progressText;
    int progressPercent;
    /**
     * The adapter and the span lookup hold this same list, so buildCards clears and refills it in
     * place instead of replacing it.
     */
    ArrayList<DisplayItem> cards = new ArrayList<>();
    PlanCardAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Non-null while the cover archive is still pending. It is cleared when start returns true or
     * when download progress passes 100, and loadPlanData reads null as meaning the archive can be
     * loaded.
     */
    private ModelDownloader coverLoader;
    /**
     * Decoded cover for the workout card, or null, in which case the card falls back to the
     * ic_plan_status drawable.
     */
    Bitmap coverBitmap;
    TipCard planInfo;
    int titleRes;
    /**
     * Indexed by the plan type value minus one, the same index used for coverPaths and
     * coverPathsMale.
     */
    int[] titleResIds = {
            R.string.lose_weight_1,
            R.string.plan_title_2,
            R.string.plan_title_3,
            R.string.plan_title_4
    };
    int index = 0;
    /**
     * Index 1 has no cover, so for that plan type loadCover returns early and the placeholder
     * drawable is shown.
     */
    String[] coverPaths = {
            "res/lose.png", "", "res/relax.png", "res/sleep.png"
    };
    /**
     * Same order as coverPaths, used when the gender code is 0.
     */
    String[] coverPathsMale = {
            "res/lose_male.png", "", "res/relax.png", "res/sleep.png"
    };
    String coverPath;
    ActBroadCastReceiver<PlanPageFragment> broadcastReceiver;
    WeakHandler<PlanPageFragment> uiHandler;

    @Override
    public int getLayoutRes() {
        return 0;
    }

    /**
     * Returns null if there is no activity. The handler is created first because coverLoader.start
     * and loadPlanData both post messages to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        if (ctx == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.frag_plan_page, container, false);
        uiHandler = new WeakHandler<>(this);
        bindViews(view);

        // When start returns true, coverLoader is cleared, so the loadPlanData call below queues
        // MSG_LOAD_COVER right away instead of MSG_REFRESH_COVER.
        coverLoader = new ModelDownloader("res/cover_image.zip", "cover_image.zip", 1);
        if (coverLoader.start(inflater.getContext(), uiHandler, savedInstanceState)) {
            coverLoader = null;
        }

        // Must run before setupRecycler, because buildCards reads planDays, planInfo, titleRes and
        // the progress fields set here.
        loadPlanData(ctx);
        setupRecycler(ctx);

        // onAction answers all four actions the same way, by reloading the data and rebuilding the
        // cards; onDestroy unregisters the receiver.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter =
                new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        intentFilter.addAction(
                "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        intentFilter.addAction(
                "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        intentFilter.addAction(
                "ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
        LocalBroadcastManager.getInstance(ctx)
                .registerReceiver(broadcastReceiver, intentFilter);

        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
    }

    /**
     * Recomputes every field the cards show. For example, a plan type value of 3 gives index 2,
     * which selects plan_title_3 and res/relax.png, while a value of 0 or 5 falls back to index 0.
     */
    private void loadPlanData(Context context) {
        int goal = WorkoutUtils.getPlanGoalValue(context);
        planDays = WorkoutUtils.getWorkouts(context, goal);
        planInfo = TipCard.create(context, goal, WorkoutRecord.currentDay, planDays);
        int categoryIndex = WorkoutUtils.getPlanTypeValue(context, false) - 1;
        if (categoryIndex < 0 || categoryIndex >= titleResIds.length) {
            categoryIndex = 0;
        }
        titleRes = titleResIds[categoryIndex];
        // A gender code of 0 picks the male cover list; any other code picks the default list.
        boolean male = AchievementUtils.getGenderCode(context) == 0;
        if (male) {
            coverPath = coverPathsMale[categoryIndex];
        } else {
            coverPath = coverPaths[categoryIndex];
        }
        // Slots read here: 0 is total days, 2 the week number, 3 a bit mask of days done and 4 the
        // day index; slot 1 is not used.
        int[] stats = WorkoutUtils.getWeekProgress(context, WorkoutRecord.currentDay, planDays);
        int totalDays = stats[0];
        int weekNumber = stats[2];
        int doneMask = stats[3];
        dayIndex = stats[4];
        // Each set bit counts as one finished day, so a mask of binary 1011 gives 3.
        int doneDays = AchievementUtils.countSetBits(doneMask);
        weekText = context.getString(R.string.week_index, String.valueOf(weekNumber));
        // "done/total", with the done count in bold and the rest dimmed
        progressText = new SpannableStringBuilder(String.valueOf(doneDays));
        progressText.setSpan(new StyleSpan(Typeface.BOLD), 0, progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Start of the "/total" part, which gets the dimmed colour span.
        int wStart = progressText.length();
        progressText.append("/");
        progressText.append(String.valueOf(totalDays));
        progressText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_60)), wStart, progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An empty plan has no days and shows 0. It truncates: 5 done of 12 gives 41, not 42.
        progressPercent = totalDays > 0 ? (doneDays * 100) / totalDays : 0;
        // A plan with no cover drops the old bitmap so the placeholder shows instead of the
        // previous plan's image.
        if (TextUtils.isEmpty(coverPath)) {
            coverBitmap = null;
        }
        // Both branches post a message rather than doing the work here, so it runs after this call
        // returns. Without a pending loader, any queued load is dropped before the current path is
        // queued; otherwise the handler restarts the download.
        Message msg;
        if (coverLoader == null) {
            uiHandler.removeMessages(MSG_LOAD_COVER);
            msg = this.uiHandler.obtainMessage(MSG_LOAD_COVER, coverPath);
        } else {
            msg = this.uiHandler.obtainMessage(MSG_REFRESH_COVER);
        }
        msg.sendToTarget();
    }

    /**
     * Puts the shared cards list into a two-column grid, with the span lookup reading each card's
     * width from that same list.
     */
    private void setupRecycler(Context context) {
        buildCards(cards);
        adapter = new PlanCardAdapter(cards);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // each card tells how many of the two columns it spans
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (cards == null || cards.size() <= pos) {
                    return 0;
                }
                DisplayItem model = cards.get(pos);
                // getHeight holds the span that buildCards set: 2 for full-width cards and 1 for
                // the half-width class cards.
                return model.getHeight();
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(context, 6, 0, 6, 0));
    }

    /**
     * Fills items in a fixed order: the optional tips card, then title, workout and header (all
     * full width), then four half-width class cards that pair up into two rows. It expects
     * loadPlanData to have run already, and returns without clearing the list when there is no
     * activity.
     */
    private void buildCards(ArrayList<DisplayItem> items) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        items.clear();
        // The tips card is left out only when its category index is 1 and the user is not
        // subscribed.
        if (planInfo != null && (planInfo.categoryIndex != 1 || ExerciseState.getInstance(context).isSubscribed())) {
            DisplayItem tipItem = new DisplayItem();
            tipItem.setBadgeCount(4);
            tipItem.setKind(SettingItem.PLAN_PAGE_TIPS_CARD);
            // Only the first and last lines of the message are used. A message with a single line
            // sets neither text.
            String[] parts = planInfo.message.split("\n");
            if (parts.length >= 2) {
                tipItem.setPrimaryText(parts[0]);
                tipItem.setSecondaryText(parts[parts.length - 1]);
            }
            // The padding slot carries the tip's button string id here.
            tipItem.setPadding(planInfo.buttonTextId);
            tipItem.setHeight(2);
            items.add(tipItem);
        }
        DisplayItem titleItem = new DisplayItem();
        titleItem.setBadgeCount(0);
        titleItem.setKind(SettingItem.PLAN_PAGE_TITLE);
        // These setters carry resource ids: priority and count take drawable ids, width takes a
        // string id.
        titleItem.setPriority(R.drawable.vector_ic_training_settings);
        titleItem.setCount(R.drawable.ic_wp_calendar);
        titleItem.setWidth(R.string.my_training_plan);
        titleItem.setHeight(2);
        items.add(titleItem);
        // Starts as the free card with badge 2. It becomes the premium card only for subscribers
        // whose current day lies in 1..planDays.size().
        DisplayItem workoutItem = new DisplayItem();
        workoutItem.setBadgeCount(2);
        workoutItem.setKind(SettingItem.PLAN_PAGE_WORKOUT_FREE);
        int dayNum = WorkoutRecord.currentDay;
        if (ExerciseState.getInstance(context).isSubscribed()) {
            if (dayNum > 0 && dayNum <= planDays.size()) {
                String dayLabel = context.getString(R.string.day_index, String.valueOf(dayIndex));
                workoutItem.setBadgeCount(1);
                workoutItem.setKind(SettingItem.PLAN_PAGE_WORKOUT_PREMIUM);
                workoutItem.setLabel(dayLabel);
                workoutItem.setHint(weekText);
                workoutItem.setSummary(progressText);
                workoutItem.setTotal(progressPercent);
            } else {
                // A day outside that range offers reset_progress. This non-zero padding is what
                // onItemClick checks to ask for a reset.
                workoutItem.setPadding(R.string.reset_progress);
            }
        } else {
            // Reference price in micros for the saving figure. If the second flag is on, product 1
            // is used when the first flag is off and product 6 when it is on. If only the first
            // flag is on, product 6 is used. With neither flag, product 0 is multiplied by 12.
            long stdPrice;
            if (AbConfig.isIapSecondNew(context)) {
                if (!AbConfig.isIapFirstNew(context)) {
                    stdPrice = PriceUtils.getPriceMicros(context, 1);
                } else {
                    stdPrice = PriceUtils.getPriceMicros(context, 6);
                }
            } else if (!AbConfig.isIapFirstNew(context)) {
                stdPrice = PriceUtils.getPriceMicros(context, 0) * 12L;
            } else {
                stdPrice = PriceUtils.getPriceMicros(context, 6);
            }
            boolean duringTrial = ContainerActivity.isTrialActive(context);
            if (duringTrial) {
                // For example, a stdPrice of 60,000,000 and a trialPrice of 15,000,000 give a
                // saving of 0.75. The positive saving becomes the idle label and the negated one
                // the running label.
                long trialPrice = PriceUtils.getPriceMicros(context, 7);
                float saving = (float) (stdPrice - trialPrice) / stdPrice;
                String benefitStr = context.getString(R.string.save_percent, AchievementUtils.formatPercent(context, saving, 0));
                // End reference for the countdown, read from the key_trial2_check_date preference
                // with 0 as the default.
                long endTime = AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", null, 0L);
                PlanPageFragment.PlanCountdown countdown = new PlanPageFragment.PlanCountdown(endTime,
                        benefitStr, AchievementUtils.formatPercent(context, -saving, 0));
                // The countdown rides on the card as its tag instead of as a plain label.
                workoutItem.setTag(countdown);
            } else {
                float saving = (float) (stdPrice - PriceUtils.getPriceMicros(context, 3)) / stdPrice;
                workoutItem.setLabel(context.getString(R.string.save_percent, AchievementUtils.formatPercent(context, saving, 0)));
            }
        }
        // Once setCoverBitmap has stored a bitmap, it replaces the placeholder drawable.
        if (coverBitmap != null) {
            workoutItem.setIcon(coverBitmap);
        } else {
            workoutItem.setOffset(R.drawable.ic_plan_status);
        }
        workoutItem.setWidth(titleRes);
        workoutItem.setHeight(2);
        items.add(workoutItem);
        DisplayItem headerItem = new DisplayItem();
        headerItem.setBadgeCount(0);
        headerItem.setWidth(R.string.step_counter_class);
        headerItem.setHeight(2);
        items.add(headerItem);
        // Gender picks the first two class cards: code 0 gets fat burning and only abs, any other
        // code gets slim face and no double chin. The morning icon also changes with gender.
        int gender = AchievementUtils.getGenderCode(context);
        boolean isMale = gender == 0;
        DisplayItem fat = new DisplayItem();
        fat.setBadgeCount(3);
        int strRes;
        if (isMale) {
            fat.setKind(SettingItem.PLAN_PAGE_FAT_BURNING);
            fat.setOffset(R.drawable.ic_plan_fat_burning);
            strRes = R.string.fat_burning_hiit;
        } else {
            fat.setKind(SettingItem.PLAN_PAGE_SLIM_FACE);
            fat.setOffset(R.drawable.ic_plan_slim_face);
            strRes = R.string.face_yoga_des_short;
        }
        fat.setWidth(strRes);
        // Span 1 puts these four cards two to a row.
        fat.setHeight(1);
        items.add(fat);
        DisplayItem fatMin = new DisplayItem();
        fatMin.setBadgeCount(3);
        if (isMale) {
            fatMin.setKind(SettingItem.PLAN_PAGE_ONLY_ABS);
            fatMin.setOffset(R.drawable.ic_plan_only_abs);
            strRes = R.string.only_4_moves_abs_name;
        } else {
            fatMin.setKind(SettingItem.PLAN_PAGE_NO_DOUBLE_CHIN);
            fatMin.setOffset(R.drawable.ic_plan_no_double_chin);
            strRes = R.string.double_chin;
        }
        fatMin.setWidth(strRes);
        fatMin.setHeight(1);
        items.add(fatMin);
        DisplayItem morning = new DisplayItem();
        morning.setBadgeCount(3);
        morning.setKind(SettingItem.PLAN_PAGE_MORNING);
        morning.setOffset(isMale ? R.drawable.ic_plan_morning_man : R.drawable.ic_plan_morning);
        morning.setWidth(R.string.morning);
        morning.setHeight(1);
        items.add(morning);
        DisplayItem night = new DisplayItem();
        night.setBadgeCount(3);
        night.setKind(SettingItem.PLAN_PAGE_NIGHT);
        night.setOffset(R.drawable.ic_plan_night);
        night.setWidth(R.string.sleep_workout);
        night.setHeight(1);
        items.add(night);
    }

    /**
     * Purchase screens opened from onItemClick with request codes 100 to 106 return here. Codes
     * 100, 101 and 103 to 106 open class levels 1 to 6, and 102 opens the calendar. resultCode is
     * not read, so the target opens on any return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity act = getActivity();
        boolean handled = false;
        if (act != null) {
            IapTrackingLabel source = null;
            // With the second flag on, action stays null and no tracking mark is made for any
            // code.
            IapAction action = AbConfig.isIapSecondNew(act) ? null : IapAction.IAP_StrListPay_Show;
            int level;
            switch (requestCode) {
                case 100:
                    level = 1;
                    source = IapTrackingLabel.IAP_StrListPay;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
                case 101:
                    level = 2;
                    source = IapTrackingLabel.IAP_StrListPay2;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
                case 102:
                    startActivity(new Intent(act, PlanCalendarActivity.class));
                    handled = true;
                    break;
                case 103:
                    level = 3;
                    source = IapTrackingLabel.IAP_StrListPay3;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
                case 104:
                    level = 4;
                    source = IapTrackingLabel.IAP_StrListPay4;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
                case 105:
                    level = 5;
                    source = IapTrackingLabel.IAP_StrListPay5;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
                case 106:
                    level = 6;
                    source = IapTrackingLabel.IAP_StrListPay6;
                    handled = true;
                    TitleLessContainerActivity.launchContainer(act, 9, level);
                    break;
            }
            // Code 102 leaves source null, so opening the calendar is never marked.
            if (source != null && action != null) {
                UvNotifier.markOnce(act, source, action);
            }
            // Handled codes skip the super call; unknown codes, or a call with no activity, fall
            // through to it.
            if (handled) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAction(Context context, String action, Intent data) {
        // Matches the four actions registered in onCreateView. PlanCountdown sends the plan list
        // one when the trial timer runs out.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action) || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action) || "ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action) || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            loadPlanData(context);
            // The cards are rebuilt only after setupRecycler has created the adapter.
            if (adapter != null) {
                buildCards(cards);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Messages that arrive after the fragment has lost its context are dropped.
     */
    @Override
    public void handleMessage2(Message msg) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_COVER:
                if (coverLoader != null) {
                    coverLoader.restartDownload(ctx);
                }
                break;
            case MSG_LOAD_COVER:
                loadCover(ctx, msg.obj);
                break;
            case MSG_SET_COVER:
                setCoverBitmap(ctx, msg.obj);
                break;
            case 32769:
                // progress update from the cover downloader; past 100 the archive is ready
                if (msg.arg1 > 100) {
                    // Clearing coverLoader means later loadPlanData calls post loads directly, and
                    // onSaveInstanceState stops saving downloader state.
                    this.uiHandler.obtainMessage(MSG_LOAD_COVER, coverPath).sendToTarget();
                    coverLoader = null;
                }
                break;
        }
    }

    /**
     * Returns early for anything that is not a Bitmap, such as a null from a failed read, and for
     * the same bitmap already in place, so the cards are rebuilt only when the cover really
     * changes.
     */
    private void setCoverBitmap(Context context, Object obj) {
        if (!(obj instanceof Bitmap) || obj == coverBitmap) {
            return;
        }
        coverBitmap = (Bitmap) obj;
        if (adapter != null) {
            buildCards(cards);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips empty paths. Otherwise it opens cover_image.zip from the files directory on a new
     * thread and posts the bitmap back as MSG_SET_COVER, so setCoverBitmap runs on the handler's
     * thread. On IOException the trace is printed and no message is sent, so the current cover
     * stays.
     */
    private void loadCover(Context context, Object obj) {
        if (!(obj instanceof String)) {
            return;
        }
        String cover = (String) obj;
        if (TextUtils.isEmpty(cover)) {
            return;
        }
        File zipFile = ModelDownloader.getFileInFilesDir(context, "cover_image.zip");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zipFile1 = new ZipFile(zipFile);
                    Bitmap bitmap = BitmapCache.getBitmapFromZip(zipFile1, cover, false);
                    uiHandler.obtainMessage(MSG_SET_COVER, bitmap).sendToTarget();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object holder) {
        if (position < 0) {
            return;
        }
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        DisplayItem item = cards.get(position);
        SettingItem key = SettingItem.fromIndex(item.getKind());
        if (key != SettingItem.VERSION) {
            Analytics.logEventSample1WithValue(act, "点击", getTitle(), key.name(), null);
        }
        switch (key) {
            case PLAN_PAGE_TITLE:
                if (holder instanceof View) {
                    switch (((View) holder).getId()) {
                        // Subscribers go straight to the calendar. Others see the purchase screen
                        // with request code 102, and onActivityResult opens the calendar when it
                        // returns.
                        case R.id.iv_icon2:
                            if (ExerciseState.getInstance(act).isSubscribed()) {
                                startActivity(new Intent(act, PlanCalendarActivity.class));
                            } else {
                                Integer src = IapTrackingLabel.IAP_CalEntryPay.ordinal();
                                TitleLessContainerActivity.startFromFragment(act, this,
                                        7, src, 102);
                            }
                            break;
                        case R.id.iv_icon:
                            ContainerActivity.startContainer(act, 13, null);
                            break;
                    }
                }
                break;
            case PLAN_PAGE_WORKOUT_PREMIUM:
                if (holder instanceof View && ((View) holder).getId() == R.id.tv_action1) {
                    // Passes WorkoutRecord.currentDay minus one, so day 3 opens with the argument
                    // 2.
                    ContainerActivity.startContainer(act, 1, Integer.valueOf(WorkoutRecord.currentDay - 1));
                }
                break;
            case PLAN_PAGE_WORKOUT_FREE:
                if (holder instanceof View) {
                    switch (((View) holder).getId()) {
                        case R.id.tv_action2:
                            // Only non-subscribers are marked. Both kinds of user then reach the
                            // prepare screen with the stored goal, which defaults to 0.
                            if (!ExerciseState.getInstance(act).isSubscribed()) {
                                UvNotifier.markOnce(act, IapTrackingLabel.IAP_PlanChangePay, IapAction.IAP_PlanChgPay_Click);
                            }
                            PlanPrepareActivity.start(act, 0, AchievementUtils.getOrSetIntPref(act, "key_plan_goal", null, 0));
                            break;
                        case R.id.tv_action1:
                            // Padding is non-zero only on the subscriber card that buildCards set
                            // to reset_progress; otherwise this button opens the purchase dialog
                            // or container.
                            if (item.getPadding() != 0) {
                                WorkoutUtils.confirmReset(act);
                            } else {
                                Integer src2 = IapTrackingLabel.IAP_PlanEntryPay.ordinal();
                                TitleLessContainerActivity.launchDialogOrContainer(act,
                                        7, src2);
                            }
                            break;
                    }
                }
                break;
            // Each class card follows one pattern. Non-subscribers get a click mark and the
            // purchase screen with request code 100 to 106, and subscribers open the class level
            // directly. The pairs are morning 1/100, night 2/101, slim face 3/103, no double chin
            // 4/104, fat burning 5/105 and only abs 6/106, which match onActivityResult.
            case PLAN_PAGE_MORNING:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_1_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay.ordinal()), 100);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 1);
                }
                break;
            case PLAN_PAGE_NIGHT:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_2_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay2.ordinal()), 101);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 2);
                }
                break;
            case PLAN_PAGE_SLIM_FACE:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_3_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay3.ordinal()), 103);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 3);
                }
                break;
            case PLAN_PAGE_NO_DOUBLE_CHIN:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_4_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay4.ordinal()), 104);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 4);
                }
                break;
            case PLAN_PAGE_FAT_BURNING:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_5_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay5.ordinal()), 105);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 5);
                }
                break;
            case PLAN_PAGE_ONLY_ABS:
                if (!ExerciseState.getInstance(act).isSubscribed()) {
                    UvNotifier.markOnce(act, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_6_Click);
                    TitleLessContainerActivity.startFromFragment(act, this,
                            7,
                            Integer.valueOf(IapTrackingLabel.IAP_StrEntryPay6.ordinal()), 106);
                } else {
                    TitleLessContainerActivity.launchContainer(act, 9, 6);
                }
                break;
            case PLAN_PAGE_TIPS_CARD:
                if (planInfo != null && holder instanceof View) {
                    // The action button maps to 2 and the close icon to 1; any other view leaves 0
                    // and does nothing.
                    int action = 0;
                    switch (((View) holder).getId()) {
                        case R.id.tv_action1:
                            action = 2;
                            break;
                        case R.id.iv_close:
                            action = 1;
                            break;
                    }
                    if (action > 0) {
                        planInfo.markAction(act, action);
                        // Removing the item and then notifying that position keeps the adapter in
                        // step with the shared list without a full rebuild.
                        cards.remove(item);
                        adapter.notifyItemRemoved(position);
                        // Accepting a tip of category 1 also opens today's workout, with the same
                        // day argument as the premium card.
                        if (action == 2 && planInfo.categoryIndex == 1) {
                            ContainerActivity.startContainer(act, 1, Integer.valueOf(WorkoutRecord.currentDay - 1));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Downloader state is saved only while the download is pending; onCreateView hands it back to
     * start through savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (coverLoader != null) {
            coverLoader.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // Unregisters the receiver that onCreateView registered with the activity's context; the
        // unregister is skipped when there is no activity.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onAdRefresh() {
        // Scrolls the list back to the first card.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * The TextView it is bound to is its referent. The view's tag marks which countdown owns it,
     * so a newer countdown bound to the same view stops the older one from ticking.
     */
    public static class PlanCountdown extends WeakRunnable {
        CharSequence idleLabel;
        CharSequence runningLabel;
        long endTime;
        WeakReference<Group> idleGroup;
        WeakReference<Group> runningGroup;
        WeakReference<TextView> runningText;
        WeakReference<TextView> idleText;

        /**
         * The first label is shown once the timer has run out, the second while it is still
         * running.
         */
        public PlanCountdown(long endTime, CharSequence idleText, CharSequence runningText) {
            this.endTime = endTime;
            this.idleLabel = idleText;
            this.runningLabel = runningText;
        }

        /**
         * Views are held through WeakReference, and each use checks them for null, so a view that
         * is gone is skipped.
         */
        public void setViews(Group runningGroup, Group idleGroup, TextView runningText, TextView idleText) {
            this.runningGroup = new WeakReference<Group>(runningGroup);
            this.idleGroup = new WeakReference<Group>(idleGroup);
            this.runningText = new WeakReference<TextView>(runningText);
            this.idleText = new WeakReference<TextView>(idleText);
        }

        public void bindTimer(TextView textView) {
            // Sets the referent first, then takes the view's tag so that updateCountdown keeps
            // running for this instance only.
            super.setReferent(textView);
            // stop any countdown previously bound to this view
            Object tag = textView.getTag();
            if (tag instanceof PlanPageFragment.PlanCountdown) {
                textView.removeCallbacks((PlanPageFragment.PlanCountdown) tag);
            }
            textView.setTag(this);
        }

        @Override
        public void onReferentAvailable(Object obj) {
            // Treats the referent as the TextView given to bindTimer.
            this.updateCountdown((TextView) obj);
        }

        /**
         * Stops at once if another countdown has since taken this view's tag. While
         * computeCountdownParts returns true, slots 1 to 3 of the shared buffer are shown as
         * two-digit fields, so 1, 5 and 9 give 01:05:09.
         */
        public void updateCountdown(TextView textView) {
            if (textView.getTag() != this) {
                return;
            }
            Group runningGroupV = runningGroup != null ? runningGroup.get() : null;
            Group idleGroupV = idleGroup != null ? idleGroup.get() : null;
            TextView idleTextV = idleText != null ? idleText.get() : null;
            TextView runningTextV = runningText != null ? runningText.get() : null;
            if (AchievementUtils.computeCountdownParts(endTime, ContainerActivity.trialDuration, countdownValues)) {
                // The repost comes first; the next tick runs a second later and checks the tag
                // again.
                textView.postDelayed(this, 1000);
                textView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                        countdownValues[1], countdownValues[2], countdownValues[3]));
                ViewHelper.setGroupVisibility(runningGroupV, View.VISIBLE);
                ViewHelper.setGroupVisibility(idleGroupV, View.INVISIBLE);
                // Compares by reference, so setText is skipped when the label object is already
                // shown.
                if (runningTextV != null && runningTextV.getText() != this.runningLabel) {
                    runningTextV.setText(this.runningLabel);
                }
            } else {
                // When time is up, no repost is made, so ticking stops. The idle group shows its
                // label, and the broadcast makes the fragment reload and rebuild its cards.
                ViewHelper.setGroupVisibility(runningGroupV, View.GONE);
                ViewHelper.setGroupVisibility(idleGroupV, View.VISIBLE);
                if (idleTextV != null && idleTextV.getText() != idleLabel) {
                    idleTextV.setText(idleLabel);
                }
                LocalBroadcastManager.getInstance(textView.getContext())
                        .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
            }
        }

        @Override
        public void setReferent(Object obj) {
            bindTimer((TextView) obj);
        }
    }

    // shared buffer filled with the remaining time parts of the trial countdown
    private static int[] countdownValues = new int[AchievementUtils.durationUnitsMillis.length];
}
