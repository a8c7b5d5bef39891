package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports its layout id through setResultInt as a code 1 result. This happens on creation and
 * whenever c receives false.
 */
public abstract class StepFragment extends BaseFragment {
  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
    setResultInt(getLayoutId());
  }

  @Override
  public void c(boolean visible) {
    super.c(visible);
    if (!visible) {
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
