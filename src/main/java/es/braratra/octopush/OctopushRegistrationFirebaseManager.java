/*
 * Fetches the Firebase instance ID token on a fresh thread, stores it in the shared
 * OctopushSession, and registers the device with the server when a registration attempt is pending
 * or a registration is already stored. The token arrives through task listeners, while the local
 * "registrationComplete" broadcast is sent as soon as those listeners are attached, so a receiver
 * may run before the token is saved. The server result goes to the callback of the pending
 * attempt, or nowhere when the current user is re-registered.
 */
package es.braratra.octopush;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

@SuppressWarnings("deprecation")
public class OctopushRegistrationFirebaseManager {

	/**
	 * Besides naming the class, this constant is the monitor for the synchronized block in
	 * setupFirebaseToken.
	 */
	private static final String LOG_TAG = "es.braratra.octopush.OctopushRegistrationFirebaseManager";

	/**
	 * Set by each sendRegistrationToServer call and read by the API listener only when the server
	 * answers, not copied at send time.
	 */
	private OctopushCallback.Empty octopushCallback;

	/**
	 * Returns at once; each call starts a new thread and keeps no handle to it, so calls are
	 * neither joined nor deduplicated.
	 */
	public void register(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				setupFirebaseToken(context);
			}
		});
		thread.start();
	}

	/**
	 * Only requests the token here; the success listener saves it and may call
	 * sendRegistrationToServer, and a failure clears the registered flag only when an attempt is
	 * pending.
	 */
	private void setupFirebaseToken(final Context context) {
		final OctopushSession octopushSession = OctopushSession.getInstance();

		try {
			synchronized (LOG_TAG) {
				FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
				// The listeners run later, when the instance ID task succeeds or fails. A failure
				// changes the stored registered flag as the catch below does.
				instanceID.getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String token = instanceIdResult.getToken();
						octopushSession.setToken(token, true);
						// A stored registration is re-sent with the new token even when no attempt
						// is pending, so the server learns of refreshed tokens.
						if (octopushSession.isTryRegister() || octopushSession.isRegistered(true)) {
							sendRegistrationToServer();
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						if (octopushSession.isTryRegister()) {
							octopushSession.setRegistered(false, true);
						}
					}
				});
			}
		} catch (Exception e) {
			// Without a pending attempt an exception leaves the stored registered flag as it was.
			if (octopushSession.isTryRegister()) {
				octopushSession.setRegistered(false, true);
			}
		}

		// Sent whether the token request was started or threw, and before its listeners have run.
		Intent registrationCompleteIntent = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(context).sendBroadcast(registrationCompleteIntent);
	}

	/**
	 * The user ID and callback come from the pending attempt when there is one; otherwise the
	 * stored user ID is used and no one is told the result.
	 */
	private void sendRegistrationToServer() {
		OctopushSession octopushSession = OctopushSession.getInstance();

		String userId;
		if (octopushSession.isTryRegister()) {
			userId = octopushSession.getTryRegister().getUserId();
			octopushCallback = octopushSession.getTryRegister().getCallback();
		} else {
			// Use current user
			userId = octopushSession.getUserId(true);
			octopushCallback = null;
		}

		// Register the current device
		OctopushDeviceDTO octopushDeviceDTO = new OctopushDeviceDTO(userId, octopushSession.getDeviceUUID(false), octopushSession.getAppKey(), octopushSession.getAppVersion(), 1);
		// Reads the token back from preferences, where setToken(token, true) has just committed
		// it.
		octopushDeviceDTO.setToken(octopushSession.getToken(true));

		OctopushDeviceApiManager octopushDeviceApiManager = new OctopushDeviceApiManager();
		octopushDeviceApiManager.register(octopushDeviceDTO, new OctopushRegisterApiListener() {
			@Override
			public void onSuccess() {
				// A null callback, as in the stored-user path, means the server result is dropped.
				if (octopushCallback != null) {
					octopushCallback.onSuccess();
				}
			}

			@Override
			public void onError(OctopushError octopushError) {
				if (octopushCallback != null) {
					octopushCallback.onError(octopushError);
				}
			}
		});
	}
}
