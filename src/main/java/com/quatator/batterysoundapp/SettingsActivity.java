/*
 * Runs the settings screen. Each checkbox change is saved at once to the "preferences" file
 * through Globals.savePreferences and raises the static settingsChanged flag. The sleep interval
 * is a start time and an end time in milliseconds, stored under sleep_interval_start and
 * sleep_interval_end, with 0 meaning unset. The nested TimePickerFragment asks for the start time,
 * then opens the end picker, and turns the interval on once the end is saved. Static fields hold
 * the activity, its resources and the sleep views so the static helpers and the fragment can reach
 * them, which means onCreate must run before any of those helpers.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Objects;

/**
 * releaseResources from ActivityDynamics is called from onDestroy, and onClick handles every
 * clickable view that initViews wires up.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, ActivityDynamics {
	
	/**
	 * Assigned in onCreate. The static helpers and TimePickerFragment read preferences and resolve
	 * resources through it and res.
	 */
	public static Activity activity;
	public static Resources res;
	private Toolbar tTopBar;
	
	/**
	 * In-memory copy of the sleep_interval_enabled preference. initViews loads it,
	 * enableSleepInterval changes and saves it, and releaseResources sets it back to false without
	 * touching the stored value.
	 */
	public static boolean sleepIntervalEnabled = false;
	public static TextView tSleepStart;
	public static TextView tSleepEnd;
	public static ImageView bSleepInterval;
	public static ImageView save;

	public View lSleepStart;
	public View lSleepEnd;
	public CheckBox cIgnoreAudioProfile;
	public CheckBox cMaxVolume;
	public CheckBox cEnableTaskRepeater;
	public CheckBox cInCallDisabled;
	
	/*DATA*/
	public boolean ignoreAudioProfile = true;
	public boolean inCallDisabled = false;
	public boolean maxMediaVolume = false;
	public boolean taskRepeaterEnabled = true;
	/**
	 * Set to true after any stored setting changes, including a restore or a picked time, and
	 * reset only by releaseResources.
	 */
	public static boolean settingsChanged = false;
	/**
	 * Set only by the save button, and nothing in this file sets it back to false.
	 */
	public static boolean result = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		res = getResources();
		
		setContentView(R.layout.activity_settings);

		tTopBar = findViewById(R.id.tTopBar);
		setSupportActionBar(tTopBar);
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes the
		// screen.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);

		initViews();

		TopOnAdsHelper.ShowBANNERAD(this, findViewById(R.id.banner_ad), TopOnAdsHelper.bannerId, TopOnAdsHelper.scenario_banner_SettingsActivity);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}
	
	/*MENU*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_settings, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns false, including the home and restore items that are handled.
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return false;
		}
		else
			if (itemId == R.id.restore) {
				restoreSettings();
				return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Writes each default and shows it on its checkbox. The defaults are the same ones initViews
	 * passes to loadBooleanPreferences: true, false, false, true. The sleep interval is switched
	 * off and cleared first. An exception is only printed, so keys written before it stay written.
	 */
	private void restoreSettings() {
		try {
			restoreSleepIntervalSettings();
			Globals.savePreferences("ignore_audio_profile", true, "preferences", SettingsActivity.activity);
			cIgnoreAudioProfile.setChecked(true);
			Globals.savePreferences("max_media_volume", false, "preferences", SettingsActivity.activity);
			cMaxVolume.setChecked(false);
			Globals.savePreferences("in_call_disabled", false, "preferences", activity);
			cInCallDisabled.setChecked(false);
			Globals.savePreferences("task_repeater_enabled", true, "preferences", activity);
			cEnableTaskRepeater.setChecked(true);
			settingsChanged = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*INIT VIEWS AND VARS*/
	private void initViews() {
		/*SLEEP INTERVAL*/
		lSleepStart = findViewById(R.id.lSleepStart);
		lSleepStart.setOnClickListener(this);
		tSleepStart = findViewById(R.id.tSleepStart);
		// A stored 0 leaves the label with the text from the layout, because only positive times
		// are formatted.
		long startSleepInterval = getStartSleepInterval();
		if (startSleepInterval>0) {
			tSleepStart.setText(DateHelper.getTime(startSleepInterval, java.text.DateFormat.SHORT));
		}
		lSleepEnd = findViewById(R.id.lSleepEnd);
		lSleepEnd.setOnClickListener(this);
		tSleepEnd = findViewById(R.id.tSleepEnd);
		long endSleepInterval = getEndSleepInterval();
		if (endSleepInterval>0) {
			tSleepEnd.setText(DateHelper.getTime(endSleepInterval, java.text.DateFormat.SHORT));
		}
		bSleepInterval = findViewById(R.id.bSleepInterval);
		bSleepInterval.setOnClickListener(this);
		
		save= findViewById(R.id.savedetails);
		save.setOnClickListener(this);
		// Must be loaded before refreshSleepIntervalView, which reads this static flag to choose
		// the button's look.
		sleepIntervalEnabled = Globals.loadBooleanPreferences("sleep_interval_enabled", "preferences", activity, false);
		refreshSleepIntervalView();
		
		/*GENERAL SETTINGS*/
		cIgnoreAudioProfile = findViewById(R.id.cIgnoreAudioProfile);
		cIgnoreAudioProfile.setText(Html.fromHtml(getString(R.string.ignore_audio_profile)));
		cIgnoreAudioProfile.setOnClickListener(this);
		ignoreAudioProfile = Globals.loadBooleanPreferences("ignore_audio_profile", "preferences", activity, true);
		cIgnoreAudioProfile.setChecked(ignoreAudioProfile);

		cMaxVolume = findViewById(R.id.cMaxVolume);
		cMaxVolume.setOnClickListener(this);
		maxMediaVolume = Globals.loadBooleanPreferences("max_media_volume", "preferences", activity, false);
		cMaxVolume.setChecked(maxMediaVolume);

		cInCallDisabled = findViewById(R.id.cInCallDisabled);
		cInCallDisabled.setOnClickListener(this);
		inCallDisabled = Globals.loadBooleanPreferences("in_call_disabled", "preferences", activity, false);
		cInCallDisabled.setChecked(inCallDisabled);
		
		cEnableTaskRepeater = findViewById(R.id.cEnableTaskRepeater);
		cEnableTaskRepeater.setText(Html.fromHtml(getString(R.string.enable_notification_sound_repetition)));
		cEnableTaskRepeater.setOnClickListener(this);
		taskRepeaterEnabled = Globals.loadBooleanPreferences("task_repeater_enabled", "preferences", activity, true);
		cEnableTaskRepeater.setChecked(taskRepeaterEnabled);
		
	}


	//launcher to check permission callback
	ActivityResultLauncher<Intent> checkNotificationPolicyAccessStartForResult = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Runs on return from the system notification-policy screen, whatever its
					// result code. The checkbox and the stored max_media_volume follow a fresh
					// access check, so coming back without granting access leaves the box
					// unchecked.
					boolean allowed = Globals.checkNotificationPolicyAccess(activity);
					cMaxVolume.setChecked(allowed);
					Globals.savePreferences("max_media_volume" , allowed, "preferences", activity);
					settingsChanged = true;
				}
			});

	private static final int ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS_CALLBACK_CODE = 0;
	
	/*TIME PICKER*/
	public static void showTimePickerDialog(FragmentManager supportFragmentManager, String preferenceKey, TextView textView, String title) {
		// The key and target label go to the fragment's fields. The key and title also go into its
		// arguments, so a rebuilt picker can recover them.
		DialogFragment fragment = new TimePickerFragment(preferenceKey, textView, title);
		fragment.show(supportFragmentManager, "timePicker");
	}
	
	@Override
	public void releaseResources() {
		// Clears only the in-memory flags, and the stored preferences keep their values.
		sleepIntervalEnabled = false;
		settingsChanged = false;
	}

	/*CLICK LISTENER*/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bSleepInterval) {
			// If either time is unset, the button starts the picking flow instead of toggling. For
			// example, with start 0 and end set, the start picker opens. With both times set, it
			// flips the flag and saves it.
			long startSleepInterval = getStartSleepInterval();
			long endSleepInterval = getEndSleepInterval();
			if (startSleepInterval <= 0 || endSleepInterval <= 0) {
				showTimePickerDialog(getSupportFragmentManager(), "sleep_interval_start", tSleepStart, "start");
			}
			else {
				enableSleepInterval(!sleepIntervalEnabled);
				Globals.showToastMessage("sleep_mode "+(sleepIntervalEnabled ? res.getString(R.string.enabled) : res.getString(R.string.disabled)), activity);
				settingsChanged = true;
			}
		}
		else 
			if (id == R.id.lSleepStart) {
			showTimePickerDialog(getSupportFragmentManager(), "sleep_interval_start", tSleepStart, "start");
		}
		else 
			if (id == R.id.lSleepEnd) {
			// The end picker opens only after a start exists, so with start 0 the tap does
			// nothing.
			long startSleepInterval = getStartSleepInterval();
			if (startSleepInterval > 0) {
				showTimePickerDialog(getSupportFragmentManager(), "sleep_interval_end", tSleepEnd, "end");
			}
		}
		else 
			if (id == R.id.cIgnoreAudioProfile) {
			Globals.savePreferences("ignore_audio_profile", cIgnoreAudioProfile.isChecked(), "preferences", activity);
			settingsChanged = true;
		}
		else 
			if (id == R.id.cMaxVolume) {
			// Checking the box first checks notification policy access. Without access the box is
			// unchecked, false is saved below, and the system access screen opens. The launcher
			// callback checks again and saves the outcome on return.
			if (cMaxVolume.isChecked()){
				boolean allowed = Globals.checkNotificationPolicyAccess(activity);
				cMaxVolume.setChecked(allowed);
				if (!allowed) {
					Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					checkNotificationPolicyAccessStartForResult.launch(intent);
				}
			}
			Globals.savePreferences("max_media_volume", cMaxVolume.isChecked(), "preferences", activity);
			settingsChanged = true;
		}
		else 
			if (id == R.id.cInCallDisabled) {
			Globals.savePreferences("in_call_disabled", cInCallDisabled.isChecked(), "preferences", activity);
			settingsChanged = true;
		}
		else 
			if (id == R.id.cEnableTaskRepeater) {
			Globals.savePreferences("task_repeater_enabled", cEnableTaskRepeater.isChecked(), "preferences", activity);
			settingsChanged = true;
		}
		else if (id == R.id.savedetails) {
			result = true;
			onBackPressed();
		}
	}
	
	/*HELPER*/
	public long getStartSleepInterval() {
		// The default 0L stands for an unset time, as tested by initViews and onClick.
		return loadLongPreferences("sleep_interval_start", "preferences", SettingsActivity.activity, 0l);
	}
	
	public long getEndSleepInterval() {
		return loadLongPreferences("sleep_interval_end", "preferences", SettingsActivity.activity, 0l);
	}
	
	/**
	 * Reads a long from the private SharedPreferences file named by filename. defaultval comes back
	 * when the key is absent.
	 */
	public static long loadLongPreferences(String key, String filename, Context context, long defaultval) {
		Log.e("TAG", "loadLongPreferences: "+key );
		Log.e("TAG", "loadLongPreferences: "+defaultval );
		return context.getSharedPreferences(filename, MODE_PRIVATE).getLong(key, defaultval);
	}
	
	/**
	 * Updates the static flag, persists it and repaints the button.
	 */
	public static void enableSleepInterval(boolean enabled) {
		sleepIntervalEnabled = enabled;
		Globals.savePreferences("sleep_interval_enabled", sleepIntervalEnabled, "preferences", activity);
		refreshSleepIntervalView();
	}
	
	/**
	 * Resolves the drawable and mipmap by name at run time. One pair is used when the interval is
	 * enabled and another when it is disabled. getIdentifier yields 0 for a name it cannot find.
	 * Needs bSleepInterval, res and activity to be set by onCreate.
	 */
	public static void refreshSleepIntervalView() {
		if (sleepIntervalEnabled) {
			bSleepInterval.setBackgroundResource(res.getIdentifier("deep_orange_500_circle_drawable", "drawable", activity.getPackageName()));
			int sleepIntervalResource = res.getIdentifier("com.quatator.batterysoundapp:mipmap/ic_snooze_white_24dp", null, null);
			bSleepInterval.setImageResource(sleepIntervalResource);
		}
		else {
			bSleepInterval.setBackgroundResource(res.getIdentifier("blue_grey_500_circle_drawable", "drawable", activity.getPackageName()));
			int sleepIntervalResource = res.getIdentifier("com.quatator.batterysoundapp:mipmap/ic_alarm_off_white_24dp", null, null);
			bSleepInterval.setImageResource(sleepIntervalResource);
		}
	}

	/**
	 * Switches the interval off, zeroes both stored times and shows "-" in both labels. It is
	 * called by restoreSettings and by a picker dismissed without a chosen time.
	 */
	public static void restoreSleepIntervalSettings() {
		enableSleepInterval(false);
		Globals.savePreferences("sleep_interval_start", 0l, "preferences", activity);
		tSleepStart.setText("-");
		Globals.savePreferences("sleep_interval_end", 0l, "preferences", activity);
		tSleepEnd.setText("-");
		settingsChanged = true;
	}
	
	/*------------------------------------------------TIME PICKER FRAGMENT-----------------------------------------------------*/
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		private String preferenceKey;
		private TextView textView;
		long time;
		private String title;
		/**
		 * Becomes true once onTimeSet has stored a value, and onDismiss uses it to tell a
		 * completed pick from a cancel.
		 */
		boolean timeSet = false;
		
		/**
		 * Used by the system to rebuild the picker, for example after a rotation.
		 */
		public TimePickerFragment() {
			super();
		}

		public TimePickerFragment(String preferenceKey, TextView textView, String title) {
			super();
			this.preferenceKey = preferenceKey;
			this.textView = textView;
			this.title = title;
			time = 0L;
			Bundle args = new Bundle();
			args.putString("preference_key", preferenceKey);
			args.putString("title", title);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A rebuilt picker takes its key and title from the arguments and its label from the
			// new screen.
			if (textView == null) {
				preferenceKey = getArguments().getString("preference_key");
				title = getArguments().getString("title");
				// Any key other than sleep_interval_start maps to the end label.
				textView = preferenceKey.equals("sleep_interval_start") ? tSleepStart : tSleepEnd;
			}
			// Use the current time as the default values for the picker.
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it.
			TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity())
			);
			timePickerDialog.setTitle(title);
			return timePickerDialog;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (view.isShown()) {
				// Keeps today's date and replaces the hour and minute, zeroing seconds and
				// milliseconds. For example, picking 22:30 stores today at 22:30:00.000 in epoch
				// milliseconds, so the stored number depends on the day it was picked.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				time = calendar.getTimeInMillis();
				textView.setText(DateHelper.getTime(time, java.text.DateFormat.SHORT));
				Globals.savePreferences(preferenceKey, time, "preferences", getActivity());
				settingsChanged = true;
				timeSet = true;
				// Saving the start leads straight to the end picker, and saving the end turns the
				// interval on. A full pick therefore goes start, then end, then enabled.
				if (preferenceKey.equals("sleep_interval_start")) {
					showTimePickerDialog(getParentFragmentManager(), "sleep_interval_end", tSleepEnd, "end_sleep_mode");
				}
				else {
					enableSleepInterval(true);
				}
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			long endSleep = loadLongPreferences("sleep_interval_end", "preferences", SettingsActivity.activity, 0l);
			long startSleep = loadLongPreferences("sleep_interval_start", "preferences", SettingsActivity.activity, 0l);
			// timeSet belongs to this dialog only. Cancelling the end picker after a start was
			// chosen therefore still clears both ends. A rotation dismisses it too, but the rebuilt
			// picker goes on, so that is no cancel.
			if (timeSet || getActivity().isChangingConfigurations())return;
			// Only a dismissal with no time picked reaches this check. If either stored time is
			// still 0, the whole interval is cleared. If both are stored, an earlier interval
			// survives the cancel.
			if (startSleep == 0 || endSleep == 0) {
				SettingsActivity.restoreSleepIntervalSettings();
			}
			
		}
	}

}
