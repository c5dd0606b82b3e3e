/*
 * Holds the library's process-wide state as a lazily created singleton: token, user ID, device
 * UUID, registered and tracker settings, plus the pending registration attempt and receiver class
 * kept only in memory. initialize(context) must run first, since the preferences, app key, version
 * and base URL all read the stored context. Getters take a loadFromPreferences flag that rereads
 * the ObscuredSharedPreferences file "pref_octopush" or falls back to it when the cached value is
 * empty or false. Every setter that saves rewrites all persisted fields at once from memory.
 */
package es.braratra.octopush;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.util.Calendar;

public class OctopushSession  {

	private static OctopushSession octopushSession;

	private OctopushUser octopushUser = null;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, below the int maximum of 2,147,483,647, so the int
	 * product does not overflow before widening to long.
	 */
	private long expirationTime = 0;
	private long locationDate = 0;

	private static final String LOG_TAG = OctopushSession.class.getName();

	/**
	 * Kept non-null for the getters: getStringPreference calls isEmpty() on the cached value.
	 */
	private transient String token = "";
	private transient String userId = "";
	private String deviceUUID = "";
	private boolean registered = false;
	private boolean trackerEnabled = false;
	private Long trackerInterval = 0L;
	private OctopushTryRegister tryRegister = null;
	/**
	 * Static, and built from the context passed to initialize the first time any preference is
	 * touched.
	 */
	private static SharedPreferences sharedPreferences;

	private transient Context context;

	private transient Class receiverClass;


	private OctopushSession() {
		octopushUser = null;
		expirationTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;

		locationDate = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * The null check is repeated inside the class lock so that two threads racing here create at
	 * most one instance.
	 */
	protected static OctopushSession getInstance() {

		if (octopushSession == null) {
			synchronized (OctopushSession.class) {
				if (octopushSession == null)
					octopushSession = new OctopushSession();
			}
		}
		return octopushSession;
	}

	/**
	 * Must be called before any getter or setter that touches preferences, since
	 * getSharedPreferences needs the context.
	 */
	void initialize(Context context) {
		this.context = context;
		loadSession();
	}

	Context getOctopushContext() {
		return context;
	}

	/**
	 * Refills the cache from preferences; the trackerInterval getter also writes its own field
	 * along the way.
	 */
	private void loadSession() {
		token = getToken(true);
		userId = getUserId(true);
		deviceUUID = loadDeviceUUID(getSharedPreferences());
		registered = isRegistered(true);
		trackerEnabled = isTrackerEnabled(true);
		trackerInterval = getTrackerInterval(true);
	}

	/**
	 * A stored UUID wins; otherwise one is generated and committed synchronously so later launches
	 * reuse it.
	 */
	private String loadDeviceUUID(SharedPreferences prefs) {
		// We obtain the deviceUUID from the preferences
		String uuidEnc = prefs.getString("preferences_device_uuid_key", "");

		if (uuidEnc != null && !uuidEnc.isEmpty()) {
			return uuidEnc;
		}

		String deviceUUID = IdentificationManager.getOpenUUID(context);
		prefs.edit().putString("preferences_device_uuid_key", deviceUUID).commit();

		return deviceUUID;
	}

	/**
	 * Writes the in-memory copy of all five values, so saving one setter also persists fields
	 * changed earlier without saving; the device UUID is stored only by loadDeviceUUID, and a null
	 * token leaves the stored token in place.
	 */
	private void saveSession() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (token != null) {
			editor.putString("octopush_token_key", this.token);
		}
		editor.putString("octopush_user_id_key", this.userId);
		editor.putBoolean("octopush_registered_key", this.registered);
		editor.putBoolean("octopush_tracker_enabled_key", this.trackerEnabled);
		editor.putLong("octopush_tracker_interval_key", this.trackerInterval);
		editor.commit();
	}

