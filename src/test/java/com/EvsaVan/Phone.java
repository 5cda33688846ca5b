package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.StandIns;

/** What the tests need from the phone that Robolectric plays and from the stand-in servers. */
final class Phone {

    private Phone() {
    }

    /** A freshly installed app: stand-ins running and empty, the app's static screen state cleared. */
    static void start() {
        // A phone creates the manifest's providers when the app starts; Robolectric on first use.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.EvsaVan.tedpermissionprovider");
        StandIns.start();
        StandIns.reset();
        ActivityHome.gcmMessageDataSource = null;
        ActivityHome.adapterchat = null;
        ActivityWhatsappMessagePersonal.gcmMessageDataSource = null;
        ActivityWhatsappMessagePersonal.adapter = null;
        ActivityWhatsappMessagePersonalGroup.gcmMessageDataSource = null;
        ActivityWhatsappMessagePersonalGroup.adapter = null;
    }

    static FcmMessageDataSource db() {
        FcmMessageDataSource db = new FcmMessageDataSource(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (background work and network included). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("waited 20 s in vain", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen that {@code from} started: checked to be {@code screen}, then opened with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
