/*
 * Stand-in for Google Play services' Task, written for this project because the real library
 * needs Play services. A Task here is already complete when it is handed out.
 */
package com.google.android.gms.tasks;

public class Task<T> {

	private final boolean successful;

	public Task(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * The task is already complete, so the listener runs at once.
	 */
	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
