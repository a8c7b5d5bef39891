/*
 * Shows four plan goal cards in a list and reports the tapped goal as a result. onCreateView
 * inflates the layout and binds views. setupViews then fills the inherited items list through
 * buildGoals, wraps it in a PlanAdapter with this fragment as click listener, and plays a
 * bottom-in layout animation. onItemClick maps the tapped card's mode back to a SettingItem, logs
 * an analytics event naming the host screen, marks the card selected, and passes that
 * SettingItem's ordinal to setResultRetry.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class PlanGoalsFragment extends SelectableListFragment
        implements ItemClickListener {

    RecyclerView recyclerView;

    TextView titleView;

    /**
     * Clears first so that building again does not append a second set of cards. List order fixes
     * the positions that onItemClick indexes. Each CardInfo reuses generic setters: mode holds the
     * SettingItem constant that onItemClick reads back with fromIndex, position a drawable id,
     * limit the title string id and capacity the description string id.
     */
    private void buildGoals(ArrayList<CardInfo> goals) {
        Context context = getActivity();
        goals.clear();

        CardInfo loseWeight = new CardInfo();
        loseWeight.setDepth(0);
        loseWeight.setMode(SettingItem.PLAN_GOAL_WEIGHT);
        loseWeight.setPosition(R.drawable.vector_plan_goal_loseweight);
        loseWeight.setLimit(R.string.lose_weight_1);
        loseWeight.setCapacity(R.string.plan_desc_1);
        goals.add(loseWeight);

        CardInfo getFit = new CardInfo();
        getFit.setDepth(0);
        getFit.setMode(SettingItem.PLAN_GOAL_FIT);
        getFit.setPosition(R.drawable.vector_plan_goal_fit);
        getFit.setLimit(R.string.plan_title_2);
        getFit.setCapacity(R.string.plan_desc_2);
        goals.add(getFit);

        CardInfo relax = new CardInfo();
        relax.setDepth(0);
        relax.setMode(SettingItem.PLAN_GOAL_RELAX);
        relax.setPosition(R.drawable.vector_plan_goal_relax);
        relax.setLimit(R.string.plan_title_3);
        relax.setCapacity(R.string.plan_desc_3);
        goals.add(relax);

        CardInfo sleep = new CardInfo();
        sleep.setDepth(0);
        sleep.setMode(SettingItem.PLAN_GOAL_SLEEP);
        sleep.setPosition(R.drawable.vector_plan_goal_sleep);
        sleep.setLimit(R.string.plan_title_4);
        sleep.setCapacity(R.string.plan_desc_4);
        goals.add(sleep);
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
    }

    private void setupViews(Context context) {
        WorkoutUtils.applyBoldFont(titleView,true);

        // items and adapter are inherited fields. items must be filled before the adapter is built
        // around it.
        buildGoals(items);
        adapter = new PlanAdapter(items);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(
                new ItemSpacingDecoration(context, 0.0F, 10.0F, 0.0F, 10.0F));
        // The controller runs the bottom-in animation on each child as the list first lays out.
        LayoutAnimationController controller =
                new LayoutAnimationController(
                        AnimationUtils.loadAnimation
                                (context, R.anim.plan_step_bottom_in));
        recyclerView.setLayoutAnimation(controller);
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View root = inflater.inflate(R.layout.frag_plan_goals, container, false);
        bindViews(root);
        setupViews(activity);
        return root;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int pos, Object data) {
        // A negative position would throw in items.get, so it is dropped here.
        if (pos < 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        // The activity is needed for the analytics call and to tell which screen hosts this
        // fragment.
        if (activity == null) {
            return;
        }

        final CardInfo item = items.get(pos);
        final SettingItem settingItem = SettingItem.fromIndex(item.getMode());

        if (settingItem != SettingItem.VERSION) {
            // The screen label is one string when the host is MainActivity and another for any
            // other host activity.
            Analytics.logEventSample1WithValue(activity,
                    "点击",
                    activity instanceof MainActivity ? "首次Plan页面" : "选择Plan页面",
                    settingItem.name(),
                    null);
        }

        selectItem(item);
        // Only the four goal cards produce a result. setResultRetry receives the SettingItem
        // ordinal, not the list position.
        switch (settingItem) {
            case PLAN_GOAL_WEIGHT:
            case PLAN_GOAL_FIT:
            case PLAN_GOAL_RELAX:
            case PLAN_GOAL_SLEEP:
                setResultRetry(settingItem.ordinal());
                break;
            default:
                break;
        }
    }

    @Override
    int getDefaultIndex() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.string.frag_plan;
    }

    @Override
    public int getDefaultCount(Context context) {
        // Until the flag keyed by "_button_plan_frag" is recorded as clicked, the count is forced
        // to 1. After that the superclass value applies.
        if (!AchievementUtils.isButtonClicked(context, "_button_plan_frag")) {
            return 1;
        }
        return super.getDefaultCount(context);
    }

    @Override
    public String getTitle() {
        return "选择目标页面";
    }

}
