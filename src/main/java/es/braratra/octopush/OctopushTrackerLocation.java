/*
 * Wraps a GoogleApiClient with the fused location provider to deliver periodic locations to a
 * tracker listener. The constructor reads the tracker interval from OctopushSession, builds the
 * client with the caller's connection callbacks and starts connecting. requestLocation starts
 * updates only once the client is connected; before that it just connects, so it must be called
 * again, for example from the connection callback. stopRequestLocation removes the updates and
 * finish disconnects and drops the client, which the next requestLocation rebuilds.
 */
package es.braratra.octopush;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class OctopushTrackerLocation {

	private Context ctx;

	private static final String LOG_TAG = "OctopushTrackerLocation";

	private Location lastLocation;
	private GoogleApiClient googleApiClient;
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
	private OctopushTrackerSendLocationService.TrackerLocationListener trackerLocationListener;
	private boolean isRequestingLocationUpdates;
	private LocationRequest locationRequest;
	private LocationListener locationListener;
	private FusedLocationProviderApi fusedLocationProviderApi;
	/**
	 * Interval in milliseconds, read once at construction; later session changes do not reach the
	 * cached location request.
	 */
	private Long minTime;
	private Float minDistance;

	public OctopushTrackerLocation(Context ctx, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
		this.ctx = ctx;
		this.connectionCallbacks = connectionCallbacks;
		isRequestingLocationUpdates = false;
		init();
	}

	private void init() {
		// Both fields are still null when the constructor calls init, so these defaults always
		// apply there.
		if (minTime == null) {
			minTime = OctopushSession.getInstance().getTrackerInterval(true);
		}
		if (minDistance == null) {
			minDistance = 0F;
		}

		googleApiClient();
		googleApiClientConnect();
	}

	private void googleApiClient() {
		if (googleApiClient == null) {
			// The connection failure listener registered here ignores failures.
			googleApiClient = new GoogleApiClient.Builder(ctx)
					.addConnectionCallbacks(connectionCallbacks)
					.addOnConnectionFailedListener(getConnectionFailedListener())
					.addApi(LocationServices.API)
					.build();
		}
	}

	private void googleApiClientConnect() {
		if ((googleApiClient != null) && !googleApiClient.isConnected()) {
			googleApiClient.connect();
		}
	}

	/**
	 * Built once and cached. Both intervals are the tracker's minTime.
	 */
	private LocationRequest getLocationRequest() {
		// Cached, so the interval fixed on first use stays even if minTime changes.
		if (locationRequest == null) {
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			locationRequest.setInterval(minTime);
			locationRequest.setFastestInterval(minTime);
		}

		return locationRequest;
	}

	public Location getLastLoc() {
		// A null answer from the provider keeps the previous location rather than clearing it.
		Location tmpLocation = getFusedLocationProviderApi().getLastLocation(googleApiClient);
		if (tmpLocation != null) {
			lastLocation = tmpLocation;
		}
		return lastLocation;
	}

	private FusedLocationProviderApi getFusedLocationProviderApi() {
		if (fusedLocationProviderApi == null) {
			fusedLocationProviderApi = LocationServices.FusedLocationApi;
		}
		return fusedLocationProviderApi;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	private GoogleApiClient.OnConnectionFailedListener getConnectionFailedListener() {
		return new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

			}
		};
	}

	/**
	 * While not connected the listener is not stored and no updates start; while updates are
	 * active a new listener is ignored.
	 */
	public void requestLocation(OctopushTrackerSendLocationService.TrackerLocationListener trackerLocationListener) {
		googleApiClient();
		// Check to see if the GoogleApi is connected and requestingLocation is already
		// in progress. If the device is already connected and requesting, then ignore
		// this request.
		if ((googleApiClient != null) && !isRequestingLocationUpdates) {
			if (!googleApiClient.isConnected()) {
				googleApiClient.connect();
			} else {

				this.trackerLocationListener = trackerLocationListener;
				isRequestingLocationUpdates = true;

				getFusedLocationProviderApi().requestLocationUpdates(googleApiClient, getLocationRequest(), getLocationListener());
			}
		}
	}

	public void stopRequestLocation() {
		if (isRequestingLocationUpdates) {
			// The flag is cleared first so a repeated call does nothing; the stored listener is
			// kept.
			isRequestingLocationUpdates = false;
			getFusedLocationProviderApi().removeLocationUpdates(googleApiClient, getLocationListener());
		}
	}

	/**
	 * One listener instance is reused so removeLocationUpdates matches the one passed to
	 * requestLocationUpdates.
	 */
	private LocationListener getLocationListener() {
		if (locationListener == null) {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (trackerLocationListener != null) {
						trackerLocationListener.onLocationChanged(location);
					}
				}
			};
		}

		return locationListener;
	}

	/**
	 * Nulling the client lets googleApiClient() build a fresh one on the next requestLocation.
	 */
	public void finish() {
		if (googleApiClient != null) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

}
