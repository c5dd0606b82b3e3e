/*
 * Delivers push payloads to AynaNotificationService as intents and checks the notifications it
 * posts and where tapping them leads. recibir builds the intent with a message, an optional title
 * and an optional title id, then creates the service and runs one start command. Tests then read
 * the posted notification from the NotificationManager shadow and unwrap its content
 * PendingIntent. Whether a MenuAct was set up first decides the tap target: SplashAct when none
 * was, the detail screen directly when one was. The last test checks that the permission request
 * runs only for the first catalogue screen.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.R;
import es.braratra.notifications.service.AynaNotificationService;

/**
 * Push notifications, delivered to the messaging service as the messaging stand-in does.
 */
public class NotificacionesTest extends AppTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager notificaciones = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * titulo goes to the notification title key and idTitulo to the title whose detail opens; a
	 * null leaves that extra out entirely, so the service sees a missing key rather than an empty
	 * string.
	 */
	private void recibir(String titulo, String mensaje, String idTitulo) {
		Intent intent = new Intent(context, AynaNotificationService.class).putExtra("message", mensaje);
		if (titulo != null) {
			intent.putExtra("gcm.notification.title", titulo);
		}
		if (idTitulo != null) {
			intent.putExtra("titulo", idTitulo);
		}
		Robolectric.buildService(AynaNotificationService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Waits until the detail screen has filled its title, then checks it is the one for title id
	 * 5.
	 */
	private DetallesPeliculaAct detalleEsperado(DetallesPeliculaAct detalle) {
		hasta(() -> texto(detalle, R.id.tv_titulo).length() > 0);
		assertEquals("Las cartas de Valparaíso", texto(detalle, R.id.tv_titulo));
		return detalle;
	}

	@Test
	public void aTitleMessageOpensItsDetailThroughTheStartWhenTheAppIsNotRunning() {
		recibir("Nuevo en el catálogo", "Ya tiene audiodescripción", "5");

		// The title id passed in, 5, is also the notification id, so getNotification(5) finds this
		// notification.
		Notification notificacion = shadowOf(notificaciones).getNotification(5);
		assertEquals("Nuevo en el catálogo", notificacion.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ya tiene audiodescripción", notificacion.extras.getString(Notification.EXTRA_TEXT));
		Intent pulsar = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(SplashAct.class.getName(), pulsar.getComponent().getClassName());

		// Replays the tap: the splash opens MenuAct, which in turn opens DetallesPeliculaAct for
		// title 5.
		SplashAct splash = Robolectric.buildActivity(SplashAct.class, pulsar).setup().get();
		MenuAct menu = siguiente(splash, MenuAct.class);
		detalleEsperado(siguiente(menu, DetallesPeliculaAct.class));
	}

	@Test
	public void aTitleMessageOpensItsDetailStraightWhenTheAppIsRunning() {
		Robolectric.buildActivity(MenuAct.class).setup();

		// Two messages for different titles; the notification for 5 must still lead to the detail
		// of 5, not to the later 7.
		recibir(null, "Ya tiene audiodescripción", "5");
		recibir(null, "También con subtítulos", "7");

		Intent pulsar = shadowOf(shadowOf(notificaciones).getNotification(5).contentIntent).getSavedIntent();
		assertEquals(DetallesPeliculaAct.class.getName(), pulsar.getComponent().getClassName());
		detalleEsperado(Robolectric.buildActivity(DetallesPeliculaAct.class, pulsar).setup().get());
	}

	@Test
	public void aMessageWithoutTitleTakesTheAppNameAndABlankOnePostsNothing() {
		// A message of only spaces posts nothing, so the list is still empty when the second
		// message arrives and get(0) is that one.
		recibir(null, "   ", null);
		assertEquals(0, shadowOf(notificaciones).getAllNotifications().size());

		recibir(null, "Novedades de la semana", null);

		Notification notificacion = shadowOf(notificaciones).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.app_name_ayna), notificacion.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theCatalogueAsksForTheNotificationPermissionOnce() {
		MenuAct primero = Robolectric.buildActivity(MenuAct.class).setup().get();
		// The first MenuAct starts the system permission request; the second starts nothing, so
		// the asked state outlives the first activity.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(primero).getNextStartedActivity().getAction());

		MenuAct segundo = Robolectric.buildActivity(MenuAct.class).setup().get();

		assertNull(shadowOf(segundo).getNextStartedActivity());
	}
}
