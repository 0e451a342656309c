/*
 * Help screen showing detail text and action rows configured from the launching intent's extras.
 * onCreate inflates the layout, places a banner through TopOnAdsHelper, wires the click targets in
 * initViews, then reads the title, detail and two link extras with fallbacks and shows or hides
 * rows to match. The support row opens an email chooser, the permissions row opens the app's
 * system settings, and the close control acts like Back, each through Globals helpers.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Every clickable row and the close control use this class as their listener; initViews registers
 * them.
 */
public class HelpActivity extends Activity implements View.OnClickListener, ActivityDynamics {

    public static final String TAG = "HelpActivity";

    /**
     * Kept so click handlers can pass this activity to Globals helpers that take an Activity.
     */
    private Activity activity;
    Resources res;

    ImageView vClose;
    String helpTitle;
    String helpDetail;
    String helpTroubleshootingLink;
    String helpTutorialsPlaylistLink;
    TextView tHelpDetail;
    View vHelpTroubleshooting;
    View vHelpSupport;
    View vHelpTutorials;
    View vHelpPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        activity = this;
        res = getResources();

        TopOnAdsHelper.ShowBANNERAD(this, findViewById(R.id.banner_ad),
                TopOnAdsHelper.bannerId, TopOnAdsHelper.scenario_banner_HelpActivity);

        // initViews must run before the extras are read, because the visibility updates below use
        // the view fields it sets.
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle arguments = intent.getExtras();
            // With no extras, no row visibility is changed and the layout's own defaults stay in
            // effect.
            if (arguments != null) {
                // The fallbacks apply both when a key is absent and when it maps to null. The link
                // fallbacks have zero length, so their rows are hidden through isValidValue.
                helpTitle = arguments.getString("HELP_TITLE",res.getString(R.string.app_name));
                helpDetail = arguments.getString("HELP_DETAIL",res.getString(R.string.app_help_info));
                helpTroubleshootingLink = arguments.getString("HELP_TROUBLESHOOTING_LINK","");
                helpTutorialsPlaylistLink = arguments.getString("HELP_TUTORIALS_PLAYLIST_LINK","");

                // Html.fromHtml renders markup in the detail string, so the extra may carry simple
                // HTML tags.
                tHelpDetail.setText(Html.fromHtml(helpDetail));
                tHelpDetail.setVisibility(Globals.isValidValue(helpDetail) ? View.VISIBLE : View.GONE);
                vHelpTroubleshooting.setVisibility(Globals.isValidValue(helpTroubleshootingLink) ? View.VISIBLE : View.GONE);
                vHelpPermissions.setVisibility(Globals.isValidValue(helpTroubleshootingLink) || true ? View.VISIBLE : View.GONE);
                vHelpTutorials.setVisibility(Globals.isValidValue(helpTutorialsPlaylistLink) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    private void initViews() {
        tHelpDetail = findViewById(R.id.tHelpDetail);

        vHelpTroubleshooting = findViewById(R.id.vHelpTroubleshooting);
        vHelpTroubleshooting.setOnClickListener(this);
        vHelpSupport = findViewById(R.id.vHelpSupport);
        vHelpSupport.setOnClickListener(this);
        vHelpTutorials = findViewById(R.id.vHelpTutorials);
        vHelpTutorials.setOnClickListener(this);
        vHelpPermissions = findViewById(R.id.vHelpPermissions);
        vHelpPermissions.setOnClickListener(this);

        vClose = findViewById(R.id.vClose);
        vClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vHelpTroubleshooting:
                break;
            case R.id.vHelpSupport:
                Globals.startEmailActivity(activity, new String[]{"support@mail.example"}, "Battery Sound Notification", "");
                break;
            case R.id.vHelpTutorials:
                break;
            case R.id.vHelpPermissions:
                Globals.openAppInfo(activity,getPackageName());
                break;
            case R.id.vClose:
                // The default Back handling finishes this activity and returns to whatever
                // launched it.
                onBackPressed();
                break;
        }
    }

    @Override
    public void releaseResources() {

    }
}
