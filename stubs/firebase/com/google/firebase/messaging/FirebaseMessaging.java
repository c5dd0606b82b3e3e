/*
 * Stand-in for Firebase Cloud Messaging, written for this project because the real SDK needs
 * Google's servers and Play services. It keeps the topics it is subscribed to; its tasks complete
 * at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public Task<Void> subscribeToTopic(String topic) {
		topics.add(topic);
		return new Task<Void>(true);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		return new Task<Void>(true);
	}

	public Set<String> getSubscribedTopics() {
		return topics;
	}
}
