/*
 * Covers start-up and the session. SplashAct goes to the offline catalogue or to LoginAct
 * depending on whether login is required, and remembered credentials log in by themselves. Back
 * pressed during the splash must start nothing, a login succeeds or fails on its password, and
 * logout from the menu ends the session. The standin.requiereLogin property switches the login
 * requirement and is cleared after each test. Session state is read through Session and
 * UtilPreferences.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.R;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

/**
 * Start, login and logout against the content-server stand-in.
 */
public class InicioSesionTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void entidadSinLogin() {
		// Clearing the property returns later tests to the default, in which no login is required.
		System.clearProperty("standin.requiereLogin");
	}

	@Test
	public void entityWithoutLoginStartsOnTheOfflineCatalogue() {
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();

		MenuAct menu = siguiente(splash, MenuAct.class);

		// Without the requirement the splash lands on MenuAct, showing the local library title
		// mis_audesc.
		assertEquals(menu.getString(R.string.mis_audesc), texto(menu, R.id.tv_titulo_vista));
	}

	@Test
	public void entityWithLoginAndNoSessionAsksForLogin() {
		System.setProperty("standin.requiereLogin", "true");

		// With the requirement and no stored session, the splash must start LoginAct.
		siguiente(Robolectric.buildActivity(SplashAct.class).setup().get(), LoginAct.class);
	}

	@Test
	public void rememberedCredentialsLogInByThemselvesAndKeepNoClearPassword() {
		System.setProperty("standin.requiereLogin", "true");
		// The controller is kept so this login screen can be destroyed before a new one is built.
		ActivityController<LoginAct> controlador = Robolectric.buildActivity(LoginAct.class).setup();
		LoginAct login = controlador.get();
		((EditText) login.findViewById(R.id.et_usuario)).setText("ana");
		((EditText) login.findViewById(R.id.et_pass)).setText("faro2026");
		((CheckBox) login.findViewById(R.id.cb_remember_pass)).setChecked(true);
		// Logging in with remember checked stores the user, and the stored sp_pass is not the
		// typed password.
		login.findViewById(R.id.btn_enviar).performClick();
		siguiente(login, MenuAct.class);
		controlador.destroy();
		// With the screen destroyed and the session password cleared, a new LoginAct fills only
		// the user name and leaves the password box empty.
		Session.setPass(null, context);
		assertNotEquals("faro2026", UtilPreferences.getPreferences(context, "sp_pass", String.class));
		LoginAct otraVez = Robolectric.buildActivity(LoginAct.class).setup().get();
		assertEquals("ana", texto(otraVez, R.id.et_usuario));
		assertEquals("", texto(otraVez, R.id.et_pass));

		// The splash then logs in from the remembered data alone. A loggin_ok toast shows, and the
		// session password becomes the Util.md5 value of the typed password.
		siguiente(Robolectric.buildActivity(SplashAct.class).setup().get(), MenuAct.class);

		assertEquals(context.getString(R.string.loggin_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Util.md5("faro2026"), Session.getPass(context));
	}

	@Test
	public void backDuringTheSplashStartsNoScreenAndShowsNoDialog() {
		// Background tasks are held in a paused executor, so back can be pressed before the
		// splash's work has run.
		PausedExecutorService tareas = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Running the held tasks and idling the main looper for three seconds gives any delayed
		// start its chance; none may happen.
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// In the second case there is no active network. A splash left by back must show no dialog
		// once its tasks run.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashAct sinRed = Robolectric.buildActivity(SplashAct.class).setup().get();
		sinRed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void goodCredentialsReachTheCatalogueWithTheSessionUser() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.et_usuario)).setText("luis");
		((EditText) login.findViewById(R.id.et_pass)).setText("tranvia");

		// A successful login starts MenuAct, keeps the user in Session and finishes LoginAct.
		login.findViewById(R.id.btn_enviar).performClick();

		siguiente(login, MenuAct.class);
		assertEquals("luis", Session.getUsuario(context).getNick());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.et_usuario)).setText("luis");
		((EditText) login.findViewById(R.id.et_pass)).setText("autobus");

		login.findViewById(R.id.btn_enviar).performClick();

		// The toast text comes from the server's answer. The screen stays and no user is stored.
		hasta(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("La contraseña no es correcta", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Session.getUsuario(context));
	}

	@Test
	public void logoutClearsTheSessionAndShowsLogin() {
		Session.setUsuario(new Gson().fromJson("{\"nick\":\"ana\"}", UsuarioBO.class), context);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		View cerrar = menu.findViewById(R.id.btn_cerrar_session);
		// With a session user set, the menu shows the logout button.
		assertEquals(View.VISIBLE, cerrar.getVisibility());

		// Logout clears the session user and opens LoginAct with the cerrarSession extra set.
		cerrar.performClick();

		LoginAct login = siguiente(menu, LoginAct.class);
		assertTrue(login.getIntent().getBooleanExtra("cerrarSession", false));
		assertNull(Session.getUsuario(context));
	}
}
