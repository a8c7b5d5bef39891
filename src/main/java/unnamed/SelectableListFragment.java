/*
 * Keeps a list of cards of which exactly one is enabled, and at view creation selects the card
 * chosen by the "bundle_key_value" argument. Subclasses must fill items before onViewCreated runs;
 * otherwise the selection is skipped.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public abstract class SelectableListFragment extends StepFragment {
  protected ArrayList<CardInfo> items = new ArrayList<>();
  protected PlanAdapter adapter;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      int value = args.getInt("bundle_key_value", 0);
      // The position is 1-based: 3 selects items.get(2), while 0, a negative value or anything
      // past the list size selects nothing.
      int position = WorkoutUtils.getWorkoutPlanLevelValue(value, getDefaultIndex(), true);
      if (position <= 0 || position > items.size()) {
        return;
      } else {
        CardInfo item = items.get(position - 1);
        selectItem(item);
      }
    }
  }

  abstract int getDefaultIndex();

  /**
   * Every card is disabled and then only the given one enabled; the list is redrawn only when an
   * adapter is set.
   */
  protected void selectItem(CardInfo item) {
    for (CardInfo info : items) {
      info.setEnabled(false);
    }
    item.setEnabled(true);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
