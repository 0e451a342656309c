/*
 * An Android screen that creates or edits one sound template, made of a trigger mode (plugged,
 * unplugged, charging level or discharging level), a sound type (media file, ringtone or text to
 * speech), a name, a description and a level. onCreate binds the views and, in edit mode, fills
 * them from a Template passed in the extras. It then attaches click listeners and text watchers,
 * which copy every edit into the current* fields and set dataChanged. Saving checks the visible
 * sound input, then either writes a new row or, when editing, lets the user choose between
 * updating and copying. Both paths reset the Processor configuration for the mode, start
 * MainActivity with the template id and finish.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatator.batterysoundapp.dao.TemplateDAO;
import com.quatator.batterysoundapp.service.SoundService;
import com.quatator.batterysoundapp.service.TTSService;

import java.util.Objects;

public class ApptempleteACtivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {
    /**
     * Stays -1 until onCreate copies the edited template's id here; updateTemplate writes the row
     * with this id.
     */
    public long mTemplateId = -1L;
    public TextView bRingtoneExplorer;
    public ImageView rTTsSetting;
    private EditText eChargingLevel;
    private EditText eDescription;
    private EditText eDischargingLevel;
    private EditText eName;
    private EditText eText;
    /**
     * Not read by any method here; each method that launches an intent builds its own local one.
     */
    Intent intent;
    Toolbar tTopBar;

    private Button bChargingLevel;
    private Button bDischargingLevel;


    private TextView bFileExplorer;

    RadioButton rChargingLevel;
    RadioButton rDischargingLevel;
    RadioButton rPlugged;
    RadioButton rUnplugged;

    RadioButton rMediaType;
    RadioButton rRingtoneType;
    RadioButton rTTSType;


    ImageView save;

    LinearLayout chargeedit;
    LinearLayout dchargeedit;

    LinearLayout lMediaType;
    private Template mTemplate;
    /**
     * Set only in edit mode. On save, a non-null value routes to the Update/New service dialog
     * instead of a direct insert.
     */
    private Template mTemplate1;
    private TemplateDAO mTemplateDao;
    public EditText eMedia;
    public EditText eRingtoneType;
    LinearLayout lRingToneType;
    LinearLayout lTTSType;
    LinearLayout r1RingToneType;
    LinearLayout r1MediaType;
    LinearLayout r1TTSType;

    /**
     * Holds the URI used to preview a RINGTONE template. The ringtone picker and edit mode fill
     * it, and it is kept apart from the eRingtoneType text.
     */
    String currentRingtone;
    private String currentMode = "PLUGGED"; // DISCHARGING_LEVEL | PLUGGED | UNPLUGGED | CHARGING_LEVEL
    private String currentType = "MEDIA"; // TTS |RINGTONE | MEDIA
    /**
     * One value shared by both level boxes, so the box edited last wins. Typing 30 under charging
     * level and then picking discharging level without typing keeps currentLevel at 30.
     */
    private int currentLevel = 0; // (Charging - discharging)
    private String currentText;
    private String currentName;
    private String currentDescription;
    private String currentMedia;
    /**
     * True only while onCreate fills the views from a passed template; it is reset to false once
     * filling is done.
     */
    boolean result = false;
    private String currentPhoneNumber;
    private String currentEmail;

    TextView TChargingLevel;
    TextView TDischargingLevel;
    TextView TPlugged;
    TextView TUnplugged;

    TextView TMediaType;
    TextView TRingtoneType;
    TextView TTTSType;


    LinearLayout tsetting;

    int colorAccent;
    int colorDefault;
    /**
     * Starts true. onKeyDownAction picks the exit message from it, and the save path passes it to
     * addTemplate.
     */
    boolean newService = true;
    /**
     * Raised by any text watcher and by a mode or type radio that actually changes value; it
     * decides whether leaving asks for confirmation.
     */
    boolean dataChanged = false;
    /**
     * Handles the document picker result. Taking a persistable read grant keeps the chosen URI
     * readable after the app restarts. The URI text goes into eMedia, whose watcher copies it to
     * currentMedia and marks dataChanged. If the grant throws, a toast is shown and eMedia is left
     * unchanged.
     */
    ActivityResultLauncher<Intent> openFileStartForResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                // A cancelled pick or one without a URI changes nothing.
                                if(data == null || data.getData() == null)
                                    return;
                                try {
                                    getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    eMedia.setText(data.getData().toString());
                                }catch (Exception e){
                                    Globals.showToastMessage("permission_denied", ApptempleteACtivity.this);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

    /**
     * Handles the ringtone picker result. eRingtoneType has no text watcher, so this callback sets
     * currentRingtone and currentMedia itself; a null picked URI shows an error toast instead.
     */
    ActivityResultLauncher<Intent> openRingtoneStartForResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Uri uri = result.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                                if (uri != null) {
                                    //getting uri of the selected ringtone
                                    eRingtoneType.setText(uri.toString());
                                    currentRingtone = uri.toString();
                                    currentMedia = uri.toString();
                                    Log.e("TAG", "onActivityResult: "+currentMedia );
                                    Log.e("TAG", "onActivityResult: "+uri );
                                } else {
                                    Toast.makeText(ApptempleteACtivity.this, R.string.error, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apptemplete);
        tTopBar = findViewById(R.id.tTopBar);
        // These two colours are what refreshModeView and refreshTypeView use to highlight the
        // selected label and reset the rest.
        colorAccent = getResources().getColor(R.color.blue);
        colorDefault = getResources().getColor(R.color.black);
        setSupportActionBar(tTopBar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        TopOnAdsHelper.ShowBANNERAD(ApptempleteACtivity.this, findViewById(R.id.banner_ad), TopOnAdsHelper.bannerId, TopOnAdsHelper.scenario_banner_ApptempleteACtivity);
        mTemplateDao = new TemplateDAO(this);
        rChargingLevel = findViewById(R.id.rChargingLevel);
        rDischargingLevel = findViewById(R.id.rDischargingLevel);
        rPlugged = findViewById(R.id.rPlugged);
        rUnplugged = findViewById(R.id.rUnplugged);
        rMediaType = findViewById(R.id.rMediaType);
        rRingtoneType = findViewById(R.id.rRingtoneType);
        rTTSType = findViewById(R.id.rTTSType);
        chargeedit = findViewById(R.id.lChargingLevel);
        dchargeedit = findViewById(R.id.lDischargingLevel);
        lMediaType = findViewById(R.id.lMediaType);
        lRingToneType = findViewById(R.id.lRingtoneType);
        lTTSType = findViewById(R.id.lTTSType);
        bFileExplorer = findViewById(R.id.bFileExplorer);
        bRingtoneExplorer = findViewById(R.id.bRingtoneExplorer);
        save = findViewById(R.id.savedetails);
        eChargingLevel = findViewById(R.id.eChargingLevel);
        eDischargingLevel = findViewById(R.id.eDischargingLevel);
        eName = findViewById(R.id.eName);
        eDescription = findViewById(R.id.eDescription);
        eMedia = findViewById(R.id.eMedia);
        eRingtoneType = findViewById(R.id.eRingtoneType);
        eText = findViewById(R.id.eText);
        r1RingToneType = findViewById(R.id.bRingtoneType);
        r1MediaType = findViewById(R.id.bMediaType);
        r1TTSType = findViewById(R.id.bTTSType);
        tsetting = findViewById(R.id.tsetting);

        TRingtoneType = findViewById(R.id.tRingtoneType);
        TMediaType = findViewById(R.id.tMediaType);
        TTTSType = findViewById(R.id.tTTSType);
        TChargingLevel = findViewById(R.id.tChargingLevel);
        TDischargingLevel = findViewById(R.id.tDischargingLevel);
        TPlugged = findViewById(R.id.tPlugged);
        TUnplugged = findViewById(R.id.tUnplugged);
        // Edit mode applies only when the extras hold the boolean key "true" set to true;
        // otherwise the screen keeps its defaults of PLUGGED and MEDIA with empty fields.
        Bundle extras = getIntent().getExtras();
        result = extras != null && extras.getBoolean("true");
        Log.e("TAG", "onCreate: " + result);
        if (result) {
            if (extras != null) {
                // fill the views from the template passed for editing
                mTemplate1 = (Template) extras.getSerializable("template");
                // The one stored media string fills whichever of the media or ringtone boxes
                // matches the type.
                String media = mTemplate1.getMedia();
                // Each type branch sets currentType, shows its input area, checks its radio and
                // recolours the labels; a template matches at most one of the three.
                if (mTemplate1.getType().equals("RINGTONE")) {
                    currentRingtone = mTemplate1.getMedia();
                    Log.e("TAG", "onCreate: "+currentRingtone );
                    currentType = mTemplate1.getType();
                    currentMedia = mTemplate1.getMedia();
                    eRingtoneType.setText(media);
                    setTypeModuleVisibility("RINGTONE");
                    setseckedmedialist(true, false, false);
                    refreshTypeView();

                }
                // The eMedia watcher is not attached yet, so currentMedia must be copied by hand
                // here.
                if (mTemplate1.getType().equals("MEDIA")) {
                    setTypeModuleVisibility("MEDIA");
                    currentMedia = mTemplate1.getMedia();
                    currentType = mTemplate1.getType();
                    eMedia.setText(media);
                    setseckedmedialist(false, true, false);
                    refreshTypeView();
                }
                // The PLUGGED and UNPLUGGED branches do not call setLevelEditTextVisibility, so
                // the level boxes keep whatever visibility they already have.
                String mode = mTemplate1.getMode();
                if (mTemplate1.getMode().equals("PLUGGED")) {
                    currentMode = mode;
                    refreshModeView();
                    setseckedlist(true, false, false, false);
                }
                if (mTemplate1.getMode().equals("UNPLUGGED")) {
                    currentMode = mode;
                    refreshModeView();
                    setseckedlist(false, true, false, false);
                }
                Log.e("TAG", "onCreate: " + media);
                String name = mTemplate1.getName();
                eName.setText(name);
                currentName = name;
                String description = mTemplate1.getDescription();
                currentDescription = description;
                eDescription.setText(description);
                String text = mTemplate1.getText();
                // For TTS only currentText is loaded; currentMedia stays null unless another
                // branch set it.
                if (mTemplate1.getType().equals("TTS")) {
                    setseckedmedialist(false, false, true);
                    setTypeModuleVisibility("TTS");
                    currentText = mTemplate1.getText();
                    currentType = mTemplate1.getType();
                    eText.setText(text);
                    refreshTypeView();
                }
                mTemplateId = mTemplate1.getId();
                Log.e("TAG", "onCreate: " + mTemplateId);
                // The level is loaded for every template, but it only reaches currentLevel and a
                // box in the two level modes below.
                int level = mTemplate1.getLevel();
                if (mTemplate1.getMode().equals("CHARGING_LEVEL")) {
                    Log.e("TAG", "onCreate: !!!!");
                    // Adding "" turns the int into text, for example 45 becomes "45". The watcher
                    // is not attached yet, so currentLevel is set directly.
                    eChargingLevel.setText(level + "");
                    currentLevel = level;
                    currentMode = mTemplate1.getMode();
                    setseckedlist(false, false, true, false);
                    setLevelEditTextVisibility(View.VISIBLE, View.GONE);
                    refreshModeView();
                }
                if (mTemplate1.getMode().equals("DISCHARGING_LEVEL")) {
                    eDischargingLevel.setText(level + "");
                    currentLevel = level;
                    currentMode = mTemplate1.getMode();
                    setseckedlist(false, false, false, true);
                    setLevelEditTextVisibility(View.GONE, View.VISIBLE);
                    refreshModeView();
                }
                result = false;
            }
        }
        // Looked up here instead of with the other views, but before the click listeners are
        // attached.
        rTTsSetting = findViewById(R.id.iTTSSettings);
        rChargingLevel.setOnClickListener(this);
        rDischargingLevel.setOnClickListener(this);
        rPlugged.setOnClickListener(this);
        rUnplugged.setOnClickListener(this);
        r1MediaType.setOnClickListener(this);
        r1RingToneType.setOnClickListener(this);
        r1TTSType.setOnClickListener(this);
        bFileExplorer.setOnClickListener(this);
        bRingtoneExplorer.setOnClickListener(this);
        save.setOnClickListener(this);
        rTTsSetting.setOnClickListener(this);
        // Colours the mode and type labels from the current state: PLUGGED and MEDIA for a new
        // template, or the loaded values in edit mode.
        refreshViews();
        // Watchers are attached after the fill, so the setText calls in edit mode neither mark
        // dataChanged nor overwrite the values set by hand.
        eChargingLevel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Empty text keeps the last value. Deleting "45" one digit at a time sets currentLevel
            // to 4, and then leaves it at 4 when the box is empty.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;
                if (!eChargingLevel.getText().toString().isEmpty()) {
                    currentLevel = Integer.parseInt(eChargingLevel.getText().toString());
                }
                Log.e("TAG", "onTextChanged:currentLevel " + currentLevel);
            }
        });
        eDischargingLevel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Same rule as the charging box, writing into the same currentLevel.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;

                if (!eDischargingLevel.getText().toString().isEmpty()) {
                    currentLevel = Integer.parseInt(eDischargingLevel.getText().toString());
                    Log.e("TAG", "onTextChanged: " + currentLevel);
                }
            }
        });
        eMedia.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Typing or a picked file both land here; clearing the box keeps the last non-empty
            // path in currentMedia.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;

                    if (!eMedia.getText().toString().isEmpty()) {
                        currentMedia = eMedia.getText().toString();
                        Log.e("TAG", "onTextChanged: " + currentMedia);
                    }

            }
        });
        eText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Clearing the box keeps the previous text, so the preview reads eText directly while
            // the saved text comes from currentText.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;
                if (!eText.getText().toString().isEmpty()) {
                    currentText = eText.getText().toString();
                }
            }
        });
        eName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Empty text keeps the old value, so typing cannot clear a name back to empty; a new
            // template whose name was never typed saves a null name.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;
                if (!eName.getText().toString().isEmpty()) {
                    currentName = eName.getText().toString();
                }
            }
        });
        eDescription.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Same rule as the name: clearing keeps the previous description, and an untouched
            // description stays null.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                dataChanged = true;
                if (!eDescription.getText().toString().isEmpty()) {
                    currentDescription = eDescription.getText().toString();
                }
            }
        });
    }

    /**
     * Returning true for back stops the default finish, so leaving always goes through
     * onKeyDownAction; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        onKeyDownAction();
        return true;
    }

    /**
     * Shared by the back key and the toolbar home button. It finishes at once when nothing
     * changed, and otherwise asks first, with the message chosen by newService.
     */
    public void onKeyDownAction() {
        if (!dataChanged) {
            finish();
        } else if (newService) {
            showExitDialogConfirmation(getResources().getString(R.string.wizard_exit));
        } else {
            showExitDialogConfirmation(getResources().getString(R.string.service_changed_exit));
        }
    }

    /**
     * Yes dismisses and finishes; No only dismisses and leaves the screen and its edits as they
     * were.
     */
    private void showExitDialogConfirmation(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches every click registered in onCreate by view id. Mode and type buttons change state
     * only through this method.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bFileExplorer) {
            // Opens the system document picker; the result arrives in openFileStartForResult.
            openFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else if (id == R.id.bRingtoneExplorer) {
            // Lists notification sounds with no preselected entry; the pick comes back through
            // openRingtoneStartForResult.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            openRingtoneStartForResult.launch(intent);
        } else if (id == R.id.iTTSSettings) {
            ttsSettings();
        } else if (id == R.id.rPlugged) {
            // dataChanged is raised only on a real change, so tapping the already selected mode
            // does not trigger the exit prompt.
            if (!currentMode.equals("PLUGGED")) {
                dataChanged = true;

            }
            currentMode = "PLUGGED";
            // Plug modes hide both level boxes but keep currentLevel; the saved level is whatever
            // was last typed.
            setLevelEditTextVisibility(View.GONE, View.GONE);
            refreshModeView();
            setseckedlist(true, false, false, false);
        } else if (id == R.id.rUnplugged) {
            if (!currentMode.equals("UNPLUGGED")) {
                dataChanged = true;
            }
            currentMode = "UNPLUGGED";
            setLevelEditTextVisibility(View.GONE, View.GONE);
            refreshModeView();
            setseckedlist(false, true, false, false);
        } else if (id == R.id.rChargingLevel) {
            if (!currentMode.equals("CHARGING_LEVEL")) {
                dataChanged = true;
            }
            currentMode = "CHARGING_LEVEL";
            setLevelEditTextVisibility(View.VISIBLE, View.GONE);
            refreshModeView();
            setseckedlist(false, false, true, false);
        } else if (id == R.id.rDischargingLevel) {
            if (!currentMode.equals("DISCHARGING_LEVEL")) {
                dataChanged = true;
            }
            currentMode = "DISCHARGING_LEVEL";
            setLevelEditTextVisibility(View.GONE, View.VISIBLE);
            refreshModeView();
            setseckedlist(false, false, false, true);
        } else if (id == R.id.bMediaType) {
            if (!currentType.equals("MEDIA")) {
                dataChanged = true;
            }
            currentType = "MEDIA";
            setTypeModuleVisibility("MEDIA");
            refreshTypeView();
            setseckedmedialist(false, true, false);
        } else if (id == R.id.bRingtoneType) {
            if (!currentType.equals("RINGTONE")) {
                dataChanged = true;
            }
            currentType = "RINGTONE";
            setTypeModuleVisibility("RINGTONE");
            refreshTypeView();
            setseckedmedialist(true, false, false);
        } else if (id == R.id.bTTSType) {
            if (!currentType.equals("TTS")) {
                dataChanged = true;
            }
            currentType = "TTS";
            setTypeModuleVisibility("TTS");
            refreshTypeView();
            setseckedmedialist(false, false, true);
        } else if (id == R.id.savedetails) {
            // && binds tighter than ||, so this is three independent tests, each pairing a checked
            // type radio with its empty input. Checked TTS with an empty eText fails. Name,
            // description and level are not checked.
            if ((rMediaType.isChecked() && eMedia.getText().toString().isEmpty()) ||
                    (rRingtoneType.isChecked()) && eRingtoneType.getText().toString().isEmpty() ||
                    (rTTSType.isChecked()) && eText.getText().toString().isEmpty()
            ) {
                Toast.makeText(this, "one or more fields are empty", Toast.LENGTH_SHORT).show();
            } else {
                // Only edit mode sets mTemplate1, so this branch asks whether to update the loaded
                // row or save a copy.
                if (mTemplate1 != null) {
                    Log.e("TAG", "onClick: ");

                    showConfirmation("save");
                } else {

                    addTemplate(newService);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_template, menu);
        return true;
    }

    /**
     * Returns false for every item, including the three it handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onKeyDownAction();
        } else if (itemId == R.id.runTemplate) {
            startSoundPreview();
        } else if (itemId == R.id.stopTemplate) {
            Log.e("TAG", "onOptionsItemSelected: ");
            stopAllRunningSoundTasks(this);
        }
        return false;
    }


    /**
     * Logs the state, then writes a new row and hands off to MainActivity. A TTS template with
     * text gets an empty media value so no file path is stored with it. Any exception is printed
     * and the screen stays open with its edits.
     */
    public void addTemplate(boolean value) {
        Log.e("TAG", "addTemplate: currentName:" + currentName);
        Log.e("TAG", "addTemplate: currentDescription:" + currentDescription);
        Log.e("TAG", "addTemplate: currentMode:" + currentMode);
        Log.e("TAG", "addTemplate: currentMedia:" + currentMedia);
        Log.e("TAG", "addTemplate: currentLevel:" + currentLevel);
        Log.e("TAG", "addTemplate: currentText:" + currentText);
        Log.e("TAG", "addTemplate: currentPhoneNumber:" + currentPhoneNumber);
        Log.e("TAG", "addTemplate: currentEmail:" + currentEmail);
        Log.e("TAG", "addTemplate: currentType:" + currentType);
        Log.e("TAG", "addTemplate: getFired:" + getFired());

        try {
            // a speech template with its text clears the media
            if (currentType.equals("TTS") && !eText.getText().toString().isEmpty()) {
                Log.e("TAG", "addTemplate:9 ");
                currentMedia ="";
            }

            // The fourth argument is passed as a fixed 1; the fired flag comes from getFired, so
            // plug modes store 1 and level modes 0.
            Template templatePrepare = mTemplateDao.createTemplate(currentName, currentDescription, currentMode, 1, currentMedia, currentLevel,
                    getFired(), currentText, currentPhoneNumber, currentEmail, currentType);


            // Runs only after the insert returned, with the mode of the saved template.
            Processor.resetConfiguration(this, mTemplateDao, currentMode);

            Bundle args = new Bundle();

            Log.e("TAG", "addTemplate: " + templatePrepare.getId());
            // MainActivity receives the new row's id under extra_key_new_template.
            args.putLong("extra_key_new_template", templatePrepare.getId());

            Globals.startGenericActivity(this, args, Intent.FLAG_ACTIVITY_CLEAR_TOP, MainActivity.class);


            // Not reached when any earlier step throws, so a failed save leaves the user on this
            // screen.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Item 0 overwrites the loaded row. Item 1 inserts a copy through addTemplate and leaves the
     * loaded row as it was. Dismissing the dialog saves nothing.
     */
    public void showConfirmation(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        String[] items = {"Update", "New service"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    updateTemplate(true);
                } else if (which == 1) {

                    addTemplate(true);
                }
            }
        });
        builder.show();
    }

    /**
     * Same hand-off as addTemplate, but using the loaded id. Unlike addTemplate, it does not blank
     * the media for TTS and has no try/catch.
     */
    public void updateTemplate(boolean value) {

        mTemplateDao.updateTemplate(mTemplateId, currentName, currentDescription, currentMode, 1, currentMedia, currentLevel,
                getFired(), currentText, currentPhoneNumber, currentEmail, currentType
        );
        Processor.resetConfiguration(ApptempleteACtivity.this, mTemplateDao, currentMode);
        Bundle args1 = new Bundle();
        args1.putLong("extra_key_new_template", mTemplateId);
        Globals.startGenericActivity(ApptempleteACtivity.this, args1, Intent.FLAG_ACTIVITY_CLEAR_TOP, MainActivity.class);

        finish();
    }

    /**
     * Returns 1 only for PLUGGED and UNPLUGGED and 0 otherwise. CHARGING_LEVEL gives 0, UNPLUGGED
     * gives 1, and a null mode gives 0 before any equals call.
     */
    private int getFired() {
        if (currentMode == null) {
            return 0;
        }
        Log.e("TAG", "getFired:  currentMode.hashCode(); " + currentMode.hashCode());
        if (!currentMode.equals("UNPLUGGED") && !currentMode.equals("PLUGGED")) {
            return 0;
        }
        return 1;
    }

    /**
     * Each service gets a stop request only when its own isRunning reports true, so stopping when
     * nothing plays sends no intents.
     */
    public static void stopAllRunningSoundTasks(Context context) {
        if (SoundService.isRunning()) {
            Log.e("TAG", "stopAllRunningSoundTasks: ");
            stopSoundService(context);
        }
        if (TTSService.isRunning()) {
            stopTTSService(context);
        }
    }

    /**
     * Stops the other service first so a media sound and speech do not overlap. MEDIA previews the
     * eMedia text and RINGTONE previews currentRingtone, not the eRingtoneType text. A type that
     * matches no case plays nothing.
     */
    public void startSoundPreview() {
        try {
            // An unknown type matches no case, and nothing plays.
            switch (currentType) {
                case "MEDIA":
                    stopTTSService(this);
                    performSoundTask(eMedia.getText().toString(), currentType, this);
                    break;
                case "RINGTONE":
                    Log.e("TAG", "startSoundPreview: "+currentRingtone);
                    stopTTSService(this);
                    performSoundTask(currentRingtone, currentType, this);
                    break;
                case "TTS":
                    stopSoundService(this);
                    performTTSTask(eText.getText().toString(), this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects text that Globals.isValidValue refuses, with a toast, before any service call. Valid
     * text is sent under TEXT with ID -1 instead of a stored template id.
     */
    public static void performTTSTask(String text, Context context) {
        try {
            if (!Globals.isValidValue(text)) {
                Toast.makeText(context, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("TEXT", text);
            bundle.putLong("ID", -1);
            Intent intent = new Intent(context, TTSService.class);
            intent.putExtras(bundle);
            context.startService(intent);
            Log.e("TAG", "performTTSTask: bundle" + bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the static SoundService.isStoppedByUser flag before the stop request, so it is already
     * set when the service stops.
     */
    public static void stopSoundService(Context context) {
        SoundService.isStoppedByUser=true;
        Intent intent = new Intent(context, SoundService.class);
        context.stopService(intent);
    }

    /**
     * Passes PATH, TYPE and ID -1 to SoundService with no check of the path, so an empty media box
     * still starts the service.
     */
    public static void performSoundTask(String path, String type, Context context) {
        try {
            Log.e("TAG", "performSoundTask:path = " + path);
            Log.e("TAG", "performSoundTask:type = " + type);
            Bundle bundle = new Bundle();
            bundle.putString("PATH", path);
            bundle.putString("TYPE", type);
            bundle.putLong("ID", -1);
            Intent intent = new Intent(context, SoundService.class);
            intent.putExtras(bundle);
            Log.e("TAG", "performSoundTask: bundle" + bundle);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopTTSService(Context context) {
        TTSService.isStoppedByUser=true;
        Intent intent = new Intent(context, TTSService.class);
        context.stopService(intent);
    }

    /**
     * Hides all six areas first, then shows the pair for the given type. Any other string leaves
     * every sound input hidden.
     */
    public void setTypeModuleVisibility(String str) {
        lMediaType.setVisibility(View.GONE);
        eMedia.setVisibility(View.GONE);
        eRingtoneType.setVisibility(View.GONE);
        tsetting.setVisibility(View.GONE);
        lRingToneType.setVisibility(View.GONE);
        lTTSType.setVisibility(View.GONE);
        switch (str) {
            case "RINGTONE":
                lRingToneType.setVisibility(View.VISIBLE);
                eRingtoneType.setVisibility(View.VISIBLE);
                return;
            case "TTS":
                lTTSType.setVisibility(View.VISIBLE);
                tsetting.setVisibility(View.VISIBLE);
                return;
            case "MEDIA":
                lMediaType.setVisibility(View.VISIBLE);
                eMedia.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Takes View visibility constants. The level modes show exactly one box, and the plug modes
     * pass GONE for both.
     */
    public void setLevelEditTextVisibility(int chargingVisibility, int dischargingVisibility) {
        chargeedit.setVisibility(chargingVisibility);
        dchargeedit.setVisibility(dischargingVisibility);
    }

    /**
     * Callers pass exactly one true, in the order plugged, unplugged, charging, discharging, so
     * only one mode radio is checked.
     */
    public void setseckedlist(boolean plug, boolean unplug, boolean charg, boolean disch) {
        rPlugged.setChecked(plug);
        rUnplugged.setChecked(unplug);
        rChargingLevel.setChecked(charg);
        rDischargingLevel.setChecked(disch);
    }

    /**
     * The order here is ringtone, media, TTS, which differs from the type order used elsewhere, so
     * callers must match it.
     */
    public void setseckedmedialist(boolean ringtone, boolean media, boolean tts) {
        rRingtoneType.setChecked(ringtone);
        rMediaType.setChecked(media);
        rTTSType.setChecked(tts);
    }

    /**
     * Closes the DAO opened in onCreate; after that, saving through mTemplateDao is not expected
     * to work.
     */
    @Override
    public void releaseResources() {
        mTemplateDao.close();
    }

    /**
     * Shows the items as a list and writes the chosen item's text into editText; its watcher, if
     * any, then copies the value.
     */
    public void showConfirmation(String[] items, EditText editText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                editText.setText(items[which]);
            }
        });
        builder.show();
    }

    /**
     * Opens the system text-to-speech settings screen with FLAG_ACTIVITY_NEW_TASK.
     */
    public void ttsSettings() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Asks for any openable document of any MIME type. If launching throws, an error toast is
     * shown and eMedia is left unchanged.
     */
    private void openFile(Uri pickerInitialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        try {
            openFileStartForResult.launch(intent);

        } catch (Exception e) {

            Globals.showToastMessage("error", this);
            e.printStackTrace();
        }
    }

    /**
     * Recolours both label groups from currentMode and currentType; it changes no radio check or
     * visibility.
     */
    private void refreshViews() {
        refreshModeView();
        refreshTypeView();
    }

    /**
     * Exactly one mode label turns bold and accent-coloured when currentMode is one of the four
     * values; any other value leaves all four in the default style.
     */
    private void refreshModeView() {
        TChargingLevel.setTextColor(currentMode.equals("CHARGING_LEVEL") ? colorAccent : colorDefault);
        TDischargingLevel.setTextColor(currentMode.equals("DISCHARGING_LEVEL") ? colorAccent : colorDefault);
        TPlugged.setTextColor(currentMode.equals("PLUGGED") ? colorAccent : colorDefault);
        TUnplugged.setTextColor(currentMode.equals("UNPLUGGED") ? colorAccent : colorDefault);
        TChargingLevel.setTypeface(currentMode.equals("CHARGING_LEVEL") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TDischargingLevel.setTypeface(currentMode.equals("DISCHARGING_LEVEL") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TPlugged.setTypeface(currentMode.equals("PLUGGED") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TUnplugged.setTypeface(currentMode.equals("UNPLUGGED") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Same highlighting for the three type labels, driven by currentType.
     */
    private void refreshTypeView() {
        TMediaType.setTextColor(currentType.equals("MEDIA") ? colorAccent : colorDefault);
        TRingtoneType.setTextColor(currentType.equals("RINGTONE") ? colorAccent : colorDefault);
        TTTSType.setTextColor(currentType.equals("TTS") ? colorAccent : colorDefault);
        TMediaType.setTypeface(currentType.equals("MEDIA") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TRingtoneType.setTypeface(currentType.equals("RINGTONE") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        TTTSType.setTypeface(currentType.equals("TTS") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
