package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports its layout id through setResultInt as a code 1 result. This happens on creation and
 * whenever the fragment is shown again.
 */
public abstract class StepFragment extends BaseFragment {
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setResultInt(getLayoutId());
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      setResultInt(getLayoutId());
    }
  }

  public abstract int getLayoutRes();

  public void onAdRefresh() {
  }

  public int getDefaultCount(Context context) {
    return 0;
  }
}
