/*
 * Shows a settings menu with three exits: the number button opens ActivitySettings, the template
 * button opens ActivityTemplateList, and both the back image and the system Back key return to
 * ActivityHome. Each exit finishes this activity before starting the next one and plays the same
 * slide transition, so this menu does not stay on the back stack behind the screen it opened.
 */
package com.EvsaVan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ActivitySettingsMain extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsmain);

        ImageView imgback = findViewById(R.id.linlay_back);
        Button btn_settings = findViewById(R.id.btn_addeditnumber);
        Button btn_template = findViewById(R.id.btn_template);

        // Lifts all StrictMode checks for this activity's UI thread, so disk or network work done
        // on it is not reported or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        btn_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing first and then starting the target keeps a single screen on the stack;
                // overridePendingTransition must come after startActivity to apply to that launch.
                finish();
                Intent intent = new Intent(ActivitySettingsMain.this, ActivitySettings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        });
        btn_template.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ActivitySettingsMain.this, ActivityTemplateList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        });


        imgback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(ActivitySettingsMain.this, ActivityHome.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(ActivitySettingsMain.this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

}
