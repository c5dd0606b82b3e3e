package es.braratra.ayna;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import es.braratra.ayna.views.DetallesPeliculaAct;
import es.braratra.ayna.views.ListadoProductosAct;
import es.braratra.ayna.views.MenuAct;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.util.UtilPreferences;

/**
 * Base of the app's Robolectric tests. The navigation controller and ORMLite's helper are static
 * singletons that would outlive a test; each test starts without them. The app's AsyncTasks run on
 * real threads and post to the main looper, which a test runs by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void sinNavegacion() throws ReflectiveOperationException {
		estatico(NavigationControllerSpecified.class, "navigationControllerSpecified", null);
	}

	@After
	public void sinBaseDeDatos() throws ReflectiveOperationException {
		estatico(OpenHelperManager.class, "helper", null);
		estatico(OpenHelperManager.class, "instanceCount", 0);
	}

	private static void estatico(Class<?> clase, String campo, Object valor) throws ReflectiveOperationException {
		Field field = clase.getDeclaredField(campo);
		field.setAccessible(true);
		field.set(null, valor);
	}

	/**
	 * Runs the main looper until the condition holds. The app's clock moves with the wall clock,
	 * which the app's timers and services follow.
	 */
	public static void hasta(BooleanSupplier condicion) {
		long antes = System.currentTimeMillis();
		long limite = antes + 20000;
		while (true) {
			long ahora = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ahora - antes));
			antes = ahora;
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > limite) {
				fail("condition not reached in 20 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits for the activity to start another screen, and starts it as Android would. Robolectric
	 * gives the latest start first, so what was started before the screen (MenuAct's permission
	 * request) is dropped with it, whether or not the screen came before the first look.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent[] intent = new Intent[1];
		hasta(() -> {
			Intent next = shadowOf(desde).getNextStartedActivity();
			while (next != null && next.getComponent() == null) {
				next = shadowOf(desde).getNextStartedActivity();
			}
			intent[0] = next;
			return next != null;
		});
		assertNotNull(intent[0]);
		shadowOf(desde).clearNextStartedActivities();
		if (!intent[0].getComponent().getClassName().equals(clase.getName())) {
			fail("started " + intent[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(clase, intent[0]).setup().get();
	}

	/** Waits for the list to have an adapter, and gives the rows as they are drawn. */
	public static List<View> filas(Activity activity, int lista) {
		ListView listView = activity.findViewById(lista);
		hasta(() -> listView.getAdapter() != null);
		ListAdapter adapter = listView.getAdapter();
		List<View> filas = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			filas.add(adapter.getView(i, null, listView));
		}
		return filas;
	}

	/** Waits for a dialog whose message starts with this text. */
	public static AlertDialog dialogo(String mensaje) {
		hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(mensaje));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The online detail of a title, opened by its id as a notification does, then its products. */
	public static ListadoProductosAct productosOnline(String idTitulo) {
		Context context = RuntimeEnvironment.getApplication();
		UtilPreferences.setPreferences(context, "sp_online", true);
		Intent porId = new Intent(context, MenuAct.class).putExtra("notificacion", true).putExtra("titulo", idTitulo);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class, porId).setup().get();
		DetallesPeliculaAct detalle = siguiente(menu, DetallesPeliculaAct.class);
		hasta(() -> texto(detalle, R.id.tv_categoria).length() > 0);
		detalle.findViewById(R.id.btn_mas).performClick();
		return siguiente(detalle, ListadoProductosAct.class);
	}

	public static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	public static String texto(Activity pantalla, int id) {
		return texto(pantalla.getWindow().getDecorView(), id);
	}

	/** The texts of the views with this id in each row: "Comedia" for a category row. */
	public static List<String> textos(List<View> filas, int id) {
		List<String> textos = new ArrayList<String>();
		for (View fila : filas) {
			if (fila.findViewById(id) != null) {
				textos.add(texto(fila, id));
			}
		}
		return textos;
	}
}
