/*
 * Drives the main menu and the screens reached from it through Robolectric, checking the footer
 * radio buttons, back-key handling, the help page and the exit dialog. Each test builds a fresh
 * MenuAct, clicks a view or sends a back key, then reads the next started screen through siguiente
 * and asserts on its intent, its title text or whether it is finishing. The footer test also
 * checks that the sp_online preference follows the chosen tab. The exit test lists AudioService as
 * running before the menu is built, so that leaving has a service to stop.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.Biblioteca;
import es.braratra.ayna.R;
import es.braratra.ayna.service.AudioService;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;

/**
 * Help, the footer, back keys and leaving the app.
 */
public class NavegacionPantallasTest extends AppTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * One shared key-down back event; each test passes it to onKeyDown together with KEYCODE_BACK,
	 * and no key-up is ever sent.
	 */
	private static final KeyEvent ATRAS = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void theFooterSwitchesBetweenMyLibraryAndDownloads() {
		MenuAct misAudesc = Robolectric.buildActivity(MenuAct.class).setup().get();

		misAudesc.findViewById(R.id.rb_descargas).performClick();

		// Choosing downloads stores sp_online as true and opens a new MenuAct titled
		// descargas_tit; the reverse click below stores false and opens one titled mis_audesc.
		assertEquals(true, UtilPreferences.getPreferences(context, "sp_online", Boolean.class));
		MenuAct descargas = siguiente(misAudesc, MenuAct.class);
		assertEquals(context.getString(R.string.descargas_tit), texto(descargas, R.id.tv_titulo_vista));

		descargas.findViewById(R.id.rb_mis_audesc).performClick();

		assertEquals(false, UtilPreferences.getPreferences(context, "sp_online", Boolean.class));
		assertEquals(context.getString(R.string.mis_audesc), texto(siguiente(descargas, MenuAct.class), R.id.tv_titulo_vista));
	}

	@Test
	public void backKeysWalkTheHistory() throws IOException {
		// Stores a product in the local library before the menu is built, so the downloaded list
		// has a first row to click.
		new Biblioteca(context).guardar(3, 301);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		filas(menu, R.id.lv_listado_peliculas).get(0).performClick();
		ListadoPeliculasLocalAct lista = siguiente(menu, ListadoPeliculasLocalAct.class);
		filas(lista, R.id.lv_listado_peliculas).get(0).performClick();
		DetallesPeliculaLocalAct detalle = siguiente(lista, DetallesPeliculaLocalAct.class);

		// The detail screen only finishes on back, while the list also starts a MenuAct before
		// finishing.
		detalle.onKeyDown(KeyEvent.KEYCODE_BACK, ATRAS);
		assertTrue(detalle.isFinishing());

		lista.onKeyDown(KeyEvent.KEYCODE_BACK, ATRAS);
		// The read defaults to true, so this passes only if the list put online=false on the
		// MenuAct intent explicitly.
		assertFalse(siguiente(lista, MenuAct.class).getIntent().getBooleanExtra("online", true));
		assertTrue(lista.isFinishing());
	}

	@Test
	public void helpShowsTheInformationPageAndBackReturns() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();

		menu.findViewById(R.id.rb_informacion).performClick();

		InformacionAct ayuda = siguiente(menu, InformacionAct.class);
		// The help screen loads Constantes.URL_INFORMACION into its WebView with id wb; the shadow
		// records the last loaded URL without any network.
		assertEquals(Constantes.URL_INFORMACION, shadowOf((WebView) ayuda.findViewById(R.id.wb)).getLastLoadedUrl());
		ayuda.onKeyDown(KeyEvent.KEYCODE_BACK, ATRAS);
		assertTrue(ayuda.isFinishing());
	}

	@Test
	public void backOnTheCatalogueAsksToLeaveStopsPlaybackAndEnds() {
		// Lists AudioService among the running services before the menu is built; the test then
		// expects a stop request for it after the exit is confirmed.
		ActivityManager.RunningServiceInfo audio = new ActivityManager.RunningServiceInfo();
		audio.service = new ComponentName(context, AudioService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(audio));
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, ATRAS);
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.txt_salir), shadowOf(salir).getMessage().toString());
		salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// hasta waits for isFinishing rather than asserting it straight after the click.
		hasta(menu::isFinishing);
		// getNextStoppedService returns the first stopService request the app made, and that
		// request must name AudioService.
		assertEquals(AudioService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
	}
}
