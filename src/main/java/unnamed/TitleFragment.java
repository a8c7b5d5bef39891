package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Reports getSubtitle as the title, as a code 1 result. This happens on creation and whenever the
 * fragment is shown again.
 */
public abstract class TitleFragment extends BaseFragment {
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setResultTitle(getSubtitle(getContext()));
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      setResultTitle(getSubtitle(getContext()));
    }
  }

  public abstract CharSequence getSubtitle(Context context);

  public void onAdRefresh() {
  }

  public boolean shouldShowAd() {
    return false;
  }
}
