/*
 * Exercises SubtitulosAct and the two playback services, SubtituloService and AudioService, on a
 * downloaded title with one subtitle product and one audio product. The @Before step stores both
 * products and fetches the title's fingerprint through CallServiceGet; abrir then opens the
 * playback screen with the extras the local product list uses. Sync is driven by hand: the screen
 * creates a MediaRecorder, grabar writes a slice of the reference sound to the temp file and fires
 * the max-duration callback, and the screen then asks for the services with the placed second.
 * Tests take the started intents off the context shadow with servicio, run them with
 * Robolectric.buildService, and set what the ActivityManager reports as running with enMarcha.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.Biblioteca;
import es.braratra.ayna.R;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.SubtituloBO;
import es.braratra.ayna.service.AudioService;
import es.braratra.ayna.service.SubtituloService;
import es.braratra.base.BaseOnGoingController;
import es.braratra.standin.Catalogo;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServiceGet;

/**
 * Sync, playback, subtitles, audio description and now playing on "Un minuto en Lavapiés", whose
 * subtitles and clips are a few seconds apart.
 * The microphone, the running-services list and media decoding are the host's part: the test
 * writes the recording and reports its end, and tells the shadows what runs.
 */
public class ReproduccionTest extends AppTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private ProductoBO subtitulos;
	private ProductoBO audio;
	private HuellaBO huella;

	@Before
	public void descargados() throws IOException {
		Biblioteca biblioteca = new Biblioteca(context);
		subtitulos = biblioteca.guardar(2, 201);
		audio = biblioteca.guardar(2, 202);
		// Asks for the huellas of title 2 with the default credentials and keeps the first result;
		// the two products saved above belong to the same title.
		huella = (HuellaBO) CallServiceGet.callService(context, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE,
				"huellas", Arrays.asList("2"), false, HuellaBO.class, 1, false).getRespuesta().get(0);
		// Grants RECORD_AUDIO in the shadow, so no test meets a permission prompt before
		// recording.
		shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** The playback screen as the local products list opens it. */
	private SubtitulosAct abrir(ProductoBO producto, ProductoBO sim) {
		// producto is the main track and producto_sim the optional second one played with it; when
		// sim is null the extra is absent, not null.
		Intent intent = new Intent(context, SubtitulosAct.class).putExtra("titulo_bo", producto.getTitulo())
				.putExtra("huella", huella).putExtra("producto", producto);
		if (sim != null) {
			intent.putExtra("producto_sim", sim);
		}
		return Robolectric.buildActivity(SubtitulosAct.class, intent).setup().get();
	}

	/** Waits for the screen to start recording anew. */
	private static MediaRecorder grabadora(SubtitulosAct pantalla, MediaRecorder anterior) throws ReflectiveOperationException {
		// mediaRecord is private, so reflection reads it; only a recorder that is non-null and
		// differs from anterior is accepted, which lets repeated attempts wait for a fresh one.
		Field campo = SubtitulosAct.class.getDeclaredField("mediaRecord");
		campo.setAccessible(true);
		// A one-element array lets the lambda hand the recorder back out.
		MediaRecorder[] grabadora = new MediaRecorder[1];
		hasta(() -> {
			try {
				grabadora[0] = (MediaRecorder) campo.get(pantalla);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return grabadora[0] != null && grabadora[0] != anterior;
		});
		return grabadora[0];
	}

	/** Writes the screen's next recording and reports that it reached its maximum duration. */
	private MediaRecorder grabar(SubtitulosAct pantalla, MediaRecorder anterior, byte[] sonido) throws Exception {
		MediaRecorder grabadora = grabadora(pantalla, anterior);
		// Checks that the screen set its maximum duration to Constantes.RECORD_TIME, the limit
		// whose expiry onInfo reports below.
		assertEquals(Constantes.RECORD_TIME, shadowOf(grabadora).getMaxDuration());
		// The bytes are written before onInfo reports the end, so the file is complete when the
		// screen handles the finished recording.
		Files.write(Paths.get(Util.getTempFilename(context)), sonido);
		pantalla.onInfo(grabadora, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		return grabadora;
	}

	/** Six seconds of the film's sound from this second on, as the stand-in hears it. */
	private byte[] sonido(int segundo) throws IOException {
		// Reference bytes for the fingerprint come from Catalogo over stubs/server/data; the slice
		// runs from segundo*200 to (segundo+6)*200, so sonido(7) copies bytes 1400 to 2600, 1200
		// bytes in all.
		byte[] referencia = new Catalogo(new File("stubs/server/data"), "").referencia(huella.getIdHuella());
		return Arrays.copyOfRange(referencia, segundo * 200, (segundo + 6) * 200);
	}

	private Intent servicio(Class<?> clase) {
		Intent[] intent = new Intent[1];
		hasta(() -> {
			// Drains started services in order until one of the wanted class turns up; intents of
			// other classes are consumed on the way and are not seen again.
			for (Intent next = shadowOf(context).getNextStartedService(); next != null; next = shadowOf(context).getNextStartedService()) {
				if (next.getComponent().getClassName().equals(clase.getName())) {
					intent[0] = next;
					return true;
				}
			}
			return false;
		});
		return intent[0];
	}

	/**
	 * Replaces the whole list of running services; calling it with no classes reports none
	 * running.
	 */
	private void enMarcha(Class<?>... servicios) {
		List<ActivityManager.RunningServiceInfo> lista = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> servicio : servicios) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(context, servicio);
			lista.add(info);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lista);
	}

	@Test
	public void syncPlacesTheRecordingAndTheSubtitlesPlayToTheEnd() throws Exception {
		ListadoProductosAct productos = productosOnline("2");
		// In the online product list for title 2, row 1 offers reproducir; clicking it opens the
		// playback screen.
		View fila = filas(productos, R.id.lv_listado_productos).get(1);
		assertEquals(context.getString(R.string.reproducir), texto(fila, R.id.btn_accion));
		fila.findViewById(R.id.btn_accion).performClick();
		SubtitulosAct pantalla = siguiente(productos, SubtitulosAct.class);

		pantalla.findViewById(R.id.btn_subtitulo_syncro).performClick();
		// Sound taken from second 7 must be placed at 7.0, the tiempo_sincronizacion asserted
		// below.
		grabar(pantalla, null, sonido(7));

		Intent intent = servicio(SubtituloService.class);
		assertEquals("sincronice", intent.getAction());
		assertEquals(7.0, intent.getDoubleExtra("tiempo_sincronizacion", -1), 0);
		// A successful sync also vibrates for 300 ms and switches the button to parar.
		assertEquals(300, shadowOf((Vibrator) pantalla.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(context.getString(R.string.parar), texto(pantalla, R.id.btn_subtitulo_syncro));

		// The captured intent is not run by itself, so the test builds the service from it and
		// runs one start command.
		ServiceController<SubtituloService> servicio = Robolectric.buildService(SubtituloService.class, intent).create().startCommand(0, 1);
		hasta(() -> texto(pantalla, R.id.tv_subtitle).equals("—Han pasado diez años."));
		// The service's notification channel, named after the package, must exist and not be
		// muted.
		assertNotEquals(NotificationManager.IMPORTANCE_NONE, ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(context.getPackageName()).getImportance());
		assertTrue(texto(pantalla, R.id.tv_timer).startsWith("00:00:"));
		hasta(() -> texto(pantalla, R.id.tv_subtitle).equals("(Se abre la puerta)"));
		// The fin_sinc dialog, titled with the title's name, appears once the last line has been
		// shown.
		AlertDialog fin = dialogo(context.getString(R.string.fin_sinc));
		assertEquals("Un minuto en Lavapiés", shadowOf(fin).getTitle().toString());

		// Accepting resets the button to sincronizar; destroying the service then hides the timer.
		fin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		hasta(() -> texto(pantalla, R.id.btn_subtitulo_syncro).equals(context.getString(R.string.sincronizar)));
		servicio.destroy();
		hasta(() -> pantalla.findViewById(R.id.tv_timer).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void withSubtitlesAndAudioBothServicesStartAtTheSecondAndTheLongerTrackNotifies() throws Exception {
		// Subtitles as the main product and audio as the second, synced from second 3.
		SubtitulosAct pantalla = abrir(subtitulos, audio);

		pantalla.findViewById(R.id.btn_subtitulo_syncro).performClick();
		grabar(pantalla, null, sonido(3));

		// Both services get the same second and the audio service gets its own product; only the
		// subtitle service is asked to show the top notification.
		Intent audioIntent = servicio(AudioService.class);
		Intent subtituloIntent = servicio(SubtituloService.class);
		assertEquals(3.0, audioIntent.getDoubleExtra("tiempo_sincronizacion", -1), 0);
		assertEquals(3.0, subtituloIntent.getDoubleExtra("tiempo_sincronizacion", -1), 0);
		assertEquals(audio, audioIntent.getSerializableExtra("producto"));
		assertTrue(subtituloIntent.getBooleanExtra("show_top_notification", false));
		assertFalse(audioIntent.getBooleanExtra("show_top_notification", true));
	}

	@Test
	public void anEmptySubtitleFilePlaysTheAudioDescriptionAlone() throws IOException {
		// Overwrites the saved subtitle file with an empty line list, so playing leaves only the
		// audio, which then shows the top notification.
		Files.write(new Biblioteca(context).fichero(subtitulos.getNombreFile()).toPath(), "{\"lineas\": []}".getBytes());
		SubtitulosAct pantalla = abrir(subtitulos, audio);

		pantalla.findViewById(R.id.btn_subtitulo_reproducir).performClick();

		assertTrue(servicio(AudioService.class).getBooleanExtra("show_top_notification", false));
	}

	@Test
	public void threeUnplacedRecordingsEndInTheSyncError() throws Exception {
		SubtitulosAct pantalla = abrir(subtitulos, null);
		pantalla.findViewById(R.id.btn_subtitulo_syncro).performClick();

		MediaRecorder grabadora = null;
		// Three recordings of 1200 zero bytes, each waited for as a new recorder; none is placed,
		// so after the third the sync error shows and no service starts.
		for (int intento = 0; intento < 3; intento++) {
			grabadora = grabar(pantalla, grabadora, new byte[1200]);
		}

		dialogo(context.getString(R.string.error_sinc_ms));
		assertNull(shadowOf(context).getNextStartedService());
		assertEquals(context.getString(R.string.sincronizar), texto(pantalla, R.id.btn_subtitulo_syncro));
	}

	@Test
	public void cancellingTheRecordingStopsTheSync() throws Exception {
		SubtitulosAct pantalla = abrir(subtitulos, null);
		pantalla.findViewById(R.id.btn_subtitulo_syncro).performClick();
		// The grabando dialog stays up while recording; its negative button cancels.
		AlertDialog grabando = dialogo(context.getString(R.string.grabando));
		MediaRecorder grabadora = grabadora(pantalla, null);

		grabando.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		hasta(() -> !grabando.isShowing());
		// Cancelling must release the recorder and restore both buttons without starting any
		// service.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(grabadora).getState());
		assertEquals(context.getString(R.string.sincronizar), texto(pantalla, R.id.btn_subtitulo_syncro));
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btn_subtitulo_reproducir).getVisibility());
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void playFromTheStartAndStop() {
		SubtitulosAct pantalla = abrir(subtitulos, null);
		Button reproducir = pantalla.findViewById(R.id.btn_subtitulo_reproducir);

		reproducir.performClick();

		Intent intent = servicio(SubtituloService.class);
		// Playing without sync sends the action start, and Session's current product becomes the
		// subtitle product.
		assertEquals("start", intent.getAction());
		assertEquals(context.getString(R.string.parar), reproducir.getText().toString());
		assertEquals(subtitulos, Session.getProductoActual(context).getProducto());

		// Lists SubtituloService as running before the second click, which then stops it and shows
		// reproducir_inicio.
		enMarcha(SubtituloService.class);
		reproducir.performClick();

		assertEquals(SubtituloService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		assertEquals(context.getString(R.string.reproducir_inicio), reproducir.getText().toString());
	}

	@Test
	public void audioDescriptionPlaysEachClipWithItsCountdownsToTheEnd() {
		// The clips last a little longer than their place in the film, 1 and 2 seconds.
		int[] duraciones = {1100, 2100};
		// Indexing by size()-1 hands out the durations in creation order, 1100 ms for the first
		// player and 2100 ms for the second, which matches the assertion of exactly two players
		// below.
		List<ShadowMediaPlayer> reproductores = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(duraciones[reproductores.size() - 1], 0));
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(sombra));
		SubtitulosAct pantalla = abrir(audio, null);
		pantalla.findViewById(R.id.btn_subtitulo_reproducir).performClick();

		// Runs the started AudioService intent as a real service so the clips are played.
		ServiceController<AudioService> servicio = Robolectric.buildService(AudioService.class, servicio(AudioService.class)).create().startCommand(0, 1);

		// The info text first counts down to a clip's end and then to the next clip; the fin_sinc
		// dialog ends the run.
		hasta(() -> texto(pantalla, R.id.tv_info).startsWith(context.getString(R.string.finish_time)));
		hasta(() -> texto(pantalla, R.id.tv_info).startsWith(context.getString(R.string.next_subtitle_in)));
		dialogo(context.getString(R.string.fin_sinc));
		servicio.destroy();
		// Every player must have reached END, so each clip was released.
		assertEquals(2, reproductores.size());
		for (ShadowMediaPlayer reproductor : reproductores) {
			assertEquals(ShadowMediaPlayer.State.END, reproductor.getState());
		}
	}

	@Test
	public void aSyncPastTheLastLineEndPlaysNothing() throws InterruptedException {
		SubtitulosAct pantalla = abrir(subtitulos, null);
		// A sync at 11.5 seconds, after the last line ends, built by hand with the subtitle read
		// from the saved file.
		Intent tarde = new Intent(context, SubtituloService.class).setAction("sincronice")
				.putExtra("subtitulo", SubtituloBO.fromJson(Util.readFile(context, subtitulos.getNombreFile())))
				.putExtra("tiempo_sincronizacion", 11.5).putExtra("inicio_grabacion", System.currentTimeMillis())
				.putExtra("titulo_name", "Un minuto en Lavapiés").putExtra("show_top_notification", true);

		Robolectric.buildService(SubtituloService.class, tarde).create().startCommand(0, 1);
		// Real time is let pass before checking that no line was shown and no end dialog opened.
		Thread.sleep(1500);
		hasta(() -> true);

		assertEquals("", texto(pantalla, R.id.tv_subtitle));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void nowPlayingReopensThePlaybackScreenOfTheCurrentProduct() {
		// Session holds audio as the current product and AudioService is listed as running, and
		// with both the menu shows rb_suena_ahora.
		Session.setProductoActual(new ProductoActualBO(huella, audio, audio.getTitulo()), context);
		enMarcha(AudioService.class);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		View suenaAhora = menu.findViewById(R.id.rb_suena_ahora);
		assertEquals(View.VISIBLE, suenaAhora.getVisibility());

		suenaAhora.performClick();
		assertEquals(audio, siguiente(menu, SubtitulosAct.class).getIntent().getSerializableExtra("producto"));

		// BaseOnGoingController reopens SubtitulosAct with the fingerprint stored in Session and
		// finishes itself.
		BaseOnGoingController notificacion = Robolectric.buildActivity(BaseOnGoingController.class).setup().get();
		SubtitulosAct reabierta = siguiente(notificacion, SubtitulosAct.class);
		assertEquals(huella, reabierta.getIntent().getSerializableExtra("huella"));
		assertTrue(notificacion.isFinishing());
	}
}
