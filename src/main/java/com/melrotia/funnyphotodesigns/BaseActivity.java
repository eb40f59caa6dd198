/*
 * Base class for the app's screens. Every onCreate makes sure the shared ImageLoader singleton
 * holds a default configuration, so a subclass can display images right after calling
 * super.onCreate. It also gives subclasses small helpers that return the activity itself or
 * forward to OnlineServices.
 */
package com.melrotia.funnyphotodesigns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melrotia.funnyphotodesigns.services.OnlineServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the image loader is set up once, before any screen displays an image
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Starts the request from the given activity, so that activity's onActivityResult receives
	 * requestCode, not this one's.
	 */
	public void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	public void initOnlineServices() {
		OnlineServices.init(this);
	}

	public void startOnlineServices() {
		OnlineServices.start(this);
	}
}
