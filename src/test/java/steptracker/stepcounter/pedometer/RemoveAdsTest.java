/*
 * Checks that the remove-ads product in BillingClient's test purchase list decides whether
 * MainActivity shows its banner and whether later screens build ads. Each test starts MainActivity
 * first, because that is what brings the stored removed-ads flag in line with the purchases.
 */
package steptracker.stepcounter.pedometer;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
// tall enough for MainActivity to keep its bottom ad space
@Config(qualifiers = "w360dp-h640dp")
public class RemoveAdsTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;

    @Before
    public void setUp() {
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears the test purchases so a bought product does not carry into later tests.
     */
    @After
    public void tearDown() {
        BillingClient.setTestPurchases();
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs a second of posted main-thread work, so the startup work, including the purchase
        // check, is done before anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void boughtRemoveAdsHidesTheBannerAndLaterScreensRequestNone() {
        BillingClient.setTestPurchases("com.jiu.bjjbstep.removeads");
        MainActivity main = startMain();

        assertTrue(AchievementUtils.isAdsRemoved(main));
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());

        StepLengthActivity screen = Robolectric.buildActivity(StepLengthActivity.class).setup().get();
        assertNull(screen.bannerAd);
        assertNull(screen.nativeAd);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildCount());
    }

    /**
     * The flag is set by hand without any purchase. After MainActivity starts, the flag must read
     * false again, and the next screen must request a banner or a native ad.
     */
    @Test
    public void unpaidUserKeepsAdsAndALapsedPurchaseBringsThemBack() {
        AchievementUtils.setAdsRemoved(RuntimeEnvironment.getApplication(), true);
        startMain();

        assertFalse(AchievementUtils.isAdsRemoved(RuntimeEnvironment.getApplication()));
        StepLengthActivity screen = Robolectric.buildActivity(StepLengthActivity.class).setup().get();
        assertTrue(screen.bannerAd != null || screen.nativeAd != null);
    }
}
