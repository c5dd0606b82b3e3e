package es.braratra.navigation;

import android.app.Activity;

import es.braratra.base.BaseControllerActivity;
import es.braratra.base.BaseControllerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clase encargada de gestionar la navegación de partes específicas de la aplicación.
 */
public class NavigationControllerSpecified extends NavigationController {
	
	/**
	 * NavigationController Spec.
	 */
	protected static NavigationControllerSpecified navigationControllerSpecified;
	
	/**
	 * Constructor vacio por defecto.
	 */
	protected NavigationControllerSpecified(){
		
	}
	
	/**
	 * Método que devuelve el navigationController, recuperándolo de la activity
	 * o creándolo si no existe.
	 * @param activity Activity actual.
	 * @return - NavigationController.
	 */
	public static synchronized NavigationControllerSpecified getInstance(Activity activity) {
		// restartNavigation only runs while the field is null, and when it succeeds it assigns the
		// field itself. A new instance has null lists, so isInitialized is false until
		// initNavigation runs.
		if (navigationControllerSpecified == null && !restartNavigation(activity)) {
			navigationControllerSpecified = new NavigationControllerSpecified();
		}

		return navigationControllerSpecified;
	}
	
	/**
	 * Método que devuelve el NavigationController sin tener que indicar
	 * ninguna activity.
	 * @return - NavigationController.
	 */
	public static synchronized NavigationControllerSpecified getInstance() {
		// Never creates an instance. It returns null until getInstance(Activity) has run or
		// restartNavigation has succeeded.
		return navigationControllerSpecified;
	}

	/**
	 * Método que vuelve a obtener el navigationController
	 * guardado en la BaseControllerActivity o BaseControllerFragment en cuestión.
	 * @param activity Activity actual.
	 * @return - True si se ha recuperado el navigationController, false si no.
	 */
	public static synchronized boolean restartNavigation(Activity activity) {
		
		if (activity instanceof BaseControllerActivity && 
				((BaseControllerActivity)activity).getNavigationControllerSpecifiedInstance() != null) {
			navigationControllerSpecified = ((BaseControllerActivity)activity).getNavigationControllerSpecifiedInstance();
		} else if(activity instanceof BaseControllerFragment &&
				((BaseControllerFragment)activity).getNavigationControllerSpecifiedInstance() != null){
			navigationControllerSpecified = ((BaseControllerFragment)activity).getNavigationControllerSpecifiedInstance();
		}
		else{
			// The static field is left unchanged.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Dirige a la activity y limpia todas las activity adicionales.
	 * @param activity La actividad en la que estamos en este momento (Cierre).
	 * @param clazzDestino La clase de la activity a la que la aplicación
	 * tiene que dirigirse.
	 */
	public synchronized void goTo(Activity activity, Object clazzDestino) {
		goTo(activity, null, clazzDestino);
	}

	/**
	 * Dirige a la activity y limpia todas las activity adicionales.
	 * @param activity La actividad en la que estamos en este momento (Cierre).
	 * @param datos HashMap de datos a utilizar en la creación de la 
	 * nueva activity.
	 * @param clazzDestino La clase de la activity a la que la aplicación
	 * tiene que dirigirse.
	 */
	public synchronized void goTo(Activity activity, HashMap<String, Object> datos,	Object clazzDestino) {
		List<Object> nav = new ArrayList<Object>();

		// Each pop finishes one tracked activity, and the root entry is kept with the destination
		// pushed on top. For example, [Menu, A, B] becomes [Menu] and then [Menu, destination].
		while (navegacionActivity.size() > 1) {
			nav = backNavigation(false);
		}

		if (nav == null || nav.size() == 0) {
			getResultRoot();
		}

		nextNavigation(activity, datos, clazzDestino, false);
	}
	
	
	/**
	 * Cuenta el número de actividades que hay activas en la pila de activities
	 * del navigationController específico.
	 * @param c 
	 * 			Activity. Actividad de turno.
	 * @return - Número de activities activas en la pila de activities.
	 */
	public synchronized int numOfActiveActivities(Activity c) {
		
		if (listActividades != null) {
			// Counts tracked entries, which can include activities already finished by
			// controlException.
			return listActividades.size();
		}
		
		return 0;
	}

	/**
	 * Método que comprueba si el navigationController está inicializado o no.
	 * @return - True si el navigationController está inicializado, false si no.
	 */
	public boolean isInitialized() {
		// addActivity alone does not make this true, since initNavigation or resetNavigation must
		// have run.
		if (listActividades == null || navegacionActivity == null) {
			return false;
		}
		
		return true;
	}

}
