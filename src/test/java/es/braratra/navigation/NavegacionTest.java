/*
 * Exercises NavigationControllerSpecified from a bare Activity, reading each intent it starts from
 * the activity's shadow. The singleton is initialised with MenuAct as root, then moved forward,
 * back, sideways with goTo and to the root, and each step's target is checked. backNavigation must
 * restore the extras given when that screen was entered. Last, the notification variant must build
 * an immutable PendingIntent whose intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package es.braratra.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.views.ConfiguracionAct;
import es.braratra.ayna.views.DetallesPeliculaLocalAct;
import es.braratra.ayna.views.ListadoPeliculasLocalAct;
import es.braratra.ayna.views.MenuAct;

public class NavegacionTest extends AppTest {

	@Test
	public void historyGivesTheRightScreens() {
		Activity origen = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationControllerSpecified nav = NavigationControllerSpecified.getInstance(origen);
		nav.initNavigation(origen, new HashMap<String, Object>(), MenuAct.class);

		HashMap<String, Object> datos = new HashMap<String, Object>();
		datos.put("con", "sol");
		nav.nextNavigation(origen, datos, ListadoPeliculasLocalAct.class);
		assertEquals(ListadoPeliculasLocalAct.class.getName(), siguiente(origen).getComponent().getClassName());
		nav.nextNavigation(origen, null, DetallesPeliculaLocalAct.class);
		// Consumes the detail's intent so the next read sees what the back step starts.
		siguiente(origen);

		nav.backNavigation(origen, true);
		Intent atras = siguiente(origen);
		assertEquals(ListadoPeliculasLocalAct.class.getName(), atras.getComponent().getClassName());
		// Going back from the detail restarts the list with the datos it was first opened with.
		assertEquals("sol", atras.getStringExtra("con"));

		nav.goTo(origen, null, ConfiguracionAct.class);
		assertEquals(ConfiguracionAct.class.getName(), siguiente(origen).getComponent().getClassName());

		nav.backToRoot(origen);
		Intent raiz = siguiente(origen);
		assertEquals(MenuAct.class.getName(), raiz.getComponent().getClassName());
		// Returning to the root sets FLAG_ACTIVITY_CLEAR_TOP, so the screens above MenuAct are
		// closed.
		assertTrue((raiz.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		PendingIntent notificacion = nav.nextNavigationNotification(origen, datos, ListadoPeliculasLocalAct.class, false, 0);
		assertTrue(shadowOf(notificacion).isImmutable());
		assertTrue((shadowOf(notificacion).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Returns the next started activity intent; each call consumes one.
	 */
	private static Intent siguiente(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
