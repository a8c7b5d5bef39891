/*
 * Saves an anchor position in the fragment's arguments and, once the view exists, moves the
 * ConstraintLayout guideline whose id comes from getAnchorType. setAnchorPos has to run before
 * onViewCreated for the value to take effect.
 */
package unnamed;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;

public abstract class AnchorFragment extends BaseFragment {
  abstract int getAnchorType();

  public void setAnchorPos(float pos) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle(1);
      setArguments(args);
    }
    args.putFloat("anchor_pos", pos);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    if (args == null) {
      return;
    }
    // A missing key yields -1, so an unset, zero or negative position leaves the layout untouched.
    float pos = args.getFloat("anchor_pos", -1.0f);
    if (pos <= 0) {
      return;
    }
    // Only a ConstraintLayout root is adjusted; any other root ignores the argument.
    if (view instanceof ConstraintLayout) {
      ConstraintLayout layout = (ConstraintLayout) view;
      android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
      constraintSet.clone(layout);
      // values above 1 are absolute positions, others are fractions
      if (pos > 1.0f) {
        // For example, 120.7 becomes a guideline 120 pixels from the start, while 0.3 becomes 30
        // percent.
        constraintSet.setGuidelineBegin(getAnchorType(), (int) pos);
      } else {
        constraintSet.setGuidelinePercent(getAnchorType(), pos);
      }
      constraintSet.applyTo(layout);
    }
  }
}
