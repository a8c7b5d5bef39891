/*
 * Shows an expandable list of instruction cards behind a toolbar with a back arrow. buildItems
 * fills a list of DialogOptions: a spacer, a how-to card that starts expanded, a stop-counting
 * card added only when the permission guide check passes, eight more cards, then a closing spacer.
 * The adapter shares that list. Each card carries its InstructionType as an ordinal, passed
 * through setGravity. onItemClick reads it back to choose behaviour. A plain tap toggles one card,
 * collapses the others and scrolls a newly opened card into view. A tap with a tag on the expanded
 * stop-counting card opens the permission guide.
 */
package steptracker.stepcounter.pedometer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;

import unnamed.AchievementListAdapter;
import unnamed.DialogOptions;
import unnamed.ItemClickListener;

public class InstructionsActivity extends AdBaseActivity implements ItemClickListener {

    /**
     * Names the card types stored in each item. MAX is only the upper bound that fromValue checks
     * against.
     */
    public static enum InstructionType {
        DEFAULT,
        STOP_COUNT_CLICK,
        MAX;

        private static InstructionType[] cachedValues = null;

        /**
         * Out-of-range values fall back to DEFAULT. For example, 1 gives STOP_COUNT_CLICK, while 2
         * (MAX itself) and -1 both give DEFAULT.
         */
        public static InstructionType fromValue(int val) {
            if (cachedValues == null) {
                // values() returns a fresh array on each call, so the array is kept after the
                // first lookup.
                cachedValues = InstructionType.values();
            }
            if (val >= MAX.ordinal() || val < DEFAULT.ordinal()) {
                return DEFAULT;
            } else {
                return cachedValues[val];
            }
        }
    }

    private Toolbar toolbar;
    private ActionBar actionBar;
    RecyclerView instructionList;
    List<DialogOptions> items;
    AchievementListAdapter adapter;

