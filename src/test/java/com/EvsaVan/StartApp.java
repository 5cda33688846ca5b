package com.EvsaVan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does: the launcher ActivitySplashScreen under Robolectric, which plays
 * the phone. Answers the first-run lock dialog, waits out the splash, follows to ActivityHome and
 * prints what each screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A phone creates the manifest's providers at start; Robolectric does it on first use.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.EvsaVan.tedpermissionprovider");
        // The splash keeps wall-clock time, so this run takes real seconds.
        Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        System.out.println("== ActivitySplashScreen");
        print(splash.getWindow().getDecorView(), "  ");
        Dialog lock = ShadowDialog.getLatestDialog();
        System.out.println("== first-run dialog");
        print(lock.getWindow().getDecorView(), "  ");
        System.out.println("-> user taps \"Do it later\"");
        lock.findViewById(R.id.txtdoitlater).performClick();

        Intent next = null;
        // Polls for up to 100 x 100 ms = 10 s, running main-looper work each round, until the
        // splash has started its next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If the splash opened nothing within 10 s, next is still null and this line throws.
        System.out.println("-> splash over, opens " + next.getComponent().getShortClassName());
        // Home is built from the intent the splash sent, as the system would start it.
        Activity home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        System.out.println("== ActivityHome");
        print(home.getWindow().getDecorView(), "  ");
    }

    /** Prints the visible texts and lists of a screen, one view a line. */
    static void print(View v, String indent) {
        // An invisible view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are not printed, which also leaves out blank inputs.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v instanceof ListView) {
            System.out.println(indent + "list with " + ((ListView) v).getCount() + " rows");
        }
        // A list's rows are not walked; only its row count is printed.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
