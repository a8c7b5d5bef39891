package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports getSubtitle as the title, as a code 1 result. This happens on creation and whenever c
 * receives false.
 */
public abstract class TitleFragment extends BaseFragment {
  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
    setResultTitle(getSubtitle(k()));
  }

  @Override
  public void c(boolean visible) {
    super.c(visible);
    if (!visible) {
      setResultTitle(getSubtitle(k()));
    }
  }

  public abstract CharSequence getSubtitle(Context context);

  public void onAdRefresh() {
  }

  public boolean shouldShowAd() {
    return false;
  }
}