    @Override
    public String getPageName() {
        return "说明页面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        bindViews();
        // Must run before setupToolbarAndList, which builds the adapter over this list.
        initItems();
        setupToolbarAndList();
    }

    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.instructionList = (RecyclerView) findViewById(R.id.instruction_list);
    }

    private void initItems() {
        this.items = new ArrayList<>();
        buildItems(items);
    }

    private void setupToolbarAndList() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(
                    AchievementUtils.spanWithTypeface(getString(R.string.instructions), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        // The adapter is given this same list. Later setChecked calls on items therefore reach it
        // after notifyItemChanged.
        this.adapter = new AchievementListAdapter(this, items);
        this.adapter.setListener(this);
        this.instructionList.setAdapter(adapter);
        this.instructionList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Gives 11 items, or 12 when the stop-counting card is added. Each card gets an icon through
     * setMinWidth, the two arrow drawables through setOffset, and its type ordinal through
     * setGravity.
     */
    private void buildItems(List<DialogOptions> items) {
        items.clear();
        DialogOptions spaceOption = new DialogOptions();
        // Style 8 entries carry no text and sit at the start and end of the list. Style 11 is used
        // for every card.
        spaceOption.setStyle(8);
        items.add(spaceOption);

        DialogOptions howToOption = new DialogOptions();
        howToOption.setStyle(11);
        howToOption.setMinWidth(R.drawable.vector_ic_intro_how_to);
        howToOption.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        // Only this card starts checked, so the list opens with just the how-to card expanded.
        howToOption.setChecked(true);
        howToOption.setDimAmount(16.0F);
        howToOption.setTitle(getString(R.string.how_to_ins_title));
        howToOption.setMessage(getText(R.string.how_to_ins_content));
        howToOption.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(howToOption);

        // When this card is left out, every later card moves up one position. Click handling
        // relies on the stored type rather than on positions.
        if (PermissionGuideManager.getInstance(this).checkGuideStatus(this, true)) {
            DialogOptions permOption = new DialogOptions();
            permOption.setStyle(11);
            permOption.setMinWidth(R.drawable.vector_ic_intro_stops_counting);
            permOption.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
            permOption.setTitle(getString(R.string.stop_counting_ins_title));
            permOption.setMessage(getText(R.string.stop_counting_ins_content));
            permOption.setGravity(InstructionType.STOP_COUNT_CLICK.ordinal());
            items.add(permOption);
        }

        DialogOptions option1 = new DialogOptions();
        option1.setStyle(11);
        option1.setMinWidth(R.drawable.vector_ic_intro_shake_steps);
        option1.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option1.setTitle(getString(R.string.shake_phone_title));
        option1.setMessage(getText(R.string.shake_phone_content));
        option1.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option1);

        DialogOptions option2 = new DialogOptions();
        option2.setStyle(11);
        option2.setMinWidth(R.drawable.vector_ic_intro_drive_steps);
        option2.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option2.setTitle(getString(R.string.in_car_steps_ins_title));
        option2.setMessage(getText(R.string.in_car_steps_ins_content));
        option2.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option2);

        DialogOptions option3 = new DialogOptions();
        option3.setStyle(11);
        option3.setMinWidth(R.drawable.vector_ic_intro_accuracy);
        option3.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option3.setTitle(getString(R.string.accuracy_ins_title));
        option3.setMessage(getText(R.string.accuracy_ins_content));
        option3.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option3);

        DialogOptions option4 = new DialogOptions();
        option4.setStyle(11);
        option4.setMinWidth(R.drawable.vector_ic_intro_placement_suggestion);
        option4.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option4.setTitle(getString(R.string.placement_ins_title));
        option4.setMessage(getText(R.string.placement_ins_content));
        option4.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option4);

        DialogOptions option5 = new DialogOptions();
        option5.setStyle(11);
        option5.setMinWidth(R.drawable.vector_ic_intro_battery_saving);
        option5.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option5.setTitle(getString(R.string.battery_saving_ins_title));
        option5.setMessage(getText(R.string.battery_saving_ins_content));
        option5.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option5);

        DialogOptions option6 = new DialogOptions();
        option6.setStyle(11);
        option6.setMinWidth(R.drawable.vector_ic_intro_privacy);
        option6.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option6.setTitle(getString(R.string.privacy_ins_title));
        option6.setMessage(getText(R.string.privacy_ins_content));
        option6.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option6);

        DialogOptions option7 = new DialogOptions();
        option7.setStyle(11);
        option7.setMinWidth(R.drawable.vector_ic_intro_calories);
        option7.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option7.setTitle(getString(R.string.calories_distance_time_ins_title));
        option7.setMessage(getText(R.string.calories_distance_time_ins_content));
        option7.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option7);

        DialogOptions option8 = new DialogOptions();
        option8.setStyle(11);
        option8.setMinWidth(R.drawable.vector_ic_intro_step_goal);
        option8.setOffset(R.drawable.vector_ic_intro_arrow_up, R.drawable.vector_ic_intro_arrow_down);
        option8.setTitle(getString(R.string.goal_ins_title));
        option8.setMessage(getText(R.string.goal_ins_content));
        option8.setGravity(InstructionType.DEFAULT.ordinal());
        items.add(option8);

        DialogOptions spaceOption2 = new DialogOptions();
        spaceOption2.setStyle(8);
        items.add(spaceOption2);
    }

    /**
     * Scrolls only when needed. It scrolls if the row has no view, meaning it is off screen, or if
     * that view is not fully shown.
     */
    public void scrollToItem(int position) {
        RecyclerView.LayoutManager layoutManager = this.instructionList.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            boolean scroll = false;
            if (view == null) {
                scroll = true;
            } else {
                // With the second argument true, the check asks for full visibility, so a card cut
                // off at an edge still triggers a scroll.
                boolean partiallyVisible = layoutManager.isViewPartiallyVisible(view, true, true);
                if (!partiallyVisible) {
                    scroll = true;
                }
            }
            if (scroll) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, final int position, Object tag) {
        // Negative positions, such as -1 from a view that no longer has a position, are ignored.
        if (position < 0) {
            return;
        }
        final DialogOptions item = this.items.get(position);
        InstructionType type = InstructionType.fromValue(item.getGravity());
        boolean checked = item.isChecked();
        switch (type) {
            case STOP_COUNT_CLICK: {
                // Uses the state from before this click. The guide opens only when the card was
                // already expanded and the click came with a tag.
                if (checked && tag != null) {
                    PermissionGuideManager.getInstance(this).showGuideIfNeeded(this, true);
                }
                break;
            }
            default:
                break;
        }

        // Only untagged clicks change expansion. A tagged click returns here, so it never
        // collapses other cards or scrolls.
        if (tag == null) {
            item.setChecked(!checked);
            adapter.notifyItemChanged(position);
        } else {
            return;
        }

        // Keeps at most one card expanded by unchecking every other checked item and refreshing
        // only those rows.
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            if (i == position) {
                continue;
            }
            DialogOptions op = this.items.get(i);
            if (op.isChecked()) {
                op.setChecked(false);
                adapter.notifyItemChanged(i);
            }
        }

        // checked holds the old state, so a scroll happens only when the card has just been
        // opened, not when it is closed.
        if (!checked) {
            // Posted so that the visibility check runs after the list has handled the change
            // notifications above.
            this.instructionList.post(new Runnable() {
                @Override
                public void run() {
                    scrollToItem(position);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar's home arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
