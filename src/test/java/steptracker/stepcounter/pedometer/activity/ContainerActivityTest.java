/*
 * Robolectric tests drive the container activities through the paywall flow and through a
 * rotation. Each test builds an activity from an intent whose key_type selects the page, clicks
 * views, drains the main looper with idle(), and then checks views, started intents and stored
 * preferences. useSecondPaywallConfig must run before an activity is built, because the screens
 * read the flag it writes and it resets the AbConfig flags. The billing stub stays unpaid until
 * BillingClient.setTestPurchases names a SKU, so a confirm click subscribes only after that call.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import steptracker.stepcounter.pedometer.iap.purchase.SkuCatalog;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import unnamed.AbConfig;
import unnamed.ExerciseState;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * Runs every task queued on the main looper, so posted view updates, billing callbacks and due
     * timers have run before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes "1" or "0" under key_iap_second_new with commit, which is synchronous, so the value
     * is stored before AbConfig.resetAbFlags drops the flags it had read; without the reset an
     * earlier value could still decide which paywall appears.
     */
    static void useSecondPaywallConfig(Context context, boolean on) {
        MyFileProvider.deviceContext(context).getSharedPreferences("ad_settings", Context.MODE_PRIVATE)
                .edit().putString("key_iap_second_new", on ? "1" : "0").commit();
        AbConfig.resetAbFlags(context);
    }

    @Test
    public void closingTheFirstPaywallStartsTheOneHourCountdownOffer() {
        Context context = RuntimeEnvironment.getApplication();
        useSecondPaywallConfig(context, true);
        long before = System.currentTimeMillis();

        ActivityController<TitleLessContainerActivity> first = Robolectric.buildActivity(TitleLessContainerActivity.class,
                new Intent(context, TitleLessContainerActivity.class).putExtra("key_type", 5)).setup();
        // Destroying the first paywall records key_trial2_check_date and starts the follow-up
        // offer, so the stamp must fall between before and the current time.
        first.pause().stop().destroy();
        long stamp = AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", null, 0L);
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());

        Intent offer = shadowOf(first.get()).getNextStartedActivity();
        // The offer opens as a DialogContainerActivity with key_type 7, the same type the second
        // test uses for its paywall.
        assertEquals(DialogContainerActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(7, offer.getIntExtra("key_type", -1));
        DialogContainerActivity dialog = Robolectric.buildActivity(DialogContainerActivity.class, offer).setup().get();
        idle();
        // Right after the stamp, less than one hour remains, so the countdown reads 00 hours and
        // 59 minutes, for example with 59 min 59 s left.
        assertEquals("00", ((TextView) dialog.findViewById(R.id.tv_data_hour)).getText().toString());
        assertEquals("59", ((TextView) dialog.findViewById(R.id.tv_data_min)).getText().toString());

        // an hour later the window is over: the same offer shows the plain paywall without countdown
        AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", stamp - ContainerActivity.trialDuration, 0L);
        // Storing the stamp moved back by trialDuration puts the whole window in the past, so
        // isTrialActive reports false.
        assertFalse(ContainerActivity.isTrialActive(context));
        // Reusing the offer's extras with the window closed gives the plain paywall layout: there
        // is no hour field, but the lifetime plan row exists.
        TitleLessContainerActivity later = Robolectric.buildActivity(TitleLessContainerActivity.class,
                new Intent(context, TitleLessContainerActivity.class).putExtras(offer)).setup().get();
        assertNull(later.findViewById(R.id.tv_data_hour));
        assertNotNull(later.findViewById(R.id.l_pay_lifetime));
    }

    @Test
    public void paywallStaysUnpaidUntilATestSetsThePurchase() {
        Context context = RuntimeEnvironment.getApplication();
        useSecondPaywallConfig(context, false);
        Intent intent = new Intent(context, TitleLessContainerActivity.class).putExtra("key_type", 7).putExtra("key_extra", 0);

        TitleLessContainerActivity paywall = Robolectric.buildActivity(TitleLessContainerActivity.class, intent).setup().get();
        idle();
        // Without a test purchase, the confirm click neither subscribes nor closes the paywall.
        paywall.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertFalse(ExerciseState.getInstance(context).isSubscribed());
        assertFalse(paywall.isFinishing());

        // From here on the billing stub reports SKUS[3] as bought, so the same click subscribes,
        // finishes the paywall and starts the key_type 6 page.
        BillingClient.setTestPurchases(SkuCatalog.SKUS[3]);
        paywall.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(ExerciseState.getInstance(context).isSubscribed());
        assertTrue(paywall.isFinishing());
        Intent done = shadowOf(paywall).getNextStartedActivity();
        assertEquals(6, done.getIntExtra("key_type", -1));
    }

    @Test
    public void lifetimePlanOfTheFirstPaywallCanBeBought() {
        Context context = RuntimeEnvironment.getApplication();
        useSecondPaywallConfig(context, false);
        TitleLessContainerActivity paywall = Robolectric.buildActivity(TitleLessContainerActivity.class,
                new Intent(context, TitleLessContainerActivity.class).putExtra("key_type", 5)).setup().get();
        idle();

        BillingClient.setTestPurchases(SkuCatalog.SKUS[2]);
        // The lifetime row is selected before confirm, with the stub set to SKUS[2]; the purchase
        // must still subscribe and open the key_type 6 page.
        paywall.findViewById(R.id.l_pay_lifetime).performClick();
        paywall.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(ExerciseState.getInstance(context).isSubscribed());
        assertEquals(6, shadowOf(paywall).getNextStartedActivity().getIntExtra("key_type", -1));
    }

    @Test
    public void aRotatedScreenShowsItsPageOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(context, ContainerActivity.class).putExtra("key_type", 3)).setup();
        // recreate rebuilds the activity as a rotation does; the restored fragment must not be
        // joined by a second copy, so exactly one fragment remains.
        controller.recreate();
        idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
