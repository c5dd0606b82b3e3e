/*
 * Stand-in for Firebase Analytics, written for this project because the real SDK needs Google's
 * servers and Play services. It sends nothing: it keeps the last screen it was told about.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private String currentScreen;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		currentScreen = screenName;
	}

	public String getCurrentScreen() {
		return currentScreen;
	}
}
