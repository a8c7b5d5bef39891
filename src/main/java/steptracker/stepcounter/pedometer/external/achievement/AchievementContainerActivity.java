/*
 * Hosts one achievement screen, chosen by an integer item type passed in the launch intent.
 * onCreate maps the type to a fragment and to the page name that getPageName returns. It then
 * inflates the layout, makes the toolbar the action bar and attaches the fragment, unless one was
 * restored. The fragment reports back through onAchievementEvent to retitle or close the screen,
 * and it gets the first say over back presses and options items.
 */
package steptracker.stepcounter.pedometer.external.achievement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import unnamed.AchievementFragment2;
import unnamed.AchievementListFragment;
import unnamed.AchievementListFragment2;
import unnamed.LevelListFragment;

public class AchievementContainerActivity extends AdBaseActivity implements AchievementFragment2.AchievementCallback {
    /**
     * Launches for any type without checking it; onCreate closes the screen again for a type it
     * does not map.
     */
    public static void start(Context context, int itemType) {
        Intent intent = new Intent(context, AchievementContainerActivity.class);
        intent.putExtra("key_item_type", itemType);
        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * Only types 0 through 4 launch. Any other type is dropped silently, including 13, which
     * onCreate would accept.
     */
    public static void startIfValid(Context context, int itemType) {
        switch (itemType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                start(context, itemType);
                break;
            default:
                break;
        }
    }

    private Toolbar toolbar;
    /**
     * Stays 0 when the activity has no intent, so that case opens the level list.
     */
    private int itemType = 0;
    /**
     * Points at the fragment on screen so back and options handling reach it; it stays null after
     * an unmapped type.
     */
    private AchievementFragment2 fragment = null;
    private ActionBar actionBar;

    /**
     * Must run after setContentView and before setupActionBar, which hands this toolbar to
     * setSupportActionBar.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    private void initPlaceholder() {
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AchievementUtils.removeViewIfSmallScreen(this, R.id.ad_layout);
    }

    /**
     * Stays empty if onCreate finishes early on an unmapped type.
     */
    private String title = "";

    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void onAchievementEvent(AchievementFragment2.AchievementEvent event) {
        // Type 257 sets an upper-cased title wrapped in the medium font span, and 258 closes the
        // activity. Any other type is ignored.
        switch (event.type) {
            // event data holds the title's string resource id
            case 257:
                if (actionBar != null) {
                    Spanned title = AchievementUtils.spanWithTypeface(getString((Integer) event.data).toUpperCase(),
                            getString(R.string.roboto_medium));
                    setTitle(title);
                    actionBar.setTitle(title);
                }
                break;
            case 258:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back navigation runs only when there is no fragment or the fragment returns
        // false.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which falls into the default case below.
            itemType = intent.getIntExtra("key_item_type", -1);
        }

        // Types 1 to 4 share AchievementListFragment and pass the type through setType. Type 13
        // also calls totalAchievementsBadge before it shows AchievementListFragment2.
        switch (itemType) {
            case 0:
                fragment = new LevelListFragment();
                title = "成就页_LEVEL";
                break;
            case 1:
                fragment = new AchievementListFragment();
                ((AchievementListFragment) fragment).setType(itemType);
                title = "成就页_STEPS";
                break;
            case 2:
                fragment = new AchievementListFragment();
                ((AchievementListFragment) fragment).setType(itemType);
                title = "成就页_COMBO";
                break;
            case 3:
                fragment = new AchievementListFragment();
                ((AchievementListFragment) fragment).setType(itemType);
                title = "成就页_DAYS";
                break;
            case 4:
                fragment = new AchievementListFragment();
                ((AchievementListFragment) fragment).setType(itemType);
                title = "成就页_DISTANCE";
                break;
            case 13:
                unnamed.AchievementUtils.totalAchievementsBadge(this, true);
                fragment = new AchievementListFragment2();
                title = "新成就页";
                break;
            default:
                // Returns before setContentView, so an unmapped type builds no layout and no
                // fragment.
                finish();
                return;
        }

        setContentView(R.layout.activity_container);
        initToolbar();
        initPlaceholder();
        setupActionBar();

        // After recreation the fragment manager has already put the old fragment back into
        // fl_container. Adopting it and discarding the new instance avoids adding a second
        // fragment, and keeps the field pointing at the visible one.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (restored instanceof AchievementFragment2) {
            fragment = (AchievementFragment2) restored;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the fragment intercepts the item, false is returned and no home handling runs.
        // Otherwise the Up button finishes the activity and other items go to the superclass.
        if (fragment == null || !fragment.interceptOptionsItemSelected()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }

            return super.onOptionsItemSelected(item);
        }
        return false;
    }
}
