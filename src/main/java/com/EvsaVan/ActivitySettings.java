/*
 * Routing screen for the stored number: as soon as it is created it loads the saved numbers and
 * opens the edit screen for the first one, or the add screen if none are saved, then finishes
 * itself. The back icon and back button return to ActivityHome, and onDestroy closes the data
 * source opened in onCreate.
 */
package com.EvsaVan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends Activity {

    private FcmMessageDataSource gcmMessageDataSource;
    private List<WhatsappNumbers> notificationListmsg = new ArrayList<WhatsappNumbers>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageView linlay_back = findViewById(R.id.linlay_back);
        // Lifts every StrictMode thread check, so the database read below is not flagged on the
        // main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (gcmMessageDataSource == null) {
            gcmMessageDataSource = new FcmMessageDataSource(this);
            gcmMessageDataSource.open();
        }

        try {
            notificationListmsg.clear();
            notificationListmsg = gcmMessageDataSource.getnumbers();
            // Only the first stored number is passed on for editing; any further entries are
            // ignored.
            if (notificationListmsg.size() > 0) {
                WhatsappNumbers wn = notificationListmsg.get(0);
                finish();
                Intent redi = new Intent(ActivitySettings.this, ActivityEditNumber.class);
                redi.putExtra("editmob", "" + wn.getWmobno());
                startActivity(redi);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                finish();
                Intent redi = new Intent(ActivitySettings.this, ActivityAddNumber.class);
                startActivity(redi);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered even though both branches above have already called finish, so it only
        // matters if loading threw before routing.
        linlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intenetact = new Intent(ActivitySettings.this, ActivityHome.class);
                startActivity(intenetact);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intenetact = new Intent(ActivitySettings.this, ActivityHome.class);
        startActivity(intenetact);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the data source opened in onCreate, which every path through onCreate opens
        // first.
        gcmMessageDataSource.close();
    }
}
