package es.braratra.navigation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import es.braratra.ayna.R;
import es.braratra.ayna.views.MenuAct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Clase encargada de gestionar la navegación de la aplicación entre las
 * activity que la componen. Se controlan las acciones de navegar hacia adelante
 * a otra activity y volver hacia atrás.
 * Ayudándose de los métodos que proporciona esta clase se mantiene un historial
 * de las activity, de modo que al retroceder desde una activity concreta se navegue
 * hacia la inmediatamente anterior.
 */
public class NavigationController {

	/**
	 * Lista con las activity.
	 */
	protected List<Object> navegacionActivity;

	/**
	 * Lista con los Bundle.
	 */
	protected List<Bundle> navegacionBundle;
	
	/**
	 * Lista de las actividades que tiene abiertas el navigationController.
	 */
	protected List<Activity> listActividades;
	
	/**
	 * Animacion a mostrar al lanzar una nueva activity.
	 */
	protected Animation animacion;

	/**
	 * Enumeración de las diferentes animaciones que pueden ser utilizadas.
	 */
	public enum Animation {
		/**
		 * Every value has a case in chooseAnimation. A new value without a case gets no transition
		 * override.
		 */
		slideToRight, slideToLeft, splash, scaleIn, scaleOut, slideTop, slideBottom
	}
	
	/**
	 * Activity por defecto.
	 */
	private Class clazz=MenuAct.class;

	/**
	 * Inicializa la navegación entera de la aplicación. La clase de destino
	 * queda como raíz del historial de navegación y la activity que se recibe
	 * como parámetro como primera de la lista de actividades abiertas.
	 * 
	 * @param actividad 
	 *            Activity inicial de la aplicación.
	 * @param parametros 
	 *            Datos a incluir en el Intent de la raíz.
	 * @param clazzDestino 
	 *            La clase de la activity raíz.
	 */
	public synchronized void initNavigation(Activity actividad,
			HashMap<String, Object> parametros, Object clazzDestino) {

		// clazzDestino must be a Class, and anything else throws ClassCastException here.
		Intent intent = new Intent(actividad.getBaseContext(), (Class<?>) clazzDestino);
	
		// Re-initialising discards any previous history and all tracked activities.
		navegacionActivity = new ArrayList<Object>();
		navegacionBundle = new ArrayList<Bundle>();
		listActividades = new ArrayList<Activity>();
		
		convertHashMapToIntent(intent, parametros);
		// Incluimos la pantalla y sus datos
		// en el historial de navegación.
		navegacionActivity.add(clazzDestino);
		// navegacionActivity and navegacionBundle are parallel, so the same index holds a screen's
		// class and its extras. getExtras returns null when no extra was added, so stored bundles
		// may be null.
		navegacionBundle.add(intent.getExtras());
		// Only this method and addActivity append to listActividades, so its length can differ
		// from the history lists.
		listActividades.add(actividad);
		
	}
	
	/**
	 * Reinicia las listas de navegación, dejándolas vacías.
	 */
	public synchronized void resetNavigation(){
		// The lists stay non-null, so isInitialized still returns true after a reset.
		navegacionActivity = new ArrayList<Object>();
		navegacionBundle = new ArrayList<Bundle>();
		listActividades = new ArrayList<Activity>();
	}

	/**
	 * Método que devuelve la animación para pasar a la siguiente activity.
	 * @return - Animación para pasar a la siguiente activity.
	 */
	public synchronized Animation getAnimacion() {
		return animacion;
	}

	/**
	 * Método que establece la animación para pasar a la siguiente activity.
	 * @param animacion - Animación para pasar a la siguiente activity.
	 */
	public synchronized void setAnimacion(Animation animacion) {
		this.animacion = animacion;
	}

