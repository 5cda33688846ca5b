package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import in.melverio.imagepicker.ImageSelectActivity;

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
        // Reset after start, so each test begins with no recorded messages, uploads or templates.
        StandIns.reset();
        // These static fields could otherwise carry a data source or adapter from an earlier test
        // into the next screen.
        ActivityHome.gcmMessageDataSource = null;
        ActivityHome.adapterchat = null;
        ActivityWhatsappMessagePersonal.gcmMessageDataSource = null;
        ActivityWhatsappMessagePersonal.adapter = null;
        ActivityWhatsappMessagePersonalGroup.gcmMessageDataSource = null;
        ActivityWhatsappMessagePersonalGroup.adapter = null;
    }

    /** The phone's contacts as name and number pairs; a picked contact is content://com.android.contacts/data/<index>. */
    static void contacts(String... nameNumberPairs) {
        // Even indexes hold names and odd ones numbers; a contact's index is i / 2.
        Contacts.rows = nameNumberPairs;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Answers the phone's contacts (ContactsContract.CommonDataKinds.Phone) from {@link #contacts}. */
    public static class Contacts extends ContentProvider {
        static String[] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection answers the name and the number.
            String[] columns = projection != null ? projection : new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER};
            MatrixCursor cursor = new MatrixCursor(columns);
            String picked = uri.getLastPathSegment();
            // one row for a picked contact's uri, all rows otherwise
            for (int i = 0; i < rows.length; i += 2) {
                // A numeric last segment picks that one contact; any other segment lists every
                // contact.
                if (picked.matches("\\d+") && Integer.parseInt(picked) != i / 2) continue;
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Any column other than name and number gets the contact's index, as for _ID.
                    row[c] = columns[c].equals(CommonDataKinds.Phone.NUMBER) ? rows[i + 1] : columns[c].equals(CommonDataKinds.Phone.DISPLAY_NAME) ? rows[i] : i / 2;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static FcmMessageDataSource db() {
        // Each call opens a new connection to the same app database.
        FcmMessageDataSource db = new FcmMessageDataSource(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** The shop's number saved (phone id PHID1, business BIZ1, access token TOKEN1) and media access granted. */
    static FcmMessageDataSource shop(String mobile) {
        // Media permissions are granted so that picking an image goes straight to the picker.
        grant(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        FcmMessageDataSource db = db();
        db.savenumbers(mobile, "PHID1", "imei", "fcm", "Shop", "TOKEN1", "BIZ1");
        return db;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (background work and network included). */
    static void waitFor(BooleanSupplier condition) {
        // Give up after 20 s. The condition is checked after each idle, so one that already holds
        // returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("waited 20 s in vain", System.currentTimeMillis() < end);
            try {
                // The short sleep lets background threads finish before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A message time as the app stores it. */
    static String stamp(long millis) {
        // This gives, for example, "01-Jan-2025 10:00:00 AM": a 12-hour clock in the default
        // locale.
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa").format(new Date(millis));
    }

    /** Row i of a list as it is drawn. */
    static View row(ListView list, int i) {
        // Child i is position i only while the list is scrolled to the top, as it is in these
        // tests.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** A long press as a finger makes it: down, hold, up; answers the dialog it opened. */
    static Dialog longPress(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper's clock past the long-press timeout fires the long-press callback
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The same down time t makes the up event part of the same gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The next screen that {@code from} started: checked to be {@code screen}, then opened with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The user picks {@code image} in the image picker that {@code caller} just opened; the picker's answer goes back to caller. */
    static void pickImage(Activity caller, File image) {
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectActivity.class.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageSelectActivity.class, open).setup().get();
        // The picker starts its own activity for a result. That activity answers with the file's
        // uri, and the picker's result is then passed on to caller.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(caller).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** POSTs body with a bearer token as an outside client would (through the stand-ins); answers the response text. */
    static String post(String url, String token, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        // A status of 400 or more reads the error stream, so a refused request answers its error
        // body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
