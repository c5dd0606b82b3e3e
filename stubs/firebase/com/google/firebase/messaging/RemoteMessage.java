/*
 * Stand-in for Firebase's RemoteMessage, written for this project (see FirebaseMessaging in this
 * folder). It is built from the extras of the intent that delivers it: "gcm.notification.title"
 * and "gcm.notification.body" make the notification, every other string extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private static final String NOTIFICATION_PREFIX = "gcm.notification.";

	private final Map<String, String> data = new HashMap<String, String>();
	private Notification notification;

	public RemoteMessage(Bundle bundle) {
		for (String key : bundle.keySet()) {
			if (!key.startsWith(NOTIFICATION_PREFIX) && bundle.get(key) instanceof String) {
				data.put(key, bundle.getString(key));
			}
		}
		String title = bundle.getString(NOTIFICATION_PREFIX + "title");
		String body = bundle.getString(NOTIFICATION_PREFIX + "body");
		if (title != null || body != null) {
			notification = new Notification(title, body);
		}
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