	/**
	 * Toma los datos recibidos en el parámetro de tipo HashMap para inyectarlos
	 * como extras en el Intent. Este método soporta los objetos
	 * de tipo: Boolean, String, Integer, Double, Long, Serializable y Float.
	 * 
	 * @param nuevoIntent
	 *            Objeto Intent al que se desea añadir la información
	 * @param actividades 
	 *            HashMap con los datos a incluir.
	 */
	protected synchronized void convertHashMapToIntent(Intent nuevoIntent,
			HashMap<String, Object> actividades) {

		// A null map adds nothing. Entries whose value is null or of an unsupported type are
		// skipped without error.
		if (actividades != null) {
			String clave;
			Iterator<String> i = actividades.keySet().iterator();
			while (i.hasNext()) {
				clave = i.next();
				if (actividades.get(clave) instanceof Boolean) {
					nuevoIntent.putExtra(clave, (Boolean) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof String) {
					nuevoIntent.putExtra(clave, (String) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof Integer) {
					nuevoIntent.putExtra(clave, (Integer) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof Double) {
					nuevoIntent.putExtra(clave, (Double) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof Long) {
					nuevoIntent.putExtra(clave, (Long) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof Serializable) {
					nuevoIntent.putExtra(clave, (Serializable) actividades
							.get(clave));
				} else if (actividades.get(clave) instanceof Float) {
					nuevoIntent.putExtra(clave, (Float) actividades
							.get(clave));
				}
			}
		}
	}

	/**
	 * Da paso a la actividad indicada y la incluye, junto con sus datos,
	 * en el historial de navegación.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param datos 
	 *            El hashmap con los datos a propagar.
	 * @param clazzDestino 
	 *            La clase de la activity de destino. La página a la que va.
	 * @param clear 
	 *            Si es true, antes de navegar se retroceden tantos niveles
	 *            del historial como indique levels.
	 * @param levels 
	 *            Número de items de navegación que se eliminan del historial
	 *            cuando clear es true.
	 */
	public synchronized void nextNavigation(Activity actividad,
			HashMap<String, Object> datos, Object clazzDestino, boolean clear,
			int levels) {

		if (clear) {
			// Each step pops one history entry and finishes the last tracked activity. A failed
			// pop returns null, which is ignored here.
			for (int i = 0; i < levels; i++) {
				backNavigation(false);
			}
		}

		Intent intent = new Intent(actividad.getBaseContext(), (Class<?>) clazzDestino);
		convertHashMapToIntent(intent, datos);

		// The destination is pushed onto the history only, and listActividades is not touched.
		navegacionActivity.add(clazzDestino);
		navegacionBundle.add(intent.getExtras());
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish, so chooseAnimation follows immediately.
		actividad.startActivity(intent);
		// Paso a la animación correspondiente
		chooseAnimation(actividad);
	}
	
	/**
	 * Incluye la actividad indicada, junto con sus datos, en el historial de
	 * navegación y devuelve un PendingIntent para abrirla desde una notificación.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param datos 
	 *            El hashmap con los datos a propagar.
	 * @param clazzDestino 
	 *            La clase de la activity de destino. La página a la que va.
	 * @param clear 
	 *            Si es true, antes de navegar se retroceden tantos niveles
	 *            del historial como indique levels.
	 * @param levels 
	 *            Número de items de navegación que se eliminan del historial
	 *            cuando clear es true.
	 * @return PendingIntent que abre la activity de destino.
	 */
	public synchronized PendingIntent nextNavigationNotification(Activity actividad,
			HashMap<String, Object> datos, Object clazzDestino, boolean clear,
			int levels) {

		if (clear) {
			for (int i = 0; i < levels; i++) {
				backNavigation(false);
			}
		}

		Intent intent = new Intent(actividad.getBaseContext(), (Class<?>) clazzDestino);
		convertHashMapToIntent(intent, datos);

		// The destination enters the history now, although it only opens when the notification is
		// used. chooseAnimation still clears animacion here.
		navegacionActivity.add(clazzDestino);
		navegacionBundle.add(intent.getExtras());
		// Paso a la animación correspondiente
		chooseAnimation(actividad);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(actividad, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		return pendingIntent;
	}

	/**
	 * Da paso a la siguiente activity sin retroceder en el historial.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param parametros 
	 *            El hashmap con los datos a propagar.
	 * @param clazzDestino
	 *            La clase de la activity de destino.
	 */
	public synchronized void nextNavigation(Activity actividad,
			HashMap<String, Object> parametros, Object clazzDestino) {

		// levels is ignored because clear is false.
		nextNavigation(actividad, parametros, clazzDestino, false, 1);
	}
	
	/**
	 * Da paso a la siguiente activity.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param parametros 
	 *            El hashmap con los datos a propagar.
	 * @param clear 
	 *            Si es true, antes de navegar se retrocede un nivel del
	 *            historial.
	 * @param clazzDestino
	 *            La clase de la activity de destino.
	 */
	public synchronized void nextNavigation(Activity actividad,
			HashMap<String, Object> parametros, Object clazzDestino, Boolean clear) {
	
	// clear is unboxed, so a null value throws NullPointerException.
	nextNavigation(actividad, parametros, clazzDestino, clear, 1);
	}

	/**
	 * Elimina el último elemento del historial de navegación y cierra la
	 * última actividad abierta.
	 * 
	 * @param bothActivities 
	 *            Si es true cierra también la actividad anterior.
	 * @return - Clase y datos del nuevo último elemento del historial, o null si falla.
	 */
	protected synchronized List<Object> backNavigation(Boolean bothActivities) {

		try {

			// Needs at least two history entries to succeed. With [Menu, A] the result is Menu's
			// class and extras. With only [Menu], the root is removed, the read fails and null is
			// returned with the history left empty.
			List<Object> nav = new ArrayList<Object>();
			// Eliminación de la última actividad.
			navegacionActivity.remove(navegacionActivity.size() - 1);
			// Eliminación de sus datos.
			navegacionBundle.remove(navegacionBundle.size() - 1);

			nav.add(navegacionActivity.get(navegacionActivity.size() - 1));
			nav.add(navegacionBundle.get(navegacionBundle.size() - 1));

		
			// finish only requests closing, but the instance is removed from tracking at once.
			if (listActividades.size() > 0) {
				
					listActividades.get(listActividades.size() - 1).finish();
					listActividades.remove(listActividades.size() - 1);
				}
			// Cerramos la actividad anterior si queda alguna aún
			// abierta.
			if (bothActivities && listActividades.size() > 0) {
				listActividades.get(listActividades.size() - 1).finish();
				listActividades.remove(listActividades.size() - 1);
			}

			// nav holds the new top's class at index 0 and its extras, possibly null, at index 1.
			return nav;

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including uninitialised lists, becomes null. Removals done before the
			// failure are kept.
			return null;
		}

	}

	/**
	 * Vuelve a la actividad anterior.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 */
	public synchronized void backNavigation(Activity actividad) {
		backNavigation(actividad, null, false);
	}
	
	/**
	 * Vuelve a la actividad anterior.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param bothActivities 
	 *            Si es true cierra también la actividad anterior y la relanza.
	 */
	public synchronized void backNavigation(Activity actividad, boolean bothActivities) {
		backNavigation(actividad, null, bothActivities);
	}
	

	/**
	 * Vuelve a la actividad anterior.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param parametros 
	 *            Los datos que se deben pasar a la activity de destino.
	 * @param bothActivities 
	 *            Si es true cierra también la actividad anterior y la relanza.
	 */
	public synchronized void backNavigation(Activity actividad, HashMap<String, Object> parametros,
			boolean bothActivities) {
		backNavigation(actividad, 1, parametros, bothActivities);
	}
	
	/**
	 * Retrocede en el historial de actividades.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param levels 
	 *            Los elementos a retroceder en el historial de actividades.
	 * @param bothActivities 
	 *            Si es true cierra también la actividad anterior y la relanza.
	 */
	public synchronized void backNavigation(Activity actividad, 
			Integer levels, Boolean bothActivities) {
		backNavigation(actividad, levels, null, bothActivities);
	}
	
	/**
	 * Retrocede en el historial de actividades.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param levels 
	 *            Los elementos a retroceder en el historial de actividades.
	 * @param parametros 
	 *            El hashmap con los datos a propagar.
	 */
	public synchronized void backNavigation(Activity actividad, Integer levels, HashMap<String, Object> parametros) {
		backNavigation(actividad, levels, parametros, false);
	}
	
	/**
	 * Retrocede en el historial de actividades. Si falla, se navega a la
	 * activity por defecto.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param levels 
	 *            Los elementos a retroceder en el historial de actividades.
	 * @param parametros 
	 *            El hashmap con los datos a propagar.
	 * @param bothActivities
	 * 			   Si es true cierra también la actividad anterior y la relanza
	 *             con sus datos; si no, se usa onBackPressed.
	 */
	public synchronized void backNavigation(Activity actividad, 
			Integer levels, 
			HashMap<String, Object> parametros, 
			Boolean bothActivities){
		
		// nav starts non-null and empty. With levels below 1 the loop is skipped, and with
		// bothActivities true, nav.get(0) then throws.
		List<Object> nav = new ArrayList<Object>();
		for (int i = 0; i < levels; i++){
			// Only the last pop's result decides the branch below.
			nav = backNavigation(bothActivities);
		}
		
		if (nav == null) { 
			
			// Finishes all tracked activities and opens the default activity, MenuAct.
			controlException(actividad, parametros);
	
		} else {
			
			if(bothActivities){

				Intent intent = new Intent(actividad.getBaseContext(), (Class<?>) nav.get(0));
				// Stored extras may be null, so an empty Bundle is used instead. parametros is
				// applied afterwards, so its keys override stored values with the same name.
				intent.putExtras((nav.get(1) != null) ? (Bundle) nav.get(1) : new Bundle());
				
				// Datos a propagar.
				convertHashMapToIntent(intent, parametros);
				
				actividad.startActivity(intent);
				
				chooseAnimation(actividad); 
				
			} else {
				
				// Returns through the platform back stack rather than relaunching the stored
				// screen.
				actividad.onBackPressed();

				chooseAnimation(actividad);
			}
				
			// Cerrar la actividad que se deja. 
			actividad.finish();
		}
	}

	/**
	 * Lleva a la activity raíz cerrando el resto del historial.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 */
	public synchronized void backToRoot(Activity actividad) {
		backToRoot(actividad, null);
	}
	
	/**
	 * Lleva a la activity raíz cerrando el resto del historial.
	 * 
	 * @param actividad 
	 *            La actividad desde la que se navega.
	 * @param parametros 
	 *            El hashmap con los datos a propagar.
	 */
	public synchronized void backToRoot(Activity actividad, HashMap<String, Object> parametros) {

		List<Object> nav = new ArrayList<Object>();

		// Pops with bothActivities true, so each level finishes up to two tracked activities. For
		// example, [Menu, A, B] takes two pops and leaves nav with Menu's class and extras. With
		// only the root, nav stays empty and is filled by getResultRoot.
		while (navegacionActivity.size() > 1) {
			nav = backNavigation(true);
		}
		
		if (nav == null || nav.size() == 0) {
			nav = getResultRoot();
		}
		
		// Control de errores
		if (nav == null) {

			controlException(actividad, parametros);

		} else {

			Intent intent = new Intent(actividad.getBaseContext(), (Class<?>) nav.get(0));
			intent.putExtras((nav.get(1) != null) ? (Bundle) nav.get(1) : new Bundle());

			// Datos a propagar.
			convertHashMapToIntent(intent, parametros);

			// If the root activity is still in the task, the activities above it there are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			actividad.startActivity(intent);

			chooseAnimation(actividad); 

			actividad.finish();
		}
	}
	
	

	/**
	 * Cierra las activities que haya en la pila de activities y deja
	 * sólo la raíz en el historial.
	 * 
	 * @param c 
	 *            Activity.
	 */
	public synchronized void cleanAllViewsToRoot(Activity c) {

		List<Object> nav = new ArrayList<Object>();

		// Same reduction as backToRoot, but nothing is started and the history ends with just the
		// root.
		while (navegacionActivity.size() > 1) {
			nav = backNavigation(true);
		}

		if (nav == null || nav.size() == 0) {
			getResultRoot();
		}
	}
	
	/**
	 * Elige la animación que se debe mostrar al abrir una nueva actividad.
	 * 
	 * @param actividad 
	 *            La actividad por la que se pasa a la siguiente.
	 */
	protected synchronized void chooseAnimation(Activity actividad){
		
		// With no animation set, the platform's default transition is used.
		if (animacion == null){
			return;
		}
		
		switch (animacion) {
			case slideToLeft:
				actividad.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case slideToRight:
				actividad.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case splash:
				actividad.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
				break;
			case scaleIn:
				actividad.overridePendingTransition(R.anim.wallpaper_enter, R.anim.translucent_enter);
				break;
			case scaleOut:
				actividad.overridePendingTransition(R.anim.translucent_enter, R.anim.wallpaper_out);
				break;
			case slideTop:
				actividad.overridePendingTransition(R.anim.slide_in_up, R.anim.translucent_enter);
				break;
			case slideBottom:
				actividad.overridePendingTransition(R.anim.translucent_enter, R.anim.slide_out_down);
				break;
		}
			
		// Cleared so that an animation applies to a single transition only.
		animacion = null;
	}
	
	/**
	 * Devuelve los datos del último elemento del historial.
	 * 
	 * @return Lista con cada uno de los objetos a usar. En la 1ª posición va a 
	 *         estar la clase de la Activity, y en la 2ª posición 
	 *         van a estar los datos que usa esta activity. Null si falla.
	 */
	protected synchronized List<Object> getResultRoot() {

		try {

			List<Object> nav = new ArrayList<Object>();

			// Reads the last entry, which is the root only when the history has one entry, as
			// after the reduction loops. An empty history makes this throw, and null is returned.
			nav.add(navegacionActivity.get(navegacionActivity.size() - 1));
			nav.add(navegacionBundle.get(navegacionBundle.size() - 1));

			return nav;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Añade una actividad a la lista de actividades abiertas.
	 * 
	 * @param activity
	 *            La actividad que se debe agregar.
	 */
	public synchronized void addActivity(Activity activity){
		// Created lazily so that activities can register before initNavigation. isInitialized
		// still needs the history list.
		if (listActividades == null){
			listActividades = new ArrayList<Activity>();
		}
		
		listActividades.add(activity);
	}
	
	/**
	 * Devuelve la actividad anterior a la actual.
	 * 
	 * @return Activity anterior o null.
	 */
	public synchronized Activity getBeforeActivity(){
		// Needs at least two tracked activities, and returns the second-to-last.
		if (listActividades != null && !listActividades.isEmpty() && listActividades.size() > 1){
			return listActividades.get(listActividades.size() - 2);
		} 
		
		return null;
	}
	
	public synchronized Activity getPresentActivity() {
		if (listActividades != null && !listActividades.isEmpty()){
			return listActividades.get(listActividades.size() - 1);
		}
		
		return null;
	}
	
	/**
	 * pos counts back from the end, so 1 is the present activity and 2 the one before. With 3
	 * tracked, pos 2 returns index 1. pos must be at least 1, because 0 passes the check and then
	 * throws IndexOutOfBoundsException.
	 */
	public synchronized Activity getBeforeActivity(int pos){
		if (listActividades != null && !listActividades.isEmpty() && listActividades.size() > pos -1){
			return listActividades.get(listActividades.size() - pos);
		} 
		
		return null;
	}

	/**
	 * Control excepciones.
	 * 
	 * @param actividad
	 * 			La actividad desde la que se hace algún llamamiento.
	 * @param parametros 
	 *            Parámetros adicionales a enviar a la actividad de destino.
	 */
	public synchronized void controlException(Activity actividad, HashMap<String, Object> parametros) {
		// Falls back to the default class, MenuAct.
		controlException(actividad, clazz, parametros);
	}
	
	/**
	 * Control excepciones.
	 * 
	 * @param actividad
	 * 			La actividad desde la que se hace algún llamamiento.
	 * @param clazzDest
	 * 			Es el destino a tomar si todo va mal.
	 * @param parametros 
	 *            Parámetros adicionales a enviar a la actividad de destino.
	 */
	public synchronized void controlException(Activity actividad, Object clazzDest, HashMap<String, Object> parametros) {

		// Cierre de las actividades.
		for(int i = 0; i < listActividades.size(); i++){
			// Tracked activities are finished but stay in listActividades, so getPresentActivity
			// can still return one of them. The destination is then pushed onto the existing
			// history.
			listActividades.get(i).finish();
		}
		
		// Se navega a la activity de destino.
		nextNavigation(actividad, parametros, clazzDest);
	}
}
