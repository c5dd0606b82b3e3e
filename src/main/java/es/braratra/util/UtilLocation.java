/*
 * Returns a last-known location and registers locationListener for updates, choosing providers by
 * availability. GPS is used only when it is first in providers and enabled. Otherwise the network
 * provider is used if enabled, and failing that the passive provider. The result may be null, and
 * the listener stays registered until the caller removes it.
 */
package es.braratra.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class UtilLocation {

    /**
     * Metodo que selecciona un proveedor de localizacion, resultando dependiente del large provider
     * 	GPS, NETWORK O PASSIVE
     */
    public static Location elegirProveedor(List<String> providers, LocationManager locationManager, LocationListener locationListener, boolean getCachedDataFirst) {

    	// Minimum update intervals in milliseconds: 5000 for the passive provider and 10000 for
    	// the network provider.
    	int cinco = 5000;
    	int diez = 10000;
    	
    	Location location = null;

    	// With no providers, the method returns null and registers nothing.
    	if ((providers == null) || providers.isEmpty()) {
    		return location;
    	}

    	if (providers.get(0).equals(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (getCachedDataFirst) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // When getCachedDataFirst is false, the GPS cache is never read and the network fix is
            // taken first. When it is true, the network fix is read only if GPS has none.
            if ((location == null) || !getCachedDataFirst) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            // GPS updates use zero time and distance thresholds, so every fix is delivered.
            // Network updates every 10 s or 10 m are added only when cached data is not preferred.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (!getCachedDataFirst) {					
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, diez, 10, locationListener);
            }

        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, diez, 10, locationListener);
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, cinco, 0, locationListener);
        }
    	return location;
    }


}
