/*
 * Subclass of ContainerActivity whose only change is a content layout without a toolbar; every
 * starter builds its intent with the inherited buildIntent. The starters differ only in how they
 * launch. startActivitySafe is used when no result is needed, and startActivityForResult on a
 * fragment or activity when a result must come back. launchDialogOrContainer picks
 * DialogContainerActivity as the target class while the trial is active.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

/**
 * ContainerActivity without a toolbar: the hosted page (paywalls, stretch classes) draws its own
 * top. The static starters take the same key_type and extra as ContainerActivity.
 */
public class TitleLessContainerActivity extends ContainerActivity {

    public static void launchContainer(Context context, int type, Object extra) {
        Intent intent = buildIntent(context, new Intent(context, TitleLessContainerActivity.class), type, extra);
        // startActivitySafe adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity, and
        // returns quietly if no activity handles the intent.
        AchievementUtils.startActivitySafe(context, intent);
    }

    public static void start(Context context, int type) {
        launchContainer(context, type, null);
    }

    /** The result comes back to the fragment's onActivityResult under requestCode. */
    public static void startFromFragment(Activity activity, Fragment fragment, int type, Object extra, int requestCode) {
        Intent intent = buildIntent(activity, new Intent(activity, TitleLessContainerActivity.class), type, extra);
        AchievementUtils.startActivityForResultFragment(activity, fragment, intent, requestCode);
    }

    public static void startWithRequest(Activity activity, int type, int[] extra, int requestCode) {
        Intent intent = buildIntent(activity, new Intent(activity, TitleLessContainerActivity.class), type, extra);
        // Started directly on the activity, so the result arrives in that activity's own
        // onActivityResult; StretchActivity uses this for its exit page.
        activity.startActivityForResult(intent, requestCode);
    }

    /** During the one-hour trial the offer opens as a dialog, otherwise as a full screen. */
    public static void launchDialogOrContainer(Context context, int type, Integer extra) {
        Class<?> target = isTrialActive(context) ? DialogContainerActivity.class : TitleLessContainerActivity.class;
        Intent intent = buildIntent(context, new Intent(context, target), type, extra);
        AchievementUtils.startActivitySafe(context, intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container_titleless;
    }
}
