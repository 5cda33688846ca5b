/*
 * Shows the app version, starts Firebase, then uses the stored "fingerlockpref" preference to
 * decide how the user gets past the splash screen. There are three routes: straight to a timed
 * wait, through the device's screen-lock confirmation, or through a dialog that stores the user's
 * choice. Every route ends in splashMethod, whose worker thread waits up to _splashTime
 * milliseconds and then replaces this screen with ActivityHome. The _active flag is shared between
 * the two threads: the UI thread clears it on a touch, and the waiting thread stops once it reads
 * false.
 */
package com.EvsaVan;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

public class ActivitySplashScreen extends Activity {


    private TextView textversion;
    private Context cont;


    /**
     * Cleared by onTouchEvent to end the wait early. It is volatile so the splash thread, which
     * reads it every 100 ms, sees the change.
     */
    protected volatile boolean _active = true;
    /**
     * Total wait in milliseconds. With 100 ms ticks this is 30 sleeps, about three seconds when
     * the screen is not touched.
     */
    protected int _splashTime = 3000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        cont = this;
        textversion = findViewById(R.id.textversion);
        // Lifts StrictMode's checks on this thread, so disk or network work run here is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String vrname = "";
        try {
            PackageManager manager = cont.getPackageManager();
            PackageInfo info = manager.getPackageInfo(cont.getPackageName(), 0);
            vrname = info.versionName;

            textversion.setText("Application Version : " + vrname);
        } catch (Exception e) {

            // If the package lookup throws, the label is left blank instead of showing the prefix
            // with no version.
            textversion.setText("");
        }
        try {
            FirebaseApp.initializeApp(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // "true" asks for device credentials and "false" goes straight to the wait. Any other
        // value, including the default "no" used before a choice is stored, shows the choice
        // dialog.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lockpref = preferences.getString("fingerlockpref", "no");
        if (lockpref.equalsIgnoreCase("true")) {
            System.out.println("=======android.os.Build.VERSION.SDK_INT==" + android.os.Build.VERSION.SDK_INT);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The credential screen is only requested when a secure lock (PIN, pattern or
            // password) is set. Otherwise the stored "true" has no effect and the wait starts
            // directly.
            if (km.isKeyguardSecure()) {
                Intent i = km.createConfirmDeviceCredentialIntent("Authentication required", "password");
                // Request code 241 must match the check in onActivityResult, which starts the wait
                // once the user is confirmed.
                startActivityForResult(i, 241);
            } else {
                System.out.println("========not secured=======");
                try {
                    splashMethod();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (lockpref.equalsIgnoreCase("false")) {
                try {
                    splashMethod();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    showFingerprintDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Bottom-anchored, full-width dialog that lets the user turn the lock on or postpone it.
     * Either button saves the answer and then starts the wait.
     */
    private void showFingerprintDialog() {
        try {
            final Dialog dialogfloating = new Dialog(this);
            dialogfloating.getWindow();
            dialogfloating.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogfloating.setContentView(R.layout.screenlockdialog);
            try {
                dialogfloating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
            }
            // The dialog cannot be dismissed with back or an outside tap, so the user must press
            // one of its two controls.
            dialogfloating.setCancelable(false);
            dialogfloating.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialogfloating.getWindow().getAttributes().gravity = Gravity.BOTTOM;
            dialogfloating.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;

            Button btnenable = dialogfloating.findViewById(R.id.btnenable);
            TextView txtdoitlater = dialogfloating.findViewById(R.id.txtdoitlater);

            btnenable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialogfloating.dismiss();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivitySplashScreen.this);
                    SharedPreferences.Editor edtror = settings.edit();
                    // Storing "true" means later launches take the device-credential route in
                    // onCreate instead of showing this dialog.
                    edtror.putString("fingerlockpref", "true");
                    edtror.apply();
                    try {
                        splashMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            txtdoitlater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogfloating.dismiss();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivitySplashScreen.this);
                    SharedPreferences.Editor edtror = settings.edit();
                    // Storing "false" means later launches skip both the dialog and the lock
                    // check.
                    edtror.putString("fingerlockpref", "false");
                    edtror.apply();
                    try {
                        splashMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            dialogfloating.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful confirmation starts the wait and shows the toast. A cancelled or
        // failed check leaves this screen open without navigating.
        if (requestCode == 241) {
            if (resultCode == RESULT_OK) {
                try {
                    splashMethod();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(this, "Success: Verified user's identity", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Waits on a worker thread, then finishes this screen and opens ActivityHome; the finally
     * block navigates even if the sleep is interrupted, unless back has finished the screen.
     */
    private void splashMethod() {
        // thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // waited only grows while _active is true, so a touch ends the loop at the
                    // next check instead of running out the full 3000 ms.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the loop ended normally, early, or through an exception. It
                    // skips navigation when back has already finished the screen.
                    if (!isFinishing()) {
                        finish();
                        Intent i = new Intent(ActivitySplashScreen.this, ActivityHome.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                }
            }
        };
        splashTread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press-down ends the wait. Returning true consumes every touch event on this
            // screen.
            _active = false;
        }
        return true;
    }

    @Override

    public void onBackPressed() {
        // Finishing first makes the splash thread's isFinishing check skip ActivityHome, and the
        // task is then sent to the background.
        finish();
        moveTaskToBack(true);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }
}
