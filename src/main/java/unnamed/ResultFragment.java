/*
 * Base fragment that binds its host as an OnResultListener and keeps one ResultData for subclasses
 * to fill and hand to it. canGoBack reports false unless a subclass overrides it.
 */
package unnamed;

import android.content.Context;

/**
 * The host context must implement OnResultListener, or attaching throws. The listener is cleared
 * again in onDetach().
 */
public abstract class ResultFragment extends android.support.v4.app.Fragment {
  protected OnResultListener listener;
  protected ResultData result = new ResultData();

  public boolean canGoBack() {
    return false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnResultListener) {
      listener = (OnResultListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  /**
   * Nothing in this class sets these fields or calls onResult; subclasses do both.
   */
  public static class ResultData {
    public int resultCode;
    public Object resultData;
  }

  public interface OnResultListener {
    void onResult(ResultData data);
  }
}