	private SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = new ObscuredSharedPreferences(context, context.getSharedPreferences("pref_octopush", Context.MODE_PRIVATE));
		}
		return sharedPreferences;
	}

	public String getToken(boolean loadFromPreferences) {
		return getStringPreference(token, "octopush_token_key", loadFromPreferences);
	}

	public boolean hasToken() {
		return !getToken(true).isEmpty();
	}

	public String getUserId(boolean loadFromPreferences) {
		return getStringPreference(userId, "octopush_user_id_key", loadFromPreferences);
	}

	public String getDeviceUUID(boolean loadFromPreferences) {
		return getStringPreference(deviceUUID, "preferences_device_uuid_key", loadFromPreferences);
	}

	boolean isRegistered(boolean loadFromPreferences) {
		return getBooleanPreference(registered, "octopush_registered_key", loadFromPreferences);
	}

	public boolean isTrackerEnabled(boolean loadFromPreferences) {
		return getBooleanPreference(trackerEnabled, "octopush_tracker_enabled_key", loadFromPreferences);
	}

	/**
	 * Unlike the other getters this one updates the cached field; a cached 0 forces a read, and a
	 * missing key gives 0.
	 */
	public Long getTrackerInterval(boolean loadFromPreferences) {
		if (loadFromPreferences || (0 == trackerInterval)) {
			trackerInterval = getSharedPreferences().getLong("octopush_tracker_interval_key", 0);
		}
		return trackerInterval;
	}

	/**
	 * A cached false always rereads, so with the flag false only a cached true is returned as is.
	 */
	private boolean getBooleanPreference(boolean currentValue, String key, boolean loadFromPreferences) {
		return (loadFromPreferences || !currentValue) ? getSharedPreferences().getBoolean(key, false) : currentValue;
	}

	/**
	 * Example: with a cached "" and a stored "abc", getToken(false) returns "abc" but leaves the
	 * field "".
	 */
	private String getStringPreference(String currentValue, String key, boolean loadFromPreferences) {
		return (loadFromPreferences || currentValue.isEmpty()) ? getSharedPreferences().getString(key, "") : currentValue;
	}

	protected String getAppKey() {
		return context.getString(R.string.OCTOPUSH_APP_KEY);
	}

	protected String getAppVersion() {
		return OctopushUtils.getAppVersion(context);
	}

	OctopushDeviceDTO getOctopushDeviceDTO() {
		// Builds the device description through OctopushRegister.Builder with the user ID read
		// from preferences.
		return new OctopushRegister.Builder().idUser(getUserId(true)).build().getRegisteredDevice();
	}

	public boolean isTryRegister() {
		return (tryRegister != null);
	}

	protected OctopushTryRegister getTryRegister() {
		return tryRegister;
	}


	public void setToken(String token, boolean saveToPreferences) {
		this.token = token;
		if (saveToPreferences) {
			saveSession();
		}
	}

	public void setUserId(String userId, boolean saveToPreferences) {
		this.userId = userId;
		if (saveToPreferences) {
			saveSession();
		}
	}

	public void setRegistered(boolean registered, boolean saveToPreferences) {
		this.registered = registered;
		if (saveToPreferences) {
			saveSession();
		}
	}

	public void setTrackerEnabled(boolean trackerEnabled, boolean saveToPreferences) {
		this.trackerEnabled = trackerEnabled;
		if (saveToPreferences) {
			saveSession();
		}
	}

	/**
	 * Null or anything under 60,000 ms becomes 43,200,000 ms; for example 30,000 is replaced,
	 * 60,000 is kept.
	 */
	public void setTrackerInterval(Long trackerInterval, boolean saveToPreferences) {
		if ((trackerInterval != null) && (trackerInterval >= 60000L)) {
			this.trackerInterval = trackerInterval;
		} else {
			this.trackerInterval = 43200000L;
		}
		if (saveToPreferences) {
			saveSession();
		}
	}

	/**
	 * Kept only in memory and read by the registration manager to pick the user ID and callback.
	 */
	void setTryRegister(String userId, OctopushCallback.Empty callback) {
		this.tryRegister = new OctopushTryRegister(userId, callback);
	}

	void clearTryRegister() {
		this.tryRegister = null;
	}

	/**
	 * An empty OCTOPUSH_ENDPOINT resource selects the built-in default URL.
	 */
	String getBaseUrl() {
		String octopushEndPoint = context.getString(R.string.OCTOPUSH_ENDPOINT);
		return !octopushEndPoint.isEmpty() ? octopushEndPoint : "https://api.example/octopus-rs";
	}

	public Class getReceiverClass() {
		return receiverClass;
	}

	void setReceiverClass(Class receiverClass) {
		this.receiverClass = receiverClass;
	}

	@Override public String toString() {
		// Serializes the instance fields but the token, the user ID, the context and the receiver
		// class.
		return new GsonBuilder().create().toJson(this, OctopushSession.class);
	}

	@NonNull
	protected String getOctopushVersion() {
		return "5.1.10";
	}
}
