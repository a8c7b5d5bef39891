/*
 * Displays a web page whose address arrives in the bundle_key_url intent extra, under a toolbar
 * with a back arrow and a load-progress bar. start builds that intent. onCreate then runs
 * findViews and setupWebView, which reads the URL, sets the page name and title, and removes the
 * ad area. setupWebView then either finishes when no URL is present or configures the WebView
 * clients and loads the page. getPageName returns the page name set in onCreate, which
 * AdBaseActivity.onStart reports afterwards.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class WebViewActivity extends AdBaseActivity
{
     private Toolbar toolbar;
     private ProgressBar progressBar;
     private WebView webView;
     /**
      * Stays empty until setupWebView finds a URL. It is the name AdBaseActivity logs at page
      * start.
      */
     private String pageTitle = "";
     private String fixTitle = "";
     private String url;
     private long startTime;
     private int lastProgress;

     @Override
     public String getPageName() {
          return pageTitle;
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_web_view);
          findViews();
          setupWebView();
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          if(item.getItemId() == android.R.id.home) {
               this.finish();
               return true;
          } else {
               return super.onOptionsItemSelected(item);
          }
     }

     /**
      * The new-task flag lets this activity be started from a context that is not an activity.
      */
     public static void start(Context context, String url) {
          Intent intent = new Intent(context, WebViewActivity.class);
          intent.putExtra("bundle_key_url", url);
          intent.setFlags(268435456);
          AchievementUtils.startActivitySafe(context, intent);
     }

     private void findViews() {
          this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
          this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
          this.webView = (WebView)this.findViewById(R.id.webView);
     }

     private void setupWebView() {
          Intent intent = this.getIntent();
          if(intent != null) {
               String intentUrl = intent.getStringExtra("bundle_key_url");
               if(intentUrl != null) {
                    this.url = intentUrl;
                    this.pageTitle = "权限引导页";
                    this.fixTitle = this.getString(R.string.how_to_fix_issue);
                    // Removing the ad_layout view from its parent means AdBaseActivity.loadAds
                    // finds no ad container on resume, so no banner is created on this page.
                    View adLayout = this.findViewById(R.id.ad_layout);
                    ViewParent parent = adLayout.getParent();
                    if(parent instanceof ViewGroup) {
                         ((ViewGroup)parent).removeView(adLayout);
                    }
               }
          }

          // Without a URL from the intent there is nothing to show, so the activity closes before
          // any WebView setup.
          if(TextUtils.isEmpty(this.url)) {
               this.finish();
          } else {
               this.setSupportActionBar(this.toolbar);
               ActionBar actionBar = this.getSupportActionBar();
               if(actionBar != null) {
                    actionBar.setTitle(AchievementUtils.spanWithTypeface(this.fixTitle, this.getString(R.string.roboto_regular)));
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
               }

               this.webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                         long now = SystemClock.elapsedRealtime();
                         long startedAt = WebViewActivity.this.startTime;
                         // At full progress the bar is hidden three seconds later. The Handler is
                         // created on the UI thread, so the hide runs there.
                         if(newProgress == 100) {
                              (new Handler()).postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                        WebViewActivity.this.progressBar.setVisibility(8);
                                   }
                              }, 3000L);
                              if(newProgress != WebViewActivity.this.lastProgress) {
                                   WebViewActivity.this.lastProgress = newProgress;
                              }
                         }

                    }
               });
               this.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                         // Links load inside this same WebView instead of leaving the app.
                         // Returning true tells the WebView that the host handled the navigation.
                         view.loadUrl(url);
                         return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    }
               });
               WebSettings webSettings = this.webView.getSettings();
               // Password and form-data saving are turned off for pages shown here.
               webSettings.setSavePassword(false);
               webSettings.setSaveFormData(false);
               // Load timing and progress tracking are reset just before the load starts.
               this.startTime = SystemClock.elapsedRealtime();
               this.lastProgress = -1;
               this.webView.loadUrl(this.url);
          }
     }
}
