/*
 * A permission screen whose single button alternates between two actions. The first tap opens the
 * system overlay-permission settings for this package. The next tap opens MainActivity and closes
 * this screen. actionSystemAlertWindowSettings holds which action comes next. It starts true and
 * is not saved, so a recreated activity starts over at the settings step.
 */
package com.quatator.batterysoundapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SystemAlertWindowPermissionActivity extends AppCompatActivity {

    private boolean actionSystemAlertWindowSettings = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.vWelcomeAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "onClick: " );
                if (actionSystemAlertWindowSettings) {
                    Log.e("TAG", "onClick: " );
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package: URI opens the settings page for this app rather than the full
                    // list.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // After returning from settings, the same button moves on to MainActivity,
                    // whether or not the permission was granted.
                    actionSystemAlertWindowSettings = false;

                } else {
                    actionSystemAlertWindowSettings = true;
                    Globals.startGenericActivity(SystemAlertWindowPermissionActivity.this, null, Intent.FLAG_ACTIVITY_NEW_TASK, MainActivity.class);
                    finish();
                }
            }
        });
    }
}
