/*
 * Shows a prompt that asks the user to set a reminder, and records what they chose in preferences.
 * The launching intent supplies goalCounter. Either button sets that counter's bit in a stored
 * mark. Confirm also opens ReminderActivity. When goalCounter is 1, confirm keeps this screen open
 * until a local broadcast reports that the reminder was saved; for any other value it finishes at
 * once. Back is ignored. If the activity is destroyed without a button press, a "not now" counter
 * is raised, capped at 2.
 */
package steptracker.stepcounter.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;

public class GuideReminderActivity extends AdBaseActivity implements View.OnClickListener {

    LinearLayout confirmButton;
    ImageView closeButton;

    /**
     * Set by either button. onDestroy reads it so that leaving without a press counts once as "not
     * now". The close button counts itself and is not counted a second time.
     */
    boolean clicked = false;
    /**
     * Read from the intent and stays -1 when the extra is absent. It picks the bit set in the
     * processed mark, and the value 1 makes confirm wait for the saved broadcast.
     */
    int goalCounter = 0;
    /**
     * Non-null only while a receiver is registered. onDestroy and registerReminderReceiver check
     * it to decide whether there is anything to unregister.
     */
    ReminderSavedReceiver savedReceiver = null;

    @Override
    public String getPageName() {
        return "引导提醒页面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int color = Color.parseColor("#1b263e");
            final Window window = getWindow();
            if (color == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The default of -1 is also used when the extra is missing, which makes
            // markGuideProcessed skip writing any bit.
            goalCounter = intent.getIntExtra("key_con_goal_counter", -1);
        }
        setContentView(R.layout.activity_set_reminder);
        findViews();
        bindClickListeners();
    }

    private void findViews() {
        this.confirmButton = (LinearLayout) findViewById(R.id.ll_confirm_button);
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
    }

    private void bindClickListeners() {
        this.confirmButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // disabled
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!clicked) {
            incrementNotNowCounter();
        }
        // Unregistering here stops the receiver outliving the activity when it is destroyed before
        // the saved broadcast arrives.
        if (savedReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(savedReceiver);
                savedReceiver = null;
            } catch (Exception err) {
                Analytics.logException(this, "checkStayOrFinish3", err, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String action = "";
        switch (v.getId()) {
            case R.id.iv_close:
                action = "关闭";
                incrementNotNowCounter();
                markGuideProcessed();
                // Set before finish so that onDestroy does not add a second "not now" increment.
                clicked = true;
                finish();
                break;
            case R.id.ll_confirm_button:
                action = "设置提醒";
                ReminderActivity.launchWithType(this, 0);
                markGuideProcessed();
                clicked = true;
                // With goalCounter 1 this activity stays under ReminderActivity until the
                // broadcast arrives; otherwise it finishes straight away.
                registerReminderReceiver();
                break;
            default:
                return;
        }
        Analytics.logEventSample1WithValue(this, "点击", "引导提醒页面", action, null);
    }

    private void markGuideProcessed() {
        if (goalCounter >= 0) {
            long bits = AchievementUtils.getLongPref(this, "key_guide_processed_mark", 0L);
            // Adds one bit and keeps the earlier ones. Example: a stored mark of 1 (binary 01)
            // with goalCounter 1 becomes 1 | 2 = 3 (binary 11).
            bits = bits | (1 << goalCounter);
            AchievementUtils.putLongPrefSafe(this, "key_guide_processed_mark", bits);
        }
    }

    private void registerReminderReceiver() {
        if (goalCounter == 1) { // wait for the reminder to be saved before finishing
            // Drops any earlier receiver so that a second confirm press leaves only one
            // registered.
            if (savedReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(savedReceiver);
                    savedReceiver = null;
                } catch (Exception err) {
                    Analytics.logException(this, "checkStayOrFinish1", err, false);
                }
            }
            savedReceiver = new ReminderSavedReceiver();
            try {
                IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REMINDER_SAVED");
                LocalBroadcastManager.getInstance(this).registerReceiver(savedReceiver, filter);
            } catch (Exception err) {
                Analytics.logException(this, "checkStayOrFinish2", err, false);
            }
        } else {
            finish();
        }
    }

    class ReminderSavedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REMINDER_SAVED".equals(action)) {
                // Closes this prompt once ReminderActivity reports the reminder was saved.
                finish();
            }
        }
    }

    private void incrementNotNowCounter() {
        long counter = AchievementUtils.getLongPref(this, "key_con_reminder_not_now_counter", 0L);
        // Stops counting at 2. Stored values go 0 to 1, then 1 to 2, and then stay at 2.
        if (counter < 2) {
            AchievementUtils.putLongPrefSafe(this, "key_con_reminder_not_now_counter", counter + 1);
        }
    }

}
