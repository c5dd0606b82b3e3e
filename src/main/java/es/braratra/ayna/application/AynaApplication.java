/*
 * Caches the Firebase Analytics and Messaging instances in static fields when the Android
 * application is created, so any code can fetch them through the static getters without a Context.
 */
package es.braratra.ayna.application;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Esta clase almacena diferentes objetos de Firebase para su acceso.
 */
public class AynaApplication extends Application {

    private static final String TAG = "AynaApplication";
    private static FirebaseAnalytics firebaseAnalytics;
    private static FirebaseMessaging firebaseMessaging;

    @Override
    public void onCreate() {
        super.onCreate();
        // The null checks make each lookup happen only once per process, since the static fields
        // outlive this instance.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        if (firebaseMessaging == null) {
            firebaseMessaging = FirebaseMessaging.getInstance();
        }
    }

    /**
     * Returns null if called before onCreate has run; the same holds for getFirebaseMessaging.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static FirebaseMessaging getFirebaseMessaging() {
        return firebaseMessaging;
    }
}
