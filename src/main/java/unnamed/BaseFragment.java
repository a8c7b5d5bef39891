/*
 * Base for fragments that report results to their host activity and read typed values from their
 * arguments bundle. The host must implement OnFragmentResultListener, which onAttach binds and
 * onDetach clears. Each result passes through one shared FragmentResult. Immediate results are
 * kept while no listener is attached and flushed in onViewCreated, while others are delivered only
 * if a listener is present. The put helpers create the bundle on first use.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import steptracker.stepcounter.pedometer.utils.LanguageUtils;

public abstract class BaseFragment extends android.support.v4.app.Fragment {
  protected OnFragmentResultListener listener;
  /**
   * There is a single slot: a newer result overwrites a pending one, and resultCode 0 means
   * nothing is pending.
   */
  protected FragmentResult result = new FragmentResult();
  /**
   * Mirrors the last value passed to setHasOptionsMenu.
   */
  private boolean userVisible = false;

  public void setResultTitle(CharSequence title) {
    setResultAndNotify(1, title, true);
  }

  /**
   * Example: setResultTitle("Steps") with no listener stores code 1 and "Steps". A later
   * setResultCancelled, still with no listener, skips the store, but notifyListener(false) then
   * clears the slot, so the title is lost.
   */
  private void setResultAndNotify(int resultCode, Object resultData, boolean immediate) {
    if (listener != null || immediate) {
      result.resultCode = resultCode;
      result.resultData = resultData;
    }
    notifyListener(immediate);
  }

  private boolean notifyListener(boolean immediate) {
    // Returns true only on delivery, and delivery resets the slot to code 0, so each result
    // reaches the listener at most once.
    if (listener != null && result.resultCode != 0) {
      listener.onResult(result);
      result.resultCode = 0;
      result.resultData = null;
      return true;
    } else {
      // An undelivered non-immediate call wipes the slot, including any immediate result still
      // waiting there.
      if (!immediate) {
        result.resultCode = 0;
        result.resultData = null;
      }
      return false;
    }
  }

  protected int[] getIntArrayArg(String name) {
    Bundle args = getArguments();
    if (args != null) {
      return args.getIntArray(name);
    }
    return null;
  }

  public String getStringArg(String name) {
    Bundle args = getArguments();
    if (args == null) {
      return null;
    }
    return args.getString(name);
  }

  public void putStringArg(String name, String value) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle(1);
      setArguments(args);
    }
    args.putString(name, value);
  }

  public int getIntArg(String name, int defaultValue) {
    Bundle args = getArguments();
    if (args != null) {
      return args.getInt(name, defaultValue);
    }
    return defaultValue;
  }

  protected float getFloatArg(String name, float defaultValue) {
    Bundle args = getArguments();
    if (args != null) {
      return args.getFloat(name, defaultValue);
    }
    return defaultValue;
  }

  public void putIntArg(String name, int value) {
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle(1);
      setArguments(args);
    }
    args.putInt(name, value);
  }

  protected void setResultError(int code) {
    setResultAndNotify(2, code, false);
  }

  public void setResultInt(int source) {
    setResultAndNotify(1, source, true);
  }

  protected void setResultRetry(int source) {
    setResultAndNotify(4, source, false);
  }

  protected void setResultCancelled() {
    setResultAndNotify(5, null, false);
  }

  protected void setResult(int resultCode, Object resultData) {
    setResultAndNotify(resultCode, resultData, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Language is applied before the listener check, so it happens even when attaching then
    // throws.
    LanguageUtils.applyLanguage(context);
    if (context instanceof OnFragmentResultListener) {
      listener = (OnFragmentResultListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Flushes a result still pending in the slot, such as one set before onAttach bound the
    // listener.
    notifyListener(false);
  }

  public boolean isUserVisible() {
    return userVisible;
  }

  @Override
  public void setHasOptionsMenu(boolean hasMenu) {
    super.setHasOptionsMenu(hasMenu);
    userVisible = hasMenu;
  }

  public boolean hasCustomToolbar() {
    return false;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up button finishes the host activity and counts as handled even when no activity is
    // attached.
    if (item.getItemId() == android.R.id.home) {
      Activity activity = getActivity();
      if (activity != null) {
        activity.finish();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public abstract String getTitle();

  public abstract int getLayoutId();

  public static class FragmentResult {
    public int resultCode;
    public Object resultData;
  }

  public interface OnFragmentResultListener {
    void onResult(FragmentResult result);
  }
}
