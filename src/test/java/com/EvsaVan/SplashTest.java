/*
 * Tests ActivitySplashScreen. It covers the version label, the one-time lock question whose answer
 * is stored as "true" or "false" under "fingerlockpref", the timed wait that ends by opening
 * ActivityHome, the device credential check once the lock is on, and back pressed during the wait.
 * The stored preference is what keeps the question from returning on later launches.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, its first-run lock question and the device credential. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    private static String lockPref() {
        // Returns null while the lock question has never been answered.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("fingerlockpref", null);
    }

    private static Activity splash() {
        return Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
    }

    /** The splash wait ends (after its 3 s, or early on a touch) by opening ActivityHome. */
    private static void opensHome(Activity splash) {
        // Waits until the splash finishes, then checks that ActivityHome was the activity it
        // started.
        Phone.waitFor(() -> splash.isFinishing());
        Phone.follow(splash, ActivityHome.class);
    }

    @Test
    public void firstRunAsksOnceThenWaitsOutTheSplash() {
        Activity splash = splash();
        assertEquals("Application Version : 1.0", ((TextView) splash.findViewById(R.id.textversion)).getText().toString());
        Dialog ask = ShadowDialog.getLatestDialog();
        // "Do it later" stores "false" and leaves the lock off.
        ask.findViewById(R.id.txtdoitlater).performClick();
        assertEquals("false", lockPref());
        long started = System.currentTimeMillis();
        opensHome(splash);
        // The 2500 ms bound stays below the 3 s wait, leaving room for timer slack.
        assertTrue(System.currentTimeMillis() - started >= 2500);

        // Dialogs are reset so that any dialog shown by the second launch would be detected.
        ShadowDialog.reset();
        opensHome(splash());
        assertNull("asked only once", ShadowDialog.getLatestDialog());
    }

    @Test
    public void enablingTheLockAsksForTheCredentialFromThenOn() {
        Activity first = splash();
        // Enabling stores "true", so later launches check the device credential.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnenable).performClick();
        assertEquals("true", lockPref());
        opensHome(first);

        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Both flags make the keyguard report a secured device, so the splash starts the
        // credential screen for a result.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        Activity locked = splash();
        Intent ask = shadowOf(locked).getNextStartedActivityForResult().intent;
        // The credential check is answered with a cancelled result first.
        shadowOf(locked).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Phone.waitFor(() -> true);
        assertTrue("a cancelled check stays on the splash", !locked.isFinishing());

        // An OK result clears the check, and a touch ends the wait early.
        shadowOf(locked).receiveResult(ask, Activity.RESULT_OK, null);
        locked.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        opensHome(locked);
    }

    @Test
    public void backDuringTheWaitOpensNothing() throws Exception {
        // The preference is stored as "false" beforehand, so no lock question is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("fingerlockpref", "false").commit();
        Activity splash = splash();
        splash.onBackPressed();
        // The sleep runs past the 3 s wait, so any pending start would already have happened.
        Thread.sleep(3500); // the splash wait is 3 s
        Phone.waitFor(() -> true);
        // Back during the wait must leave no activity started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
