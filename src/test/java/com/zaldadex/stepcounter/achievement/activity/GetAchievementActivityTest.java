/*
 * Runs GetAchievementActivity under Robolectric in two ways. Launched through openAchievement
 * after a stored total, it must show the level once with confetti and finish when launched again.
 * Opened directly with list extras, a share to an installed app must write a screenshot and send
 * it through the app's FileProvider. Stored totals and provider set-up come from the
 * AchievementListFragment2Test and ShareUtilsTest helpers.
 */
package com.zaldadex.stepcounter.achievement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import steptracker.stepcounter.pedometer.utils.FileUtils;
import unnamed.AchievementListFragment2Test;
import unnamed.ShareUtilsTest;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class GetAchievementActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @After
    public void forgetFileProvider() throws Exception {
        // The provider set-up is cleared after each test, so the next test starts with no
        // registered provider.
        ShareUtilsTest.clearFileProviderCache();
    }

    @Test
    public void newLevelOpensTheCelebrationOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stored total of 60000 is what the description check below expects to read as Level 3.
        AchievementListFragment2Test.storeTotal(app, 60000);

        // openAchievement only starts an intent, so the test takes that intent from the
        // application shadow and builds the activity from it.
        GetAchievementActivity.openAchievement(app, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(GetAchievementActivity.class.getName(), opened.getComponent().getClassName());

        GetAchievementActivity activity = Robolectric.buildActivity(GetAchievementActivity.class, opened).setup().get();
        assertFalse(activity.isFinishing());
        String desc = ((TextView) activity.findViewById(R.id.tv_achievement_desc)).getText().toString();
        assertTrue(desc, desc.contains("Level 3"));
        // Opened from the app (from 0): the confetti view is added.
        assertNotNull(activity.findViewById(R.id.main_ribbon_id));

        // The level has been shown, so the same launch closes at once.
        assertTrue(Robolectric.buildActivity(GetAchievementActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void shareWritesAScreenshotAndSendsItToTheInstalledApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AchievementListFragment2Test.storeTotal(app, 60000);
        // Write permission, the FileProvider and an installed com.twitter.android package are all
        // in place before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareUtilsTest.attachFileProvider();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);

        Intent intent = new Intent(app, GetAchievementActivity.class)
                .putExtra("type", 0).putExtra("value", 2).putExtra("from", 1);
        GetAchievementActivity activity = Robolectric.buildActivity(GetAchievementActivity.class, intent).setup().visible().get();
        // From a list (from 1): no confetti.
        assertEquals(null, activity.findViewById(R.id.main_ribbon_id));

        activity.findViewById(R.id.iv_twitter).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult sent = null;
        // The send intent may start after the click returns, so the loop idles the main looper and
        // polls up to 100 times, 50 ms apart, about five seconds in all.
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadow.getNextStartedActivityForResult();
            if (sent == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.twitter.android", sent.intent.getPackage());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri under the app's FileProvider authority, and the
        // screenshot in the images directory must be non-empty.
        assertEquals("com.jiu.bjjbstep.fileprovider", stream.getAuthority());
        File shot = new File(FileUtils.getImagesDirectory(activity), "screen_shot.jpg");
        assertTrue(shot.length() > 0);
    }
}
