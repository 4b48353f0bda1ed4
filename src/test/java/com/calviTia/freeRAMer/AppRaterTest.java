/*
 * Robolectric tests of the rating prompt that MainActivity raises on launch, whose counters live
 * in the "apprater" shared preferences. Each test launches the activity several times in a row, so
 * preference values carry over from one launch to the next within a test. The prompt is read
 * through ShadowDialog's latest dialog and driven by clicking its buttons, and any page a button
 * opens is taken from the activity's next started intent.
 */
package com.calviTia.freeRAMer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /**
     * Clicks the button with the given id, checks that the click closes the dialog, and returns
     * the activity the click started, or null when it started none.
     */
    private static Intent click(MainActivity activity, Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void secondLaunchPromptsAndRateOpensStorePage() {
        // The first launch raises no prompt; it appears from the second launch on.
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate FreeRAMer", shadowOf(dialog).getTitle().toString());

        Intent store = click(activity, dialog, R.id.rate_button_2);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calviTia.freeRAMer", store.getDataString());
        // One rating click leaves the stored count at 1.
        assertEquals(1, prefs().getLong("rate_count", -1));
    }

    @Test
    public void laterAndMoreAppsStoreNothingAndPromptReturns() {
        launch();
        MainActivity activity = launch();
        // The rate_button choice closes the prompt without starting any activity.
        assertNull(click(activity, ShadowDialog.getLatestDialog(), R.id.rate_button));

        activity = launch();
        Intent page = click(activity, ShadowDialog.getLatestDialog(), R.id.more_free_apps);
        assertTrue(page.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // The -1 default proves that rate_count was written as 0, and dontshowagain stays false,
        // so the prompt is not turned off.
        assertEquals(0, prefs().getLong("rate_count", -1));
        assertFalse(prefs().getBoolean("dontshowagain", false));

        // The next launch must raise a fresh dialog object, not leave the old one on screen.
        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPastTheLimitTurnsPromptOffForGood() {
        // Seeded so that the next launch makes launch_count 2 and raises the prompt, and a rating
        // click makes rate_count 7, which does not yet turn the prompt off.
        prefs().edit().putLong("launch_count", 1).putLong("rate_count", 6).commit();
        click(launch(), ShadowDialog.getLatestDialog(), R.id.rate_button_2);
        assertFalse(prefs().getBoolean("dontshowagain", false));

        // A second rating click makes rate_count 8, and this sets dontshowagain.
        click(launch(), ShadowDialog.getLatestDialog(), R.id.rate_button_2);
        assertEquals(8, prefs().getLong("rate_count", -1));
        assertTrue(prefs().getBoolean("dontshowagain", false));

        Dialog last = ShadowDialog.getLatestDialog();
        // Once dontshowagain is set, neither this launch nor the direct app_launched call raises a
        // dialog or counts up: launch_count stays at 3, the value it held after the two launches
        // above.
        assertFalse(AppRater.app_launched(launch()));
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(3, prefs().getLong("launch_count", -1));
    }
}
