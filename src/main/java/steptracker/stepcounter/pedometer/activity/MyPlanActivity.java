/*
 * Lists the workouts WorkoutUtils reports for today in a vertical RecyclerView through
 * PlanStatusAdapter, along with the current plan goal value. onCreate finds the views, loads the
 * data, then builds the toolbar and list. Loading has to come first because the adapter is built
 * from plans and planId. The toolbar's back arrow and the hardware back key both just finish the
 * screen.
 */
package steptracker.stepcounter.pedometer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.PlanStatusAdapter;
import unnamed.WorkoutRecord;

public class MyPlanActivity extends AdBaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * Filled once in loadData and handed to the adapter when it is created. Nothing in this class
     * reloads it afterwards.
     */
    private List<WorkoutRecord> plans;
    private int planId;


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }


    private void loadData() {
        plans = WorkoutUtils.getTodayWorkouts(this);
        planId = WorkoutUtils.getPlanGoalValue(this);
    }

    private void setupViews() {
        setupToolbar();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        PlanStatusAdapter adapter = new PlanStatusAdapter(this, planId, plans);
        recyclerView.setAdapter(adapter);
    }



    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is upper-cased first, then spanWithTypeface applies the font named by the
            // roboto_medium string.
            SpannableString title = AchievementUtils.spanWithTypeface(
                    getString(R.string.my_plan).toUpperCase(),
                    getString(R.string.roboto_medium)
            );


            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Set an icon in the ActionBar
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public String getPageName() {
        return "MyPlan界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);

        initViews();

        loadData();

        setupViews();
    }

    /**
     * Returns true without inflating anything, so the bar shows no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The share item is consumed and does nothing.
        if (id == R.id.menu_share) {
            return true;
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key is consumed here and finishes the screen, the same as the home arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
