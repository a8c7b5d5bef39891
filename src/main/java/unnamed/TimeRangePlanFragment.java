/*
 * Shows a question title over a list of duration choices. onCreateView fills the inherited items
 * list through buildChoices and wraps it in a PlanAdapter. A tap marks the row as selected and
 * hands its SettingItem to setResultRetry. buildChoices and getQuestionRes supply the rows and the
 * heading, so onCreateView itself holds no choice data.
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
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

/**
 * Wizard page 1: how many minutes a walk may take. The picked row goes to the host as result 4
 * with its SettingItem ordinal; the stored choice is field 1 of the plan value.
 */
public class TimeRangePlanFragment extends SelectableListFragment implements ItemClickListener {

    RecyclerView recyclerView;
    TextView titleView;

    /** Fills the shared items list with one row per choice, in the order of the stored values 1..3. */
    void buildChoices(ArrayList<CardInfo> choices, SettingItem[] modes, int[] captions) {
        // Clearing first keeps a recreated view from adding duplicate rows to the shared list.
        // captions must be at least as long as modes, because both are indexed by i.
        choices.clear();
        for (int i = 0; i < modes.length; i++) {
            CardInfo info = new CardInfo();
            info.setDepth(1);
            info.setMode(modes[i]);
            info.setCaption(getString(captions[i]));
            choices.add(info);
        }
    }

    void buildChoices(ArrayList<CardInfo> choices) {
        // Modes and captions pair up by position: PLAN_STEP_TIME_1 with plan_time_1, and so on.
        buildChoices(choices, new SettingItem[]{SettingItem.PLAN_STEP_TIME_1, SettingItem.PLAN_STEP_TIME_2, SettingItem.PLAN_STEP_TIME_3},
                new int[]{R.string.plan_time_1, R.string.plan_time_2, R.string.plan_time_3});
    }

    int getQuestionRes() {
        return R.string.plan_time_question;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_plan_steps, container, false);
        titleView = root.findViewById(R.id.tv_title);
        recyclerView = root.findViewById(R.id.rv_list);
        titleView.setText(getQuestionRes());
        WorkoutUtils.applyBoldFont(titleView, true);
        // Rows are built before the adapter is created, so PlanAdapter starts with every choice in
        // place.
        buildChoices(items);
        adapter = new PlanAdapter(items);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(context, 0.0F, 10.0F, 0.0F, 10.0F));
        return root;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int pos, Object data) {
        FragmentActivity activity = getActivity();
        // A negative pos or a detached fragment ends the click with no selection and no result.
        if (pos < 0 || activity == null) {
            return;
        }
        CardInfo item = items.get(pos);
        // The tapped row is marked first, and its mode, not its position, is the value sent on.
        selectItem(item);
        setResultRetry(item.getMode());
    }

    @Override
    int getDefaultIndex() {
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.string.frag_plan;
    }

    @Override
    public String getTitle() {
        return "选择时长页面";
    }
}
