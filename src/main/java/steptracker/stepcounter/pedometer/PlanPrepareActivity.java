/*
 * Runs a paged plan setup flow, showing one fragment at a time in fl_container. onCreate copies
 * the "key_type" and "key_value" extras into planType, planValue and the shared fragmentArgs
 * bundle. initContent then opens the goals page when planType is 0, and the time-range page
 * otherwise. Each page reports back through onResult: code 4 writes the chosen item into planValue
 * and moves to the page whose level is derived from it, code 2 from tv_button confirms and closes
 * with RESULT_OK, and code 7 stores a preference. Back and home-up step one page down until the
 * level reaches planType, and then close the activity.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.AbConfig;
import unnamed.BaseFragment;
import unnamed.ExerciseState;
import unnamed.IapAction;
import unnamed.IapTrackingLabel;
import unnamed.NumberRangePlanFragment;
import unnamed.PlanGoalsFragment;
import unnamed.ReadyPlanFragment;
import unnamed.SettingItem;
import unnamed.TimeRangePlanFragment;
import unnamed.UvNotifier;

//第一次计划引导的整体控制逻辑
public class PlanPrepareActivity extends AdBaseActivity implements BaseFragment.OnFragmentResultListener {

  //region Fields
  int planType = ((0x00000000));
  /**
   * Packed plan value; every page move and back step derives the page level from it through
   * getWorkoutPlanLevelValue(planValue, 6, true).
   */
  int planValue = ((0x00000000));
  /**
   * One bundle, reused as the arguments of every page: switchFragment overwrites
   * "bundle_key_value" in it and onResult case 4 reads it back, so it carries the value handed to
   * the latest page.
   */
  Bundle fragmentArgs = new Bundle(0x00000004);
  BaseFragment currentFragment;
  /**
   * After initContent it is only raised, so it holds the highest page level reached.
   */
  int currentPage = ((0x00000000));
  ViewGroup rootView;
  /**
   * True when "key_plan_goal" reads as 0; in trackIapEvent it picks the first-plan tracking labels
   * over the plan-change ones.
   */
  boolean isGoalUnset;
  /**
   * Set once the plan is confirmed in onResult case 2, which has already sent the refresh
   * broadcasts, so refreshPlanLists skips them.
   */
  boolean planSaved;
  private Toolbar toolbar;

  private ActionBar actionBar;

  //endregion
//重写get页面方法
  @Override
  public String getPageName() {
    // Needs currentFragment, which initContent sets during onCreate.
    return currentFragment.getTitle();
  }
