/*
 * Shows a troubleshooting screen on the permission layout. The title and message come from the
 * troubleshooting strings and are set again on every resume. The action view opens the app's
 * system info page through Globals.openAppInfo and then closes the screen, while the close view
 * only closes it.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TroubleshootingActivity extends Activity implements View.OnClickListener, ActivityDynamics{
	
	private Activity activity;
	Resources res;

	TextView privacy;
	TextView tWelcomeTitle;
	TextView tWelcomeMessage;
	TextView tWelcomeSuggestion;

	View vWelcome;
	ImageView iWelcomeIndicator;
	ImageView iWelcomeActionIndicator;
	View vWelcomeHelp;
	View vWelcomeAction;

	ImageView vClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		this.activity = this;

		res = getResources();
		
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	/*INITIALIZATION*/
	private void initViews() {
		vWelcome = findViewById(R.id.vWelcome);
		// The background colour is set in code, replacing whatever the layout gives this view.
		vWelcome.setBackgroundColor(getColor(R.color.purple_700));
		tWelcomeTitle = findViewById(R.id.tWelcomeTitle);
		tWelcomeMessage = findViewById(R.id.tWelcomeMessage);
		tWelcomeSuggestion = findViewById(R.id.tWelcomeSuggestion);
		vWelcomeAction= findViewById(R.id.vWelcomeAction);
		vWelcomeAction.setOnClickListener(this);

		privacy = findViewById(R.id.privacy);

		vClose = findViewById(R.id.vClose);
		vClose.setOnClickListener(this);
	}

	/**
	 * Called from onResume rather than onCreate, so the texts are set again each time the screen
	 * comes back to the foreground.
	 */
	private void refreshViews() {
		tWelcomeTitle.setText(res.getString(R.string.troubleshooting_title));
		tWelcomeMessage.setText(res.getString(R.string.troubleshooting_message));
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		int id = v.getId();
		if (id == R.id.vWelcomeAction) {
			Globals.openAppInfo(activity, this.getPackageName());
			finish();
		} else if (id == R.id.vClose) {
			finish();
		}
	}

	@Override
	public void releaseResources() {}
}
