/*
 * Opens the web view screen with and without the bundle_key_url extra. With the extra, the screen
 * loads that address and its layout has no ad slot; without it, the screen finishes during setup.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guidePageLoadsWithoutAnAdSlot() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("bundle_key_url", "file:///android_asset/guidance.html"))
                .setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/guidance.html", shadowOf(webView).getLastLoadedUrl());
        // The lookup returns null because the layout has no ad_layout view at all, not merely a
        // hidden one.
        assertNull(activity.findViewById(R.id.ad_layout));
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
