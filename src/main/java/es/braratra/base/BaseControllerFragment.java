package es.braratra.base;

import android.app.Activity;

import es.braratra.navigation.NavigationControllerSpecified;

/**
 * Controller base de las pantallas hechas con fragments, la contrapartida de BaseControllerActivity:
 * guarda el NavigationControllerSpecified con el que navega la pantalla.
 */
public abstract class BaseControllerFragment extends Activity {

	protected NavigationControllerSpecified navigationControllerSpecifiedInstance;

	public NavigationControllerSpecified getNavigationControllerSpecifiedInstance() {
		return navigationControllerSpecifiedInstance;
	}
}
