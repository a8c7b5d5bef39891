/*
 * Hosts either the history or the achievements fragment, picked by the "key_jump_achievement"
 * extra, under a toolbar titled to match. When the activity is recreated it reuses the
 * ResultFragment already in fl_container instead of adding another. Back and home-up first ask the
 * fragment through canGoBack, and the activity closes only when the fragment declines.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import unnamed.AchievementFragment;
import unnamed.HistoryFragment;
import unnamed.ResultFragment;

public class RecordsContainerActivity extends AdBaseActivity implements ResultFragment.OnResultListener {

  ResultFragment contentFragment;
  private Toolbar toolbar;

  private android.support.v7.app.ActionBar actionBar;


  /**
   * 0 means history and 1 means achievements, set once in onCreate from the boolean extra.
   */
  int tabIndex = ((0x00000000));

  /**
   * Opening achievements marks the badge as checked; any tab other than history sends the history
   * leave broadcast.
   */
  private void setupTab(int index) {
    if (index == 1) {
      AchievementUtils.markBadgeChecked(this);
    }

    if (index != 0) {
      HistoryFragment.sendLeaveBroadcast(this);
    }
  }

  public static void start(Context context, boolean jumpToAchievement) {
    Intent i = new Intent(context, RecordsContainerActivity.class);
    i.putExtra("key_jump_achievement", jumpToAchievement);
    AchievementUtils.startActivitySafe(context, i);
  }

  private boolean canGoBack() {
    return contentFragment != null && contentFragment.canGoBack();
  }

  private void bindToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
  }

  private void initPlaceholder() {

  }

  private void setupContent() {
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();

    if (actionBar != null) {
      if (tabIndex == 0) {
        actionBar.setTitle(AchievementUtils.spanWithTypeface(getString(R.string.history), getString(R.string.roboto_regular)));
      } else {
        actionBar.setTitle(AchievementUtils.spanWithTypeface(getString(R.string.achievements), getString(R.string.roboto_regular)));
      }
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
    }

   //按tabIndex显示History或Achievements的Fragment
    android.support.v4.app.Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fl_container);
    // Reusing the fragment that the manager restored avoids stacking a second copy over it after
    // recreation.
    contentFragment = existing instanceof ResultFragment ? (ResultFragment) existing
        : tabIndex == 0 ? new HistoryFragment() : new AchievementFragment();

    AchievementUtils.removeViewIfSmallScreen(this, R.id.ad_layout);
    setupTab(tabIndex);

    // Only a newly created fragment needs a transaction.
    if (contentFragment != existing) {
      android.support.v4.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
      tx.add(R.id.fl_container, contentFragment);
      tx.commit();
    }
  }

  //region Public
  @Override
  public String getPageName() {
    if (tabIndex == 0) {
      return "TimeLine页面";
    }

    return "成就页面";
  }

  @Override
  public void onResult(ResultFragment.ResultData result) {
    int resultCode = result.resultCode;
  }
  //endregion

  //region Callbacks
  @Override
  public void onBackPressed() {
    // The fragment can consume back for its own inner navigation.
    if (!canGoBack()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_records_container);
    tabIndex = getIntent().getBooleanExtra("key_jump_achievement", false) ? 1 : 0;

    bindToolbar();
    initPlaceholder();
    setupContent();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      if (!canGoBack()) {
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  //endregion
}
