/*
 * Opens the settings list with a given key_type, clicks a row, answers its dialog and checks three
 * things: the value saved through AchievementUtils, the broadcasts sent and the row's message in
 * activity.items. row finds rows by SettingItem ordinal through findPosition, so the tests do not
 * depend on the list order. sentActions sees only app-wide broadcasts recorded by the shadow
 * application; local ones are caught with a registered receiver.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import unnamed.SettingItem;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingListActivity open(int type) {
        return Robolectric.buildActivity(SettingListActivity.class,
                new Intent(app, SettingListActivity.class).putExtra("key_type", type)).setup().get();
    }

    private View row(SettingListActivity activity, SettingItem item) {
        // Idle first so the RecyclerView has laid out its rows; before that,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
        return list.findViewHolderForAdapterPosition(activity.findPosition(item.ordinal())).itemView;
    }

    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Starting from first day 0, choosing picker value 2 must store 6, shown as "Saturday". It
     * must also send both the data request broadcast and the list refresh broadcast.
     */
    @Test
    public void firstDayOfWeekIsSavedShownAndBroadcast() {
        AchievementUtils.setFirstOfWeek(app, 0);
        SettingListActivity activity = open(0);

        row(activity, SettingItem.WEEK_FIRST_DAY).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.npv_number1)).setValue(2);
        picker.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(6, AchievementUtils.getFirstOfWeek(app));
        assertTrue(sentActions().contains("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA"));
        assertTrue(sentActions().contains("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
        assertEquals("Saturday", activity.items.get(activity.findPosition(SettingItem.WEEK_FIRST_DAY.ordinal())).getMessage().toString());
    }

    /**
     * Slider progress 40 must store sensitivity 5, shown with the high label, and send the config
     * broadcast.
     */
    @Test
    public void sensitivityPickedOnTheSliderIsSavedAndShown() {
        SettingListActivity activity = open(2);

        row(activity, SettingItem.SENSITIVITY).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.sb_seek_bar)).setProgress(40);
        picker.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(5, AchievementUtils.getSensitivity(app));
        assertTrue(sentActions().contains("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG"));
        assertEquals(app.getString(R.string.high),
                activity.items.get(activity.findPosition(SettingItem.SENSITIVITY.ordinal())).getMessage().toString());
    }

    /**
     * The tracker is switched on with true before the screen opens and read back with null. One
     * click must turn it off, send exactly one local setting list update and leave the row
     * undimmed.
     */
    @Test
    public void waterSwitchIsSavedAndTheListRebuilt() {
        final List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        AchievementUtils.getOrSetWaterTracker(app, true);
        SettingListActivity activity = open(3);

        row(activity, SettingItem.WATER_TRACKER).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(AchievementUtils.getOrSetWaterTracker(app, null));
        assertEquals(1, local.size());
        assertFalse(activity.items.get(activity.findPosition(SettingItem.WATER_TRACKER.ordinal())).isDimmed());
    }

    @Test
    public void weightIsSavedInPoundsAndShown() {
        // Unit type 1 is chosen so that the picker works in the pounds that the 150 below is
        // stated in.
        AchievementUtils.switchUnitType(app, 1, false);
        SettingListActivity activity = open(1);

        row(activity, SettingItem.WEIGHT).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        NumberPickerView pounds = (NumberPickerView) picker.findViewById(R.id.npv_number1);
        // The picker's value is an index into its displayed values, which start at its minimum.
        // When they rise by one, setting 150 minus that minimum shows 150; for example, a minimum
        // of 40 needs index 110.
        pounds.setValue(150 - Integer.parseInt(pounds.getDisplayedValues()[0]));
        ((NumberPickerView) picker.findViewById(R.id.npv_number2)).setValue(0);
        picker.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(150f, AchievementUtils.getWeightValue(app), 0.05f);
        assertTrue(sentActions().contains("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
        // The row must show exactly what formatWeightWithUnit gives for the saved weight.
        assertEquals(AchievementUtils.formatWeightWithUnit(app),
                activity.items.get(activity.findPosition(SettingItem.WEIGHT.ordinal())).getMessage().toString());
    }
}
