/*
 * Lists the stored templates from TemplateDAO, lets the user switch the main battery service on or
 * off, and shows whether the battery service or the task repeater service is running. onCreate
 * registers a receiver for two service broadcasts and binds the views. If the overlay-permission
 * screen cannot be opened, or permission is already granted, it then applies the saved service
 * status through Processor and loads the templates into the adapter. The list, adapter and list
 * views are static so that the static refreshList can reach them, which means initViews must run
 * first. The running indicator shows a non-cancelable bottom sheet with a pause button while the
 * battery service runs.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatator.batterysoundapp.dao.TemplateDAO;
import com.quatator.batterysoundapp.service.BatteryHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DateFormat;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {
    public static final String TAG = "MainActivity";
    public static final String EXTRA_TEMPLATE = "template";
    /**
     * Key for the current template count, passed to ApptempleteACtivity when a template is added;
     * 0 is sent when the list is null.
     */
    public static final String EXTRA_LIST_SIZE = "extra_list_size";
    /**
     * Long extra read by onNewIntent; any value other than -1 makes the list reload.
     */
    public static final String EXTRA_NEW_TEMPLATE = "extra_key_new_template";
    /**
     * Opened in onCreate and closed in releaseResources, so it is usable only between those two
     * calls.
     */
    public static TemplateDAO mTemplateDao;
    /**
     * Replaced as a whole by createList and by the refresh listener; the receiver and both delete
     * dialogs change it in place.
     */
    public static List<Template> mListTemplates;
    public static ListTemplatesAdapter mAdapter;
    public static ListView lTemplates;
    private View lSleepModeSettings;
    private LinearLayout lStatus;
    private TextView tSleepInterval;
    public Activity activity;
    public static TextView tEmptyListTemplates;
    private ImageView vStatus;
    private ImageView vRunning;
    private LinearLayout lRunning;
    /**
     * Mirrors the "service_status" preference, and decides whether tapping vStatus asks for
     * confirmation (disable) or acts at once (enable).
     */
    private boolean status;
    /**
     * Set once in onCreate; when false, the overlay permission is never requested and the list is
     * loaded regardless.
     */
    private boolean canSettingsManageOverlayPermissionIntentBeHandled = false;
    /**
     * Last template id taken from onNewIntent; -1 means none was passed.
     */
    private long updatedTemplate = -1;
    private Toolbar tTopBar;
    private BroadcastReceiver notificationReceiver;
    private FrameLayout adContainerView;
    /**
     * When true at onResume, the list is rebuilt from the DAO and the flag is cleared, so the
     * rebuild happens once per change.
     */
    public static boolean dataChanged = false;
    Resources res;
    /**
     * Created in onCreate; getBackgroundResource with three arguments shows it while the battery
     * service runs and dismisses it otherwise.
     */
    public BottomSheetDialog bottomSheetDialog;
    LinearLayout btn_allow;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The receiver is registered before any view exists; releaseResources unregisters it in
        // onDestroy.
        notificationReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("com.quatator.batterysoundapp.SERVICE_STATUS_CHANGED");
        filter.addAction("com.quatator.batterysoundapp.SERVICE_RUNNING");
        registerReceiver(notificationReceiver, filter);
        setContentView(R.layout.activity_main);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        activity = this;
        res = getResources();
        // Must exist before refreshStatus and createList, which both read from it.
        mTemplateDao = new TemplateDAO(this);
        FrameLayout frameLayout = findViewById(R.id.banner_ad);
        TopOnAdsHelper.ShowBANNERAD(MainActivity.this, frameLayout, TopOnAdsHelper.bannerId, TopOnAdsHelper.scenario_banner_Main);
        // initViews must come before refreshSleepModeSettingsBar and any list or status code,
        // because those fields are only assigned there.
        initViews();
        refreshSleepModeSettingsBar();

        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottomsheetdialog);
        // Not cancelable, so back and outside taps do not close it; only the pause button or the
        // running check dismisses it.
        bottomSheetDialog.setCancelable(false);

        ImageView imageView = bottomSheetDialog.findViewById(R.id.btn_pause);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing stops every running task through Processor, then confirms with a toast
                // and closes the sheet.
                Processor.stopAllRunningTasks(MainActivity.this);
                Globals.showToastMessage(getResources().getString(R.string.service_stopped_successfully), MainActivity.this);
                bottomSheetDialog.dismiss();

            }
        });

        final String packageName = getPackageName();
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:".concat(packageName)));
        // Checks whether any installed activity can open the overlay-permission settings for this
        // package.
        if (intent.resolveActivity(getPackageManager()) != null) {
            canSettingsManageOverlayPermissionIntentBeHandled = true;
        } else {
            canSettingsManageOverlayPermissionIntentBeHandled = false;
        }

        // Status and list are set up only if there is no settings screen to ask through or
        // permission is already granted; otherwise onStart sends the user to the permission
        // activity and finishes this one.
        if (!canSettingsManageOverlayPermissionIntentBeHandled || Globals.canDrawOverlays(activity)) {

            Log.e(TAG, "onCreate:********************************** ");
            refreshStatus();
            createList();
            // The listener repeats createList's steps so that a refresh requested from the adapter
            // reloads the DAO data and rebinds a new adapter.
            ListTemplatesAdapter.setFragmentRefreshListener(new ListTemplatesAdapter.FragmentRefreshListener() {

                @Override
                public void onRefresh() {
                    mListTemplates = mTemplateDao.getAllTemplates();
                    Log.e(TAG, "createList: ");
                    mAdapter = new ListTemplatesAdapter(MainActivity.this, mListTemplates, mTemplateDao);
                    lTemplates.setAdapter(mAdapter);
                    refreshList();
                }
            });
        }

    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            updatedTemplate = extras.getLong(EXTRA_NEW_TEMPLATE, -1);
            // Without the extra, or with -1, the list is left as it is.
            if (updatedTemplate != -1) {
                createList();
            }
        }
    }

    public void createList() {

        // The whole list and adapter are rebuilt rather than updated, and refreshList then
        // switches between the list and the empty-list text.
        mListTemplates = mTemplateDao.getAllTemplates();
        Log.e(TAG, "createList: ");
        mAdapter = new ListTemplatesAdapter(this, mListTemplates, mTemplateDao);
        lTemplates.setAdapter(mAdapter);
        refreshList();
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.vStatus) {
            // Disabling needs a yes in the confirmation dialog; enabling runs at once.
            if (status)
                showDialogConfirmation(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: ");
                        setMainServiceStatus(false);
                    }
                },
                        res.getString(R.string.disable_main_service), res.getString(R.string.disable_main_service_message));
            else
                setMainServiceStatus(true);
        }
    }

    private void refreshStatus() {

        // Defaults to true, so with no saved preference the battery service is started.
        status = Globals.loadBooleanPreferences("service_status", "preferences", activity, true);
        if (status) {
            Processor.startBatteryService(activity);
        } else {
            Processor.stopBatteryService(activity);
            // When disabled, the service is stopped and the configuration is reset using the DAO.
            Processor.resetConfiguration(activity, mTemplateDao);
        }
        // The icon shows pause while enabled and resume while disabled.
        vStatus.setImageResource(getBackgroundResource(status, activity));
    }

    public void setMainServiceStatus(boolean mainServiceStatus) {

        status = mainServiceStatus;
        Log.e(TAG, "setMainServiceStatus: ");
        // Saved before refreshStatus, because refreshStatus reads the status back from this
        // preference.
        Globals.savePreferences("service_status", mainServiceStatus, "preferences", activity);
        Globals.showToastMessage(res.getString(mainServiceStatus ? R.string.main_service_successfully_enabled : R.string.main_service_successfully_disabled), activity);
        if (mainServiceStatus)
            BatteryHelper.resetBatteryService(activity, mTemplateDao, null);
        refreshStatus();
    }


    public void refreshServiceRunning() {

        Log.e(TAG, "refreshServiceRunning:***************** ");
        boolean isServiceRunning = ServiceHelper.isServiceRunning();
        boolean isTaskRepeaterServiceRunning = ServiceHelper.isTaskRepeaterServiceRunning();
        Log.e(TAG, "refreshServiceRunning:isServiceRunning " + isServiceRunning);
        Log.e(TAG, "refreshServiceRunning:isTaskRepeaterServiceRunning " + isTaskRepeaterServiceRunning);
        // The indicator is enabled when either of the two services is running.
        vRunning.setEnabled(isServiceRunning || isTaskRepeaterServiceRunning);
        // Besides the background, this call shows or dismisses the pause sheet, depending on the
        // two running flags.
        vRunning.setBackgroundResource(getBackgroundResource(isServiceRunning, isTaskRepeaterServiceRunning, activity));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregisters the receiver and closes the DAO after the framework teardown.
        releaseResources();
    }

    private void initViews() {
        lTemplates = findViewById(R.id.lTemplates);
        lTemplates.setClickable(true);
        tEmptyListTemplates = findViewById(R.id.tEmptyListTemplates);
        lSleepModeSettings = findViewById(R.id.lSleepModeSettings);
        lSleepModeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings; on return, onResume checks SettingsActivity.result to redraw the
                // sleep-mode bar.
                Globals.startGenericActivity(activity, null, Intent.FLAG_ACTIVITY_NEW_TASK, SettingsActivity.class);
            }
        });
        tSleepInterval = findViewById(R.id.tSleepInterval);
        vStatus = findViewById(R.id.vStatus);
        vStatus.setOnClickListener(this);
        vRunning = findViewById(R.id.vRunning);
    }


    @Override
    public void onResume() {

        super.onResume();
        // The flag is cleared after the redraw, so the bar is rebuilt only once per settings
        // change.
        if (SettingsActivity.result) {
            refreshSleepModeSettingsBar();
            SettingsActivity.result = false;
        }
        // Checked on every resume, since either service may have stopped while the activity was
        // hidden.
        refreshServiceRunning();
        if (dataChanged) {
            createList();
            dataChanged = false;
        }

        // mAdapter is still null if the list was never created because the overlay permission was
        // missing.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs on every start, so returning from the permission screen without granting it leads
        // straight back there.
        sendToSystemAlertWindowSettings();
    }


    private void sendToSystemAlertWindowSettings() {

        try {
            if (canSettingsManageOverlayPermissionIntentBeHandled) {
                if (!Globals.canDrawOverlays(activity)) {
                    Log.e(TAG, "sendToSystemAlertWindowSettings: ***************************");
                    final Bundle bundle = new Bundle();
                    Toast.makeText(activity, "Please Enable To permission ", Toast.LENGTH_SHORT).show();
                    bundle.putString("WELCOME_CONTEXT", "WELCOME");
                    // Opens the permission activity with WELCOME_CONTEXT set to WELCOME, then
                    // finishes this activity so it does not stay underneath.
                    Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, SystemAlertWindowPermissionActivity.class);
                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure while redirecting is printed, and the activity stays open.
            e.printStackTrace();
        }
    }


    public void refreshSleepModeSettingsBar() {

        boolean isSleepModeEnabled = Globals.loadBooleanPreferences("sleep_interval_enabled", "preferences", activity, false);
        // The bar is hidden entirely when sleep mode is off.
        lSleepModeSettings.setVisibility(isSleepModeEnabled ? View.VISIBLE : View.GONE);

        long start = Globals.loadLongPreferences("sleep_interval_start", "preferences", activity, 0);
        long end = Globals.loadLongPreferences("sleep_interval_end", "preferences", activity, 0);

        // Times are shown only when sleep mode is on and both stored times are above 0; for
        // example, enabled with end still 0 shows "-".
        if (isSleepModeEnabled && start > 0 && end > 0)
            tSleepInterval.setText(DateHelper.getTime(start, DateFormat.SHORT) + " - " + DateHelper.getTime(end, DateFormat.SHORT));
        else
            tSleepInterval.setText("-");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared by the branches and final so the ad callbacks can capture it.
        final Bundle bundle = new Bundle();
        int itemId = item.getItemId();
        if (itemId == R.id.settings) {
            // Settings opens only from the interstitial callback's onNextAction, after the ad step
            // ends.
            TopOnAdsHelper.ShowInterstitial(this, TopOnAdsHelper.interstitialId, TopOnAdsHelper.scenario_interstitial_Main, new TopOnAdsHelper.AdCallback() {
                @Override
                public void onNextAction() {
                    super.onNextAction();
                    Globals.startGenericActivity(MainActivity.this, null, Intent.FLAG_ACTIVITY_NEW_TASK, SettingsActivity.class);
                }

            });
        } else if (itemId == R.id.overlaySettings) {
            // Does nothing if no settings screen handles the overlay permission.
            if (canSettingsManageOverlayPermissionIntentBeHandled) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        } else if (itemId == R.id.refresh) {
            createList();
        } else if (itemId == R.id.ttsSettings) {
            Intent ttsIntent = new Intent();
            // Opens the system text-to-speech settings screen through its action string.
            ttsIntent.setAction("com.android.settings.TTS_SETTINGS");
            ttsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ttsIntent);
        } else if (itemId == R.id.deleteAllTemplates) {
            // Delete-all is offered only when Globals.isValidValue accepts the current list.
            if (Globals.isValidValue(mListTemplates))
                showDeleteAllDialogConfirmation();
        } else if (itemId == R.id.addTemplate) {
            if (!Globals.isPremiumUser(activity) && mListTemplates != null && mListTemplates.size() >= 10) {

            } else {
                bundle.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);
                TopOnAdsHelper.ShowInterstitial(
                        MainActivity.this, TopOnAdsHelper.interstitialId,
                        TopOnAdsHelper.scenario_interstitial_Main,
                        new TopOnAdsHelper.AdCallback() {
                            @Override
                            public void onNextAction() {
                                super.onNextAction();
                                // FLAG_ACTIVITY_CLEAR_TOP is used here, unlike the NEW_TASK flag
                                // in the other menu launches.
                                Globals.startGenericActivity(MainActivity.this, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ApptempleteACtivity.class);
                            }

                        });


            }
        } else if (itemId == R.id.privacyPolicy) {
            // The policy page is opened only when online; otherwise a not-online toast is shown.
            if (Globals.isConnected(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/home"));
                startActivity(intent);
            } else
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
        } else if (itemId == R.id.help) {

            bundle.putString("HELP_TITLE", res.getString(R.string.app_name));
            bundle.putString("HELP_DETAIL", res.getString(R.string.app_help_info));
            // Both help links are sent empty.
            bundle.putString("HELP_TROUBLESHOOTING_LINK", "");
            bundle.putString("HELP_TUTORIALS_PLAYLIST_LINK", "");
            TopOnAdsHelper.ShowInterstitial(
                    MainActivity.this, TopOnAdsHelper.interstitialId,
                    TopOnAdsHelper.scenario_interstitial_Main,
                    new TopOnAdsHelper.AdCallback() {
                        @Override
                        public void onNextAction() {
                            super.onNextAction();
                            Globals.startGenericActivity(MainActivity.this, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, HelpActivity.class);
                        }


                    });
        } else if (itemId == R.id.rate) {
            // Rating needs a connection, as do the policy page and email support.
            if (Globals.isConnected(activity))
                Globals.startExternalActivity("market://details?id=com.quatator.batterysoundapp", Intent.ACTION_VIEW, activity);
            else
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);

        } else if (itemId == R.id.share) {
            // Sharing has no connectivity check.
            Globals.startExternalActivity("https://play.google.com/store/apps/details?id=com.quatator.batterysoundapp", activity);
        } else if (itemId == R.id.emailSupport) {
            if (Globals.isConnected(activity))
                Globals.startEmailActivity(activity, new String[]{"support@mail.example"}, Globals.getSupportEmailSubject(activity), "");
            else
                Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
        } else if (itemId == android.R.id.home) {
            // The toolbar home button finishes the activity.
            finish();
        }

        // Returns false for every item, including those handled above.
        return false;
    }


    /**
     * If the received list is empty then show text. Otherwise hide that.
     */
    public static void refreshList() {

        // A null list counts as empty; with 0 templates the empty text shows and the list view is
        // hidden.
        boolean empty = mListTemplates == null || mListTemplates.isEmpty();
        tEmptyListTemplates.setVisibility(empty ? View.VISIBLE : View.GONE);
        lTemplates.setVisibility(empty ? View.GONE : View.VISIBLE);
    }


    private void showDeleteDialogConfirmation(final Template template) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.delete_service));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTemplateDao != null) {

                    // The template is removed from the database first, then from the in-memory
                    // list, and the adapter is given the list and redrawn.
                    mTemplateDao.deleteTemplate(template);
                    mListTemplates.remove(template);
                    refreshList();
                    mAdapter.setItems(mListTemplates);
                    mAdapter.notifyDataSetChanged();
                }
                    // The dialog is dismissed and the success toast shown even when the DAO is
                    // null and nothing was deleted.
                    dialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.service_deleted_successfully, Toast.LENGTH_SHORT).show();

            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    private void showDeleteAllDialogConfirmation() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.delete_all));
        builder.setMessage(res.getString(R.string.delete_all_services_confirmation));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clears the database, then clears the same list object the adapter holds, so
                // refreshList shows the empty text.
                mTemplateDao.deleteAllTemplates();
                mListTemplates.clear();
                refreshList();
                mAdapter.setItems(mListTemplates);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(MainActivity.this, R.string.services_deleted_successfully, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void releaseResources() {

        try {
            // Unregistering throws if the receiver is not registered; the exception is caught so
            // the DAO is still closed.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After this, any DAO call from the static listener or the adapter uses a closed DAO.
        mTemplateDao.close();
    }


    public int getImageResource(boolean status, Context context) {

        try {
            String imageName = status ? "ic_stop_white_48dp" : "ic_record_voice_over_white_48dp";
            // getIdentifier returns 0 when no mipmap has that name, and the catch also returns 0.
            return res.getIdentifier(imageName, "mipmap", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getBackgroundResource(boolean status, Context context) {
        try {
            String imageName = status ? "icon_pause" : "icon_resume";
            // Icon_pause is chosen while the service is enabled and icon_resume while it is
            // disabled; 0 means no drawable was found.
            return res.getIdentifier(imageName, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Shows the pause sheet while the service runs and hides it otherwise; no background is set.
    public int getBackgroundResource(boolean running, boolean repeaterRunning, Context context) {
        // Example: running false and repeater true picks deep_orange, so the sheet is dismissed;
        // running true overrides either colour with green and shows the sheet.
        String imageName = repeaterRunning ? "deep_orange_500_rounded_square_drawable" : "blue_500_rounded_square_drawable";

        if (running) {
            bottomSheetDialog.show();
            imageName = "green_500_rounded_square_drawable";
        }

        // Dismisses unless the running branch replaced the name with green.
        if (imageName.equals("blue_500_rounded_square_drawable") || imageName.equals("deep_orange_500_rounded_square_drawable")) {
            bottomSheetDialog.dismiss();
        }
        return 0;
    }


    private void showDialogConfirmation(final Runnable callbackFn, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback runs only on yes; a null callback just closes the dialog.
                if (callbackFn != null) {
                    Log.e(TAG, "onClick: ");
                    callbackFn.run();
                }
                dialog.dismiss();

            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showBottomSheetDialog() {
        // A new exit sheet with a native ad is built on every back press; it is cancelable, so
        // back or an outside tap dismisses it.
        BottomSheetDialog myDialog = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialog);
        myDialog.setContentView(R.layout.bottomsheet_dialog_exit);
        TextView done = myDialog.findViewById(R.id.done);
        myDialog.setCancelable(true);
        TopOnAdsHelper.ShowNativeAd(
                this,
                myDialog.findViewById(R.id.native_container),
                TopOnAdsHelper.nativeId,
                TopOnAdsHelper.scenario_native_main
        );

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done closes every activity in this task through finishAffinity.
                finishAffinity();
            }
        });

        myDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish on back, so the activity closes only through the exit sheet.
        showBottomSheetDialog();
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "onReceive:1 ");
            try {
                final String action = intent.getAction();
                Log.e(TAG, "onReceive:action " + action);
                // Any other action matches neither case, and nothing is done.
                switch (action) {
                    case "com.quatator.batterysoundapp.SERVICE_STATUS_CHANGED":
                        Log.e(TAG, "onReceive: action CHANGED ****************************************");
                        Log.e(TAG, "onReceive:111 *******************");
                        // POSITION indexes mListTemplates, and STATUS is stored on that template;
                        // a bad index or missing extras is caught below and only printed.
                        int pos = intent.getExtras().getInt("POSITION");
                        mListTemplates.get(pos).setStatus(intent.getExtras().getInt("STATUS"));

                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        break;
                    case "com.quatator.batterysoundapp.SERVICE_RUNNING":
                        Log.e(TAG, "onReceive: action Running ****************************************");
                        Log.e(TAG, "onReceive: *******************");
                        // Both extras are read and their values discarded; only the refresh below
                        // uses this broadcast.
                        intent.getExtras().getLong("ID");
                        intent.getExtras().getBoolean("STATUS");

                        if (mAdapter != null) {
                            Log.e(TAG, "onReceive:+++++++++++++++ ");
                            mAdapter.notifyDataSetChanged();
                        }
                        // Rechecks both services, which may show or dismiss the pause sheet.
                        refreshServiceRunning();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
