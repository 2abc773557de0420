package com.rendatec.eventpicture.prod;

import android.app.Application;

import com.parse.Parse;

/**
 * The app's start: it initializes the Parse SDK from the settings in res/values/strings.xml before
 * any screen opens.
 */
public class EventPictureApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
