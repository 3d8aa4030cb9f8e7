/*
 * Has no layout of its own: it registers with the application, starts the login screen and
 * finishes at once, so going back from login never returns here.
 */
package com.zalritra.consignee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalritra.consignee.setup.OPLoginActivity;

public class OPSplashActivity extends AppCompatActivity {
    private static final String TAG = "OPSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OPMainApplication.getInstance().addActivity(this);

        Intent intent = new Intent(this, OPLoginActivity.class);
        startActivity(intent);
        finish();
    }
}
