/*
 * Adds an animated ad image to the toolbar menu of a step fragment and hides it once ads are
 * removed. onCreateOptionsMenu inflates the item, wires the click and starts the animation, and
 * onPrepareOptionsMenu sets visibility from the ads-removed check. onDestroyView drops the
 * listener and animation, with adImage carrying the view between these callbacks.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.ViewHelper;

public abstract class AdMenuFragment extends StepFragment {
  ImageView adImage = null;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // adImage stays null when the menu was never created or the item had no action view.
    if (adImage != null) {
      adImage.setOnClickListener(null);
      ViewHelper.clearViewAnimation(adImage);
      adImage = null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_ad, menu);
    MenuItem menuItem = menu.findItem(R.id.menu_funny_ad);
    if (menuItem != null) {
      View actionView = menuItem.getActionView();
      if (actionView != null) {
        adImage = (ImageView) actionView.findViewById(R.id.iv_funny);
        adImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // A tap reports the image id as a code 2 result; with no listener attached, the result
            // is discarded instead of kept.
            setResultError(R.id.iv_funny);
          }
        });
        ViewHelper.startPingPongAnimation(adImage);
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    Context context = getContext();
    // Without an attached context the ads-removed check cannot run, so visibility is left as it
    // was.
    if (context == null) {
      return;
    }
    MenuItem menuItem = menu.findItem(R.id.menu_funny_ad);
    if (menuItem != null) {
      if (AchievementUtils.isAdsRemoved(context)) {
        menuItem.setVisible(false);
        if (adImage != null) {
          // The item is hidden and only its animation is stopped; the view and click listener stay
          // until onDestroyView.
          ViewHelper.clearViewAnimation(adImage);
        }
      } else {
        menuItem.setVisible(true);
      }
    }
  }
}
