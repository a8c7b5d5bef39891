/*
 * Plays a YouTube video in a WebView by loading a bundled HTML page, with the video id, start
 * time, activity name and package passed as query parameters. openInYoutube hands the video to the
 * YouTube app or website instead. initWebView creates the WebView in a container, registers a
 * JavaScript bridge, loads the page and reports the outcome through onLoaded or onFailed; after
 * setVideoUrl, loadVideoPage reloads the page. The bridge exposes logging and a synthetic tap to
 * the page, while pauseVideo2 and release drive the page's pause, stop and clear scripts. A page
 * load error sets hasError, after which canUseWebView returns false.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jiu.bjjbstep.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FirebaseEventLogger;

public class WebVideoPlayer {
    private Activity activity;
    private String videoUrl;
    private WebView webView;
    private String activityName;
    private String packageName;
    /**
     * Set to true only by onReceivedError, and after that initWebView fails at once for this
     * instance.
     */
    private boolean hasError = false;
    /**
     * Set by initWebView and cleared by release; loadVideoPage does nothing while it is null.
     */
    private PlayerCallback callback;
    /**
     * Registered with the WebView under activityName, and also used from Java to run the page's
     * pause and clear scripts.
     */
    private JsBridge jsBridge;

    public WebVideoPlayer(Activity activity, String videoUrl) {
        this.activity = activity;
        // getLocalClassName is relative to the package, e.g. 'ui.MainActivity' gives
        // 'MainActivity'. That name becomes both the JavaScript object name and the activityname
        // parameter.
        this.activityName = getSimpleClassName(activity.getLocalClassName());
        this.packageName = activity.getPackageName();
        this.videoUrl = videoUrl;
        this.hasError = false;
    }

    private String extractVideoId(String url) {
        if (url == null || url.trim().length() <= 0) {
            return null;
        }
        String pattern = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Sends a down event and then an up event at the same point, 90 ms apart in event time,
     * directly to onTouchEvent. Coordinates of zero or less, as from a view that has not been laid
     * out, are ignored. Both events are recycled after dispatch.
     */
    private static void simulateTouch(View v, float x, float y) {
        if (null == v) {
            return;
        }

        if (x <= 0) {return;}
        if (y <= 0) {return;}

        long now = SystemClock.uptimeMillis();
        MotionEvent evDown = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x,
                y, 0);

        v.onTouchEvent(evDown);

        MotionEvent evUp = MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, x,
                y, 0);

        v.onTouchEvent(evUp);

        evDown.recycle();
        evUp.recycle();
    }

    /**
     * Returns the text after the last dot, or the whole string if it has none.
     */
    private String getSimpleClassName(String localClassName) {
        if (TextUtils.isEmpty(localClassName)) { return ""; }

        String[] split = localClassName.split("\\.");
        if (null == split || split.length == 0) {return "";}

        return split[split.length - 1];
    }

    /**
     * Example: id 'abcdefghijk' with '&t=90' in the URL yields
     * '...webvideo.html?videoid=abcdefghijk&activityname=...&devicetype=1&gotime=90&pkg=...'.
     */
    private String buildVideoUrl(String pauseVideo) {
        return pauseVideo + "?videoid=" + extractVideoId(videoUrl)
                + "&activityname=" + activityName
                + "&devicetype=1&gotime=" + parseStartTime(videoUrl) + "&pkg=" + packageName;
    }

    /**
     * Checks the markers '&t=', '#t=' and '&#t=' in that order, uses the last occurrence of the
     * first one found, and reads everything after it as seconds. Example: '1m30s' gives 90, '45s'
     * gives 45 and '45' gives 45. Any other trailing text, a parse failure or a null URL yields 0.
     */
    private int parseStartTime(String videoUrl) {

        try {
            final String[] tAccents = {"&t=", "#t=", "&#t="};
            for (String accent : tAccents) {
                int lastIndex = videoUrl.lastIndexOf(accent);

                if (lastIndex != -1) {

                    // 计算起始时间
                    int totalTime = 0;
                    final String TIME_PATTERN_0 = "m";
                    final String TIME_PATTERN_1 = "s";
                    String time = videoUrl.substring(lastIndex + accent.length());

                    if (time.contains(TIME_PATTERN_0) && time.contains(TIME_PATTERN_1)) {
                        String timeMin = time.substring(0,
                            time.indexOf(TIME_PATTERN_0));
                        String timeSec = time.substring(time.indexOf(TIME_PATTERN_0) + TIME_PATTERN_0.length(),
                            time.indexOf(TIME_PATTERN_1));

                        int min = Integer.parseInt(timeMin);
                        int sec = Integer.parseInt(timeSec);
                        totalTime = min * 60 + sec;

                    } else if (time.indexOf(TIME_PATTERN_1) == time.length() - 1) {
                        time = time.substring(0,
                            time.indexOf(TIME_PATTERN_1));
                        totalTime = Integer.parseInt(time);
                    }  else if(TextUtils.isDigitsOnly(time)) {
                        totalTime = Integer.parseInt(time);
                    }
                    return totalTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Rebuilds the parameters from the current videoUrl and reloads the page. It needs initWebView
     * to have set callback and webView first, and a load failure is reported through onFailed.
     */
    public void loadVideoPage() {
        if (null == callback || null == activity || null == webView) { return; }
        try {
            String htmlFlie = "file:////android_asset" + File.separator + "pauseVideo" + File.separator + "webvideo.html";
            String pauseVideoUrl = buildVideoUrl(htmlFlie);
            webView.loadUrl(pauseVideoUrl);

        } catch (Throwable t) {
            callback.onFailed();
        }
    }

    /**
     * Replaces the container's children with a new full-size WebView, enables JavaScript,
     * registers the bridge, starts loading and then installs the client. onLoaded fires once setup
     * succeeds, before the page has finished loading, so a page error can still arrive later
     * through onFailed.
     */
    public void initWebView(ViewGroup container, PlayerCallback callback) {
        if (null == callback || null == activity || null == container) { return; }

        this.callback = callback;
        if (!canUseWebView()) {
            this.callback.onFailed();
            return;
        }
        // Used by onPageFinished to log the load time in whole seconds.
        final long startTime = System.currentTimeMillis();
        FirebaseEventLogger.logSelectContent(activity, "action_web_video", "web_init");

        try {
            webView = new WebView(activity);
            webView.setBackgroundColor(activity.getResources().getColor(R.color.video_background));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            container.removeAllViews();
            container.addView(webView, layoutParams);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            jsBridge = new JsBridge();
            // The page's JavaScript reaches the bridge through a global object named after the
            // activity's simple class name.
            webView.addJavascriptInterface(jsBridge, activityName);
            settings.setDefaultTextEncodingName("utf-8");

            String htmlFlie = "file:////android_asset" + File.separator + "pauseVideo" + File.separator + "webvideo.html";
            String pauseVideoUrl = buildVideoUrl(htmlFlie);
            webView.loadUrl(pauseVideoUrl);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from navigating to any other URL.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    FirebaseEventLogger.logSelectContent(activity,
                        "action_web_video",
                        "pageFinished:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Below API 23 only the error's toString is logged; from API 23 on, the error
                    // code and description are logged, since those getters need API 23.
                    FirebaseEventLogger.logSelectContent(activity,
                        "action_web_video",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? "error:" + Build.VERSION.SDK_INT + "::" + error.toString() : "error:" + Build.VERSION.SDK_INT + "::" + error.getErrorCode() + "::" + error.getDescription().toString());
                    hasError = true;
                    WebVideoPlayer.this.callback.onFailed();
                }
            });
            this.callback.onLoaded();
        } catch (Throwable t) {
            t.printStackTrace();
            this.callback.onFailed();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Requires API 21 or higher and no earlier page load error on this instance.
     */
    public boolean canUseWebView() {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        return !hasError;
    }

    /**
     * Tries the YouTube app through the vnd.youtube scheme first, then the web watch page. If
     * neither can be handled, the failure is only printed.
     */
    public void openInYoutube() {
        if (activity == null) {
            return;
        }
        String videoId = extractVideoId(videoUrl);

        Intent appIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + videoId));

        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        try {
            activity.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                activity.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the page's pauseVideo function; this does nothing before initWebView or after release.
     */
    public void pauseVideo2() {
        if (null != jsBridge && null != webView) {
            jsBridge.pauseVideo3(webView);
        }
    }

    /**
     * Clears the callback first so that no later result is delivered. It then runs the page's stop
     * and clear scripts, detaches the clients, disables JavaScript, clears the cache and destroys
     * the WebView. A second call finds webView null and only clears the callback.
     */
    public void release() {
        callback = null;
        if (webView != null) {
            if (jsBridge != null) {
                jsBridge.clearVideo2(webView);
                jsBridge = null;
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Inner class so that its methods can read the outer activity and webView. Only the two
     * annotated methods are callable from the page; the others are used from Java.
     */
    private class JsBridge {
        private void stopVideo2(WebView mWebView) {
            if (null != mWebView) {
                String executeUrl = "javascript:stopVideo()";
                mWebView.loadUrl(executeUrl);
            }
        }

        public void pauseVideo3(WebView mWebView) {
            if (null != mWebView) {
                String executeUrl = "javascript:pauseVideo()";
                mWebView.loadUrl(executeUrl);
            }
        }

        /**
         * JavascriptInterface calls arrive on a WebView background thread, so posting to the
         * WebView moves the tap onto the UI thread.
         */
        @JavascriptInterface
        public void analogPlayVideo() {
            if (null == webView) {
                return;
            }

            // 延迟后模拟点击 WebView 中心以开始播放
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-reads the outer field because release may have cleared it during the
                        // 800 ms delay.
                        if (null != webView) {
                            int viewWidth = webView.getWidth();
                            int viewHeight = webView.getHeight();
                            // Taps the integer centre, e.g. a 1080 x 608 view is tapped at (540,
                            // 304).
                            simulateTouch(webView, viewWidth / 2, viewHeight / 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 800);
        }

        /**
         * Stops the video and then clears it, through two separate javascript: URL loads.
         */
        public void clearVideo2(WebView mWebView) {
            if (null != mWebView) {
                stopVideo2(mWebView);
                String executeUrl = "javascript:clearVideo()";
                mWebView.loadUrl(executeUrl);
            }
        }

        // label统计上报
        @JavascriptInterface
        public void gareport(String category, String action, String label, String extraStr) {

            // The category argument is not logged; action, label and extraStr are logged under
            // t_category, t_action and t_label respectively.
            if (null == activity) {
                return;
            }
            String[] keys = {"t_category", "t_action", "t_label"};
            String[] values = {action, label, extraStr};
            FirebaseEventLogger.logEvent2(activity, "action_webvideo", keys, values);
        }
    }

    /**
     * Receives the results of initWebView and loadVideoPage. onLoaded follows a successful setup;
     * onFailed covers an unusable WebView, a setup or reload exception, and a page load error.
     */
    public interface PlayerCallback {
        void onLoaded();

        void onFailed();
    }

}
