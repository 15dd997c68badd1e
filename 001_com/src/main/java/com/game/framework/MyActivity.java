/*
 * Launcher activity that stores itself in the static instance field and keeps the intent that
 * started it. It then starts the activity class named by START_CLASS_NAME within this application.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyActivity extends Activity {

	public static final String START_CLASS_NAME = "com.game.framework.unity.MainActivity";

	public static MyActivity instance = null;

	private Intent myIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		myIntent = getIntent();
		Intent intent = new Intent();
		
		intent.setClassName(getApplicationContext(), START_CLASS_NAME);
		startActivity(intent);

	}

	public Intent getMyIntent() {
		return myIntent;
	}
}