//Fragment切换
  private int switchFragment(int level, int value, Bundle args) {
    // Returns the value passed through setWorkoutTypeInStepsDb with the page level, and puts it in args as
    // "bundle_key_value". Callers store the result as planValue, so the next page and the next
    // back step see the level-tagged value.
    int newValue = WorkoutUtils.setWorkoutTypeInStepsDb(value, level);
    args.putInt("bundle_key_value", newValue);
    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

    // Tracking uses the target level and runs before the page swap.
    this.trackIapEvent(level);

    // Levels 0 to 3 are the goals, time-range, number-range and ready pages; any other level keeps
    // the previous currentFragment, which then gets these args and is committed again.
    switch (level) {
      case 0x00000000:
        currentFragment = new PlanGoalsFragment();
        break;
      case 0x00000001:
        currentFragment = new TimeRangePlanFragment();
        break;
      case 0x00000002:
        currentFragment = new NumberRangePlanFragment();
        break;
      case 0x00000003:
        currentFragment = new ReadyPlanFragment();
        break;
      default:
        break;
    }

    currentFragment.setArguments(args);
    tx.replace(R.id.fl_container, currentFragment);
    // commitAllowingStateLoss lets the swap go through even after the activity state was saved, at
    // the cost of losing the change if the activity is restored.
    tx.commitAllowingStateLoss();

    return newValue;
  }

  /**
   * onCreate reads both extras back, with 0 as the default when one is absent.
   */
  protected static Intent buildIntent(Context context, int type, int currentValue) {
    Intent intent = new Intent(context, PlanPrepareActivity.class);
    intent.putExtra("key_type", type);
    intent.putExtra("key_value", currentValue);
    return intent;
  }

  /**
   * Records at most one funnel pair per page entry, and nothing at all for subscribers.
   */
  private void trackIapEvent(int level) {
    if (ExerciseState.getInstance(this).isSubscribed()) {
      return;
    }

    IapTrackingLabel label;
    IapAction action;
    // In the first-plan flow, level 2 records a number-page loss event. Levels 1 and 3 record a
    // time or ready loss event here and a pay-first enter or finish event at the end, using the
    // just-year labels when isIapFirstNew holds. Level 0 records nothing.
    if (isGoalUnset) {
      switch (level) {
        case 0x00000002:
          label = IapTrackingLabel.IAP_ProbLoss;
          action = IapAction.IAP_PLoss_Number;
          break;
        case 0x00000001: {
          UvNotifier.markOnce(this, IapTrackingLabel.IAP_ProbLoss, IapAction.IAP_PLoss_Time);
          if (AbConfig.isIapFirstNew(this)) {
            label = IapTrackingLabel.IAP_PayFirstJustYear;
            action = IapAction.IAP_PayFirstJYear_Enter;
            break;
          }

          label = IapTrackingLabel.IAP_PayFirst;
          action = IapAction.IAP_Pay1_Enter;
          break;

        }
        case 0x00000003: {
          UvNotifier.markOnce(this, IapTrackingLabel.IAP_ProbLoss, IapAction.IAP_PLoss_Ready);

          if (AbConfig.isIapFirstNew(this)) {
            label = IapTrackingLabel.IAP_PayFirstJustYear;
            action = IapAction.IAP_PayFirstJYear_Finish;
            break;
          }

          label = IapTrackingLabel.IAP_PayFirst;
          action = IapAction.IAP_Pay1_Finish;
          break;
        }
        default:
          return;
      }
    } else {
      // In the plan-change flow only levels 1 and 3 are tracked, as enter and finish.
      if (level == 1) {
        label = IapTrackingLabel.IAP_PlanChangePay;
        action = IapAction.IAP_PlanChgPay_Enter;
      } else if (level == 3) {
        label = IapTrackingLabel.IAP_PlanChangePay;
        action = IapAction.IAP_PlanChgPay_Finish;
      } else {
        return;
      }
    }

    UvNotifier.markOnce(this, label, action);
  }

  public static void launchForResult(Activity activity, Fragment fragment, int type, int currentValue, int requestCode) {

    Intent intent = buildIntent(activity, type, currentValue);
    AchievementUtils.startActivityForResultFragment(activity, fragment, intent, requestCode);
  }

  public static void start(Context context, int type, int currentValue) {
    Intent intent = buildIntent(context, type, currentValue);
    AchievementUtils.startActivitySafe(context, intent);
  }

  /**
   * Runs on every close through finish; after a confirmed plan it sends nothing.
   */
  private void refreshPlanLists() {
    if (!planSaved) {
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }
  }

  /**
   * Returns true when the back action is handled here. A page with its own toolbar swallows it
   * without moving; otherwise the flow goes one page down while the level is above planType. With
   * planType 1, back from level 2 shows the time-range page, and back from level 1 returns false,
   * so the caller closes the activity.
   */
  private boolean handleBackStep() {
    if (currentFragment != null && currentFragment.hasCustomToolbar()) {
      return true;
    }

    int level = WorkoutUtils.getWorkoutPlanLevelValue(planValue, 6, true);
    if (level > planType) {
      // Passing level - 1 makes switchFragment tag planValue with the lower level, so the next
      // back press starts from there.
      planValue = switchFragment(level - 1, planValue, fragmentArgs);
      return true;
    }

    return false;
  }

  private void bindViews() {
    rootView = (ViewGroup) findViewById(R.id.root);
    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
  }

  private void loadGoalFlag() {
    // Case 7 of onResult writes this same key, so a non-zero stored value turns off the first-plan
    // tracking on the next launch.
    isGoalUnset = AchievementUtils.getOrSetIntPref(this, "key_plan_goal", (Integer) null, 0) == 0;
  }

  private void initContent() {
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    // Clears both the activity title and the toolbar title, leaving the heading to the page
    // content.
    setTitle("");
    if (actionBar != null) {
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
    }

    // The first page is picked from planType directly and not through switchFragment, so the args
    // still hold the raw "key_value" extra.
    if (planType == 0) {
      currentFragment = new PlanGoalsFragment();
      currentPage = 0;
    } else {
      currentFragment = new TimeRangePlanFragment();
      currentPage = 1;
      // Only the time-range page is tracked here, because trackIapEvent records nothing for level
      // 0.
      this.trackIapEvent(1);
    }
    currentFragment.setArguments(fragmentArgs);
    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
    tx.replace(R.id.fl_container, currentFragment);
    tx.commitAllowingStateLoss();
  }

  @Override
  public void onResult(BaseFragment.FragmentResult result) {
    switch (result.resultCode) {
//Fragment状态更新
      case 4:
        if (result.resultData instanceof Integer) {
          SettingItem item = SettingItem.fromIndex((Integer) result.resultData);
          // Re-reads the value last handed to the page before the chosen item is applied to it.
          planValue = fragmentArgs.getInt("bundle_key_value", 0);

          // Goal, time and step-number choices call setWorkoutIndexInStepsDb with the argument pairs (0,1),
          // (1,2) and (2,3) and values 1 to 4 or 1 to 3. Any other item leaves the value as it was
          // read.
          switch (item) {
            case PLAN_GOAL_WEIGHT:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 0, 1, 1);
              break;
            case PLAN_GOAL_FIT:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 0, 1, 2);
              break;
            case PLAN_GOAL_RELAX:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 0, 1, 3);
              break;
            case PLAN_GOAL_SLEEP:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 0, 1, 4);
              break;
            case PLAN_STEP_TIME_1:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 1, 2, 1);
              break;
            case PLAN_STEP_TIME_2:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 1, 2, 2);
              break;
            case PLAN_STEP_TIME_3:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 1, 2, 3);
              break;
            case PLAN_STEP_NUMBER_1:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 2, 3, 1);
              break;
            case PLAN_STEP_NUMBER_2:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 2, 3, 2);
              break;
            case PLAN_STEP_NUMBER_3:
              planValue = WorkoutUtils.setWorkoutIndexInStepsDb(planValue, 2, 3, 3);
              break;
            default:
              break;
          }

          // The level derived from the updated value decides which page opens next.
          int level = WorkoutUtils.getWorkoutPlanLevelValue(planValue, 6, true);
          if (currentPage < level) {
            currentPage = level;
          }
          planValue = switchFragment(level, planValue, fragmentArgs);
        }
        break;

      case 2:
        // Only a tv_button click confirms; other ids under this result code are ignored.
        if (result.resultData instanceof Integer && ((Integer) result.resultData).intValue() == R.id.tv_button) {
          // Non-subscribers get a purchase screen on top of the closing flow. It is container page
          // 5 when planType is non-zero, and dialog-or-container entry 7 labelled
          // IAP_PlanChangePay when planType is 0.
          if (!ExerciseState.getInstance(this).isSubscribed()) {
            if (planType != 0) {
              TitleLessContainerActivity.start(this, 5);
            } else {
              TitleLessContainerActivity.launchDialogOrContainer(this, 7, Integer.valueOf(IapTrackingLabel.IAP_PlanChangePay.ordinal()));
            }
          }

          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN"));
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
          // Set before finish, so refreshPlanLists does not send the two broadcasts above a second
          // time.
          planSaved = true;
          setResult(RESULT_OK);
          finish();
          // finish only schedules the close, so this broadcast still goes out after it.
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_SET"));
        }
        break;

      case 7:
        // Stores clearWorkoutTypeInStepsDb(planValue) under "key_plan_goal", the key that
        // loadGoalFlag reads.
        AchievementUtils.getOrSetIntPref(this, "key_plan_goal", Integer.valueOf(WorkoutUtils.clearWorkoutTypeInStepsDb(planValue)), 0);
        break;
    }
  }

  //region Callbacks
  @Override
  public void finish() {
    // Every close path, including a back press finished by super.onBackPressed, runs through here.
    this.refreshPlanLists();
    super.finish();
  }

  @Override
  public void onBackPressed() {
    if (!handleBackStep()) {
      this.refreshPlanLists();
      // A back press that leaves the flow reports RESULT_CANCELED; home-up closes through finish
      // without setting a result here.
      this.setResult(RESULT_CANCELED);
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_plan_step);

    Intent intent = getIntent();
    planType = intent.getIntExtra("key_type", 0);
    planValue = intent.getIntExtra("key_value", 0);

    // Both keys are in the bundle before initContent hands it to the first page.
    fragmentArgs.putInt("bundle_key_type", planType);
    fragmentArgs.putInt("bundle_key_value", planValue);

    bindViews();
    loadGoalFlag();
    initContent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Home-up follows the same back rule; when a page move handles it, the event still goes on
      // to super.onOptionsItemSelected.
      if (!handleBackStep()) {
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean shouldNotifyDestroyed() {
    return false;
  }
  //endregion

}
