/*
 * Places a bottom banner ad into the layout view with id ad_layout and ties the banner's lifetime
 * to the activity lifecycle. onResume calls loadAds, which reads AbConfig's banner type and builds
 * either an AutoBannerHandler or an AdGroup-backed AdContainer, creating each only while its field
 * is still null. onPause and onResume pause and resume the banner, and onStart and onStop pause
 * and resume native loading. onDestroy releases all three ad objects and nulls their fields.
 * Subclasses supply getPageName for page-start analytics and may override shouldNotifyDestroyed to
 * suppress the local destroyed broadcast.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.AdPlacementConfig;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;

import unnamed.AbConfig;
import unnamed.AdConfigs;
import unnamed.AdContainer;
import unnamed.AdError2;
import unnamed.AdGroup;
import unnamed.AdListener;
import unnamed.AutoBannerHandler;
import unnamed.DebugFlags;

public abstract class AdBaseActivity extends AppCompatActivity
{
     /**
      * Looked up again on every loadAds call. It stays null when ads are removed or the layout has
      * no ad_layout view, and then the pause-time animation step does nothing.
      */
     protected LinearLayout adContainer;
     protected AdContainer bannerAd;
     protected AutoBannerHandler nativeAd;
     protected AdGroup bannerAdLoader;
     /**
      * Subclasses can clear this before onResume so that loadAds does nothing.
      */
     protected boolean adsEnabled = true;
     /**
      * Set true just before super.onPause and false just before super.onResume, so other code can
      * tell whether the activity is paused.
      */
     public boolean paused = false;

     /**
      * Hook for subclasses: returning false stops onDestroy from sending the activity-destroyed
      * local broadcast.
      */
     protected boolean shouldNotifyDestroyed() {
          return true;
     }

     public abstract String getPageName();

     @Override
     protected void onDestroy() {
          super.onDestroy();
          // Each ad object is destroyed and its field nulled, so a second teardown or a late null
          // check finds nothing left to release.
          if(this.bannerAd != null) {
               this.bannerAd.destroy(this);
               this.bannerAd = null;
          }

          if(this.bannerAdLoader != null) {
               this.bannerAdLoader.destroy(null);
               this.bannerAdLoader = null;
          }

          if(this.nativeAd != null) {
               this.nativeAd.destroy(this);
               this.nativeAd = null;
          }

          if(this.shouldNotifyDestroyed()) {
               LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED"));
          }

          // Pairs with the updateForegroundCounts(true, true) call made at the start of onCreate.
          Analytics.updateForegroundCounts(true, false);
     }

     @Override
     protected void onPause() {
          if(this.bannerAd != null) {
               this.bannerAd.pause();
          }

          if(this.adContainer != null && !AchievementUtils.isAdsRemoved(this)) {
               this.adContainer.scheduleLayoutAnimation();
          }

          this.paused = true;
          super.onPause();
     }

     @Override
     protected void onResume() {
          // loadAds runs on every resume. Because of its null checks, only the first resume that
          // finds a container creates the ad objects; later resumes just resume them.
          this.loadAds();
          if(this.bannerAd != null) {
               this.bannerAd.resume();
          }

          this.paused = false;
          super.onResume();
     }

     @Override
     protected void onStart() {
          super.onStart();
          if(this.nativeAd != null) {
               this.nativeAd.resumeLoading();
          }

          // getPageName is read here, so a subclass must have its page name ready by the end of
          // its onCreate.
          Analytics.logPageStart(this, this.getPageName());
     }

     @Override
     protected void onStop() {
          super.onStop();
          if(this.nativeAd != null) {
               this.nativeAd.pauseLoading();
          }

     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          Analytics.updateForegroundCounts(true, true);
          super.onCreate(savedInstanceState);
          LanguageUtils.applyLanguage(this);
     }

     public void loadAds() {
          if(this.adsEnabled) {
               if(!AchievementUtils.isAdsRemoved(this)) {
                    this.adContainer = (LinearLayout)this.findViewById(R.id.ad_layout);
                    if(this.adContainer != null) {
                         // Banner type 4 selects the AutoBannerHandler. Every other type goes
                         // through the AdGroup and AdContainer branch below.
                         if(AbConfig.getNewBannerType(this) == 4) {
                              if(this.nativeAd == null) {
                                   this.nativeAd = new AutoBannerHandler(this, this.adContainer);
                              }
                         } else {
                              int adType = AbConfig.getNewBannerType(this);
                              if(this.bannerAd == null) {
                                   // The guard checks bannerAd, not bannerAdLoader. Both are
                                   // assigned together in this branch, so a new AdGroup is built
                                   // only when no AdContainer exists yet.
                                   this.bannerAdLoader = new AdGroup(new AdListener() {
                                        @Override
                                        public void onAdLoaded(Context context, View adView) {
                                             // The callback reads the field's current value, which
                                             // a later loadAds call may have reassigned. It skips
                                             // adding the view when that value is null.
                                             if(AdBaseActivity.this.adContainer != null) {
                                                  AdBaseActivity.this.adContainer.addView(adView);
                                                  // Attached as the container's layout animation,
                                                  // which plays again whenever scheduleLayoutAnimation
                                                  // is called, as onPause does.
                                                  LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.banner_bottom_in));
                                                  AdBaseActivity.this.adContainer.setLayoutAnimation(controller);
                                             }

                                        }

                                        @Override
                                        public void onAdFailed(Context context, AdError2 adError) {

                                        }

                                        @Override
                                        public void onAdClosed(Context context) {

                                        }
                                   });
                                   boolean isChildEnabled = AchievementUtils.isAdsChildEnabled(this);
                                   // The slot filter string is passed only while debug flags are
                                   // on; otherwise getBannerAds receives null.
                                   String abSpec = DebugFlags.enabled?AdPlacementConfig.getEnabledSlots("底部小卡"):null;
                                   int adIconSize = this.getResources().getInteger(R.integer.ad_native_banner_icon_size);
                                   this.bannerAdLoader.addAll(AdConfigs.getBannerAds(this, R.layout.ad_native_banner, R.layout.ad_fb_native_banner, abSpec, isChildEnabled, adType, adIconSize));
                                   this.bannerAd = new AdContainer(this, this.bannerAdLoader);
                              }
                         }

                    }
               }
          }
     }
}
