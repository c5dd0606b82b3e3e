/*
 * Drives subtitle and audio-description playback in step with what the device microphone hears. An
 * intent with the SERVICE_SINCRONICE action loads the product's JSON and starts a short recording,
 * which a 12-second timer stops. A response passed to tratamientoResp then records again, shows an
 * error, or starts playback at the matched time. An intent with the SERVICE_START action plays
 * from time zero without recording. Playback blocks the calling thread, sleeping between lines or
 * clips and correcting drift, and every UI change goes out as a broadcast.
 */
package es.braratra.ayna.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.AudioDescripcionBO;
import es.braratra.ayna.bo.AudioDescripcionesBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.ReproduccionBO;
import es.braratra.ayna.bo.SincronizacionBO;
import es.braratra.ayna.bo.SubtituloBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.sincro.RespuestaSincronizacion;
import android.os.AsyncTask;
import es.braratra.util.AudioRecord;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Servicio de sincronización de la aplicación
 * 
 * Contiene la lógica para manejar las reproducciones de subtitulos y audiodescripciones
 * incluyendo la lógica de reseteo por velocidad
 */
public class SincroniceService extends NonStopIntentService implements
		MediaRecorder.OnInfoListener {
	private NotificationManager mNM;

	/**
	 * Holds the sync points; its speed divides every timing used in playback. graba replaces it,
	 * so each new recording starts with no earlier points.
	 */
	private ReproduccionBO reproduccion;

	private TituloBO titulo;
	private SubtituloBO subtitulo;
	private AudioDescripcionesBO audioDes;

	/**
	 * Set only in onDestroy; the playback loops test it before each line or clip, so a running
	 * loop ends at its next check rather than mid-sleep.
	 */
	private Boolean stopService;

	private HuellaBO huella;

	private ProductoBO producto;

	/**
	 * Counts recordings started by graba; tratamientoResp stops retrying once it reaches 3, and
	 * refreshUI resets it to 0.
	 */
	private Integer intentosNormal = 0;

	/**
	 * Value returned by startRecording, later subtracted from System.currentTimeMillis(), so it is
	 * used as a millisecond timestamp of when recording began.
	 */
	private long inicioGrab;

	private AudioManager audioManager;

	/**
	 * Recorder of the latest recording, which the protection timer stops when it fires.
	 */
	private MediaRecorder mediaRecord;

	/**
	 * Set true by ManagerVelocidad and false by refreshUI; timerVelovidad records again only while
	 * it is true.
	 */
	private Boolean enSincronizacion = false;

	/**
	 * Index of the line or clip being played; the loops advance it, and runAudio reads
	 * indiceAudDes to pick the file.
	 */
	private int indiceSub;
	private int indiceAudDes;

	private ManagerVelocidad managerVelocidad = null;

	/**
	 * Gates every error dialog and the delayed re-recording; it starts true and this class never
	 * reassigns it.
	 */
	private Boolean viewEnable = true;
	/**
	 * Becomes true once playback has run, so later responses do not start it again.
	 */
	private Boolean sincronizado = false;

	private MediaPlayer mMediaPlayer;

	private int fuenteTexto = 30;

	/**
	 * Shared by the protection timer and the speed timer. Each task checks that this field is
	 * still non-null, so clearing it makes a pending task do nothing.
	 */
	private Timer timer;

	private Boolean stop = false;

	public SincroniceService() {
		super("SincroniceService");
		stopService = false;
	}

	public SincroniceService(String name) {
		super(name);
		stopService = false;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The action string is compared directly, so an intent with no action throws
		// NullPointerException here.
		if (intent.getAction().equals(Constantes.SERVICE_SINCRONICE)) {

			Bundle coleccionPaametros = intent.getExtras();
			if (coleccionPaametros != null) {
				titulo = (TituloBO) coleccionPaametros.get(Constantes.PARAMS_TITULO_BO);
				huella = (HuellaBO) coleccionPaametros.get(Constantes.PARAMS_HUELA);
				producto = (ProductoBO) coleccionPaametros.get(Constantes.PARAMS_PRODUCTO);
			}
			// If the intent had no extras, the title, fingerprint and product from an earlier
			// intent, or null, are stored as the current product.
			ProductoActualBO productoBO = new ProductoActualBO(huella,
					producto, titulo);
			Session.setProductoActual(productoBO, this.getApplicationContext());

			reproduccion = new ReproduccionBO();
			subtitulo = new SubtituloBO();
			audioDes = new AudioDescripcionesBO();
			audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);

			// grabar y enviar
			inicio();
		} else if (intent.getAction().equals(Constantes.SERVICE_START)) {

			Bundle coleccionPaametros = intent.getExtras();
			if (coleccionPaametros != null) {
				titulo = (TituloBO) coleccionPaametros.get(Constantes.PARAMS_TITULO_BO);
				huella = (HuellaBO) coleccionPaametros.get(Constantes.PARAMS_HUELA);
				producto = (ProductoBO) coleccionPaametros.get(Constantes.PARAMS_PRODUCTO);
			}
			reproduccion = new ReproduccionBO();
			subtitulo = new SubtituloBO();
			audioDes = new AudioDescripcionesBO();
			audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			playSub_AudDes();
		}
	}

	/**
	 * Método que inicia la grabación.
	 * */
	private void graba() {
		// Starts a counted attempt. It drops earlier sync points, cancels any speed task, and then
		// arms the 12-second stop. Any exception is printed and swallowed, leaving the attempt
		// counted.
		try {
			reproduccion = new ReproduccionBO();

			AudioRecord audioRecord = new AudioRecord(this,
					getApplicationContext());
			inicioGrab = audioRecord.startRecording();
			intentosNormal++;

			destroyTask();
			timerProteccion();
			mediaRecord = audioRecord.getmRecorder();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Método que inicia una nueva grabación sin contarla como intento.
	 * */
	private void grabaBack() {
		// Unlike graba, keeps reproduccion and the attempt count as they are. It has no try/catch,
		// so a failure propagates to whichever thread called it.
		AudioRecord audioRecord = new AudioRecord(this,
				getApplicationContext());
		inicioGrab = audioRecord.startRecording();
		timerProteccion();

		mediaRecord = audioRecord.getmRecorder();

	}

	/**
	 * Método que cancela la tarea en ejecución.
	 * */
	private void destroyTask() {
		if (managerVelocidad != null) {
			managerVelocidad.cancel(true);
			managerVelocidad = null;
		}
	}

	/**
	 * Método que controla el tiempo de grabación de Audio.
	 * */
	private void timerProteccion() {

		// Runs on the Timer's thread. It stops the recorder only if its timer has not been cleared
		// by an earlier stop.
		TimerTask tarea = new TimerTask() {
			@Override
			public void run() {

				if (timer != null) {
					if (mediaRecord != null) {

						stopRecording(mediaRecord);
					}
				}

			}
		};

		timer = new Timer();
		// Recording is cut off 12000 ms after this point unless the recorder reports its maximum
		// duration first.
		timer.schedule(tarea, 12000L);

	}

	/**
	 * Método que detiene la grabacion de audio y libera el grabador.
	 * 
	 * @param mediaRecord
	 */
	private void stopRecording(MediaRecorder mediaRecord) {
		// The timer is cancelled and cleared before the recorder stops, so a stop that has already
		// happened is not repeated by the pending task.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// After release the recorder cannot be reused; the next recording creates a new one
		// through AudioRecord.
		mediaRecord.stop();
		mediaRecord.release();

	}

	@Override
	public void onInfo(MediaRecorder recorder, int what, int extra) {

		// Only the maximum-duration event ends the recording here; other info codes are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecording(recorder);
		}

	}

	/**
	 * Método que procesa la respuesta de sincronizacion
	 * 
	 * @param sincronizacion
	 */
	public void tratamientoResp(RespuestaSincronizacion sincronizacion) {

		// A response with an error is reported only once at least three attempts have run. Codes 0
		// and 1 show the same message, and any other code is dropped silently. With fewer
		// attempts, the error response falls to the else branch and is treated by its repeat flag.
		// For example, after three repeat responses the count goes 1, 2, 3, and the third repeat
		// shows the dialog.
		if (sincronizacion != null) {
			if (sincronizacion.getError() != null
					&& intentosNormal >= 3) {
				refreshUI();
				if (viewEnable) {
					int error = sincronizacion.getError();
					switch (error) {
					case 0:

						showDialog(getString(R.string.error),
								getString(R.string.error0),
								getString(R.string.cerrar));
						break;
					case 1:
						showDialog(getString(R.string.error),
								getString(R.string.error0),
								getString(R.string.cerrar));
						break;
					default:
						break;
					}
				}
			} else {

				if (!sincronizacion.isRepetir()) {
					if (!sincronizado) {
						playSub_AudDes(sincronizacion);
					}
				} else {
					if (!sincronizado) {
						if (intentosNormal < 3) {
							graba();
						} else {
							refreshUI();
							if (viewEnable) {
								showDialog(getString(R.string.error),
										getString(R.string.error0),
										getString(R.string.cerrar));
							}
						}
					}
				}
			}
		} else {
			// A null response always resets state, but shows the dialog only while viewEnable is
			// true.
			if (viewEnable) {
				refreshUI();
				showDialog(getString(R.string.error),
						getString(R.string.error0),
						getString(R.string.cerrar));
			}
		}
	}

	/**
	 * Método para sincronizar productos.
	 * */
	private void playSub_AudDes() {
		// Plays without a server time. A sync point at 0.0 is added before the speed is
		// recalculated, so the loops below divide by that speed.
		Double tiempo = 0.0;
		Gson gson = new GsonBuilder().create();

		SincronizacionBO sincronizacion = new SincronizacionBO(tiempo);

		reproduccion.addSincronizacion(sincronizacion);
		reproduccion.recalcularVelocidad();
		if (!sincronizado) {
			if (producto != null
					&& producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {
				if (titulo != null) {
					String json = Util.readFile(getApplicationContext(),
							producto.getNombreFile());

					if (json != null) {
						subtitulo = SubtituloBO.fromJson(json);
						sincroniceSub(tiempo);
						// sincroniceSub blocks until playback ends, so this flag is set only
						// afterwards.
						sincronizado = true;
					} else {
						if (viewEnable) {

							refreshUI();

							showDialog(getString(R.string.error),
									getString(R.string.error0),
									getString(R.string.cerrar));
						}
					}
				}
			} else {
				if (producto != null) {

					if (titulo != null) {

						String json = Util.readFile(getApplicationContext(),
								producto.getNombreFile() + Constantes.AUDIO_JSON_NAME);

						if (json != null) {
							audioDes = gson.fromJson(json,
									AudioDescripcionesBO.class);
							sincroniceAuDesc(tiempo);
							sincronizado = true;
						} else {
							if (viewEnable) {

								refreshUI();

								showDialog(getString(R.string.error),
										getString(R.string.error0),
										getString(R.string.cerrar));

								intentosNormal = 0;
								fuenteTexto = 30;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Método que actualiza la reproducciones en curso.
	 * */
	private void playSub_AudDes(RespuestaSincronizacion sincronizacion) {

		// Records the matched time as a sync point and recalculates the speed before playback, so
		// the timings use the updated speed.
		SincronizacionBO sincro = new SincronizacionBO(
				sincronizacion.getTiempoResultado());
		reproduccion.addSincronizacion(sincro);
		reproduccion.recalcularVelocidad();
		if (!sincronizado) {
			showToast(getString(R.string.succes_sinc));
			if (producto != null
					&& producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {

				sincroniceSub(sincronizacion.getTiempoResultado());

			} else {
				if (producto != null) {
					sincroniceAuDesc(sincronizacion.getTiempoResultado());
				}
			}
			// Set even when producto is null and nothing was played.
			sincronizado = true;
		}
	}
	
	/**
	 * Método que detiene la reproducción en curso y reinicia el estado de
	 * sincronización.
	 * */
	public void refreshUI() {
		// Stops the current clip without releasing the player; runAudio releases it before
		// creating the next one.
		destroyTask();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		enSincronizacion = false;
		intentosNormal = 0;
	}

	/**
	 * Método que programa una nueva grabación tras el tiempo de espera.
	 * */
	private void timerVelovidad() {

		// After Constantes.SYNCRO_TIME, starts an uncounted recording if sync is still active. It
		// then clears the timer field, even though grabaBack has just replaced it.
		TimerTask tarea = new TimerTask() {
			@Override
			public void run() {

				if (timer != null) {
					if (enSincronizacion && viewEnable) {

						grabaBack();
						timer = null;

					}
				}

			}
		};

		timer = new Timer();
		timer.schedule(tarea, Constantes.SYNCRO_TIME);

	}

	/**
	 * Método para capturar los Producto aplicar la sincronización y dar comienzo a
	 * su reproducción.
	 * */
	private void inicio() {
		// The progress broadcast goes out first. If titulo is null, nothing else happens. A
		// missing subtitle file reports error0, while a missing audio file reports error2.
		showProgresDialog();

		Gson gson = new GsonBuilder().create();

		if (titulo != null) {

			if (producto != null
					&& producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {

				String json = Util.readFile(getApplicationContext(),
						producto.getNombreFile());

				if (json != null) {
					subtitulo = SubtituloBO.fromJson(json);
					graba();
				} else {
					if (viewEnable) {
						refreshUI();

						intentosNormal = 0;
						fuenteTexto = 30;

						showDialog(getString(R.string.error),
								getString(R.string.error0),
								getString(R.string.cerrar));
					}
				}
			} else {
				if (producto != null) {

					String json = Util.readFile(getApplicationContext(),
							producto.getNombreFile() + Constantes.AUDIO_JSON_NAME);

					if (json != null) {

						audioDes = gson.fromJson(json,
								AudioDescripcionesBO.class);
						graba();
					} else {
						if (viewEnable) {

							refreshUI();
							showDialog(getString(R.string.error),
									getString(R.string.error2),
									getString(R.string.cerrar));

							intentosNormal = 0;
							fuenteTexto = 30;
						}
					}
				}
			}
		}
	}

	/**
	 * Método para sincronizar los subtitulos, controla sus pausas y su retardo
	 * de reproduccion.
	 * @param tiempoServicio
	 * */
	private void sincroniceSub(double tiempoServicio) {
		// tiempoTotal is the server time plus the whole seconds since recording began. For
		// example, 42.5 plus 3700 ms elapsed gives 42.5 + 3 = 45.5. At zero, from the start path,
		// neither the offset nor the initial wait is applied.
		int numLineas = subtitulo.numLineas();
		double tiempoTotal = tiempoServicio;
		if (tiempoTotal != 0) {
			long timeActual = System.currentTimeMillis();
			long time = timeActual - inicioGrab;
			tiempoTotal += time / 1000L;
		}

		// Plays only if the last line ends at or after tiempoTotal; otherwise it goes straight to
		// refreshUI. The line list must not be empty.
		if (subtitulo.getLineas()
				.get(subtitulo.getLineas().size() - 1)
				.getEnd() >= tiempoTotal) {
			indiceSub = subtitulo.sincroniza(tiempoTotal);

			// cazando fragmentos
			if (tiempoTotal != 0) {
				// For example, a line starting at 50 at speed 1.0 with tiempoTotal 45.5 gives 4.5.
				// The cast truncates that to 4 before multiplying, so the wait is 4000 ms.
				double timeEspera = subtitulo.getLinea(indiceSub).getStart()
						/ reproduccion.getVelocidad();
				// espera en segundos enteros hasta el inicio de la línea
				long wait = (long) (timeEspera - tiempoTotal) * 1000L;
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
					}
				}
			}

			// Milliseconds by which real time has run past the planned time; each later gap is
			// shortened by this amount.
			long timeDesfase = 0;
			long timeProceso;
			long tiempoLinea;
			for (indiceSub = indiceSub; indiceSub < numLineas
					&& !stopService; indiceSub++) {
				// mientras queden lineas no proseleccionadas
				timeProceso = System.currentTimeMillis();
				// Planned milliseconds for this iteration: the display time now, with the
				// following gap added below.
				tiempoLinea = (long) (subtitulo.getLinea(indiceSub).getDuration()
						/ reproduccion.getVelocidad()
						* 1000.0);

				setTextInfo(null, null, subtitulo.getLinea(indiceSub).getText());

				// esperando el tiempo de vision de la linea actual
				double duration = subtitulo.getLinea(indiceSub).getDuration()
						/ reproduccion.getVelocidad().doubleValue()
						* 1000.0;
				long wait = new Double(duration).longValue();
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// When stopping, the current text is left on screen instead of being cleared.
				if (!stopService) {
					setTextInfo(null,
							null,
							"");
				}

				// For example, a line ending at 10.0 followed by one starting at 12.5, at speed
				// 1.25, gives (10.0 − 8.0) × 1000 = 2000 ms. With 300 ms of drift it sleeps 1700
				// ms and the drift resets; with 2500 ms of drift it skips the sleep and keeps 500
				// ms of drift.
				if ((indiceSub + 1) < numLineas) {
					duration = (subtitulo.getLinea(indiceSub + 1).getStart()
							/ reproduccion.getVelocidad().doubleValue() - subtitulo
							.getLinea(indiceSub).getEnd()
							/ reproduccion.getVelocidad().doubleValue())
							* 1000.0;
					wait = new Double(duration).longValue();
					if (wait >= timeDesfase) {
						wait -= timeDesfase;
						timeDesfase = 0;
					} else {
						timeDesfase -= wait;
						wait = 0;
					}
					tiempoLinea += wait;
					if (wait != 0) {
						try {
							Thread.sleep(wait);
						} catch (InterruptedException e) {
						}
					}
				} else {
					// After the last line is cleared, "FIN" is shown.
					setTextInfo(null,
							null,
							"FIN");
				}

				timeProceso = System.currentTimeMillis() - timeProceso;
				// Positive when processing and sleeps took longer than planned; this carries into
				// the next gap.
				timeDesfase += timeProceso - tiempoLinea;

			}
		} 
		refreshUI();

	}

	/**
	 * Método para sincronizar los audios, controla sus pausas y su retardo
	 * de reproduccion.
	 * */
	private void sincroniceAuDesc(double tiempoServicio) {
		// Uses the same time offset and drift scheme as the subtitle loop, but is timed by the
		// spacing between clip starts. Each clip's own length is not used, because playback runs
		// in the player while this thread sleeps.
		int numLineas = audioDes.numAudios();
		double tiempoTotal = tiempoServicio;
		if (tiempoTotal != 0) {
			long timeActual = System.currentTimeMillis();
			long time = timeActual - inicioGrab;

			tiempoTotal += time / 1000L;

		}

		// Requires at least one clip; plays only if the last clip ends at or after tiempoTotal.
		if (audioDes.getListaAudios()
				.get(audioDes.getListaAudios().size() - 1)
				.getFin() >= tiempoTotal) {
			indiceAudDes = audioDes.obtenerPosicionAudioActual(tiempoTotal);

			// cazando fragmentos
			if (tiempoTotal != 0) {
				double timeEspera = audioDes.getAudio(indiceAudDes)
						.getInicio()
						/ reproduccion.getVelocidad();
				// espera en segundos enteros hasta el inicio del audio
				long wait = (long) (timeEspera - tiempoTotal) * 1000L;
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
					}
				}
			}

			long timeDesfase = 0;
			long timeProceso;
			long tiempoAudio;
			double duration;
			long wait = 0;
			for (indiceAudDes = indiceAudDes; indiceAudDes < numLineas
					&& !stopService; indiceAudDes++) {
				// mientras queden lineas no proseleccionadas
				timeProceso = System.currentTimeMillis();

				// For example, clips starting at 20.0 and 26.0 at speed 1.5 give 4000 ms. The last
				// clip plans 0 ms, so the loop exits right after starting it.
				tiempoAudio = (indiceAudDes + 1) < numLineas ? (long) ((audioDes.getAudio(indiceAudDes + 1).getInicio() - audioDes
						.getAudio(indiceAudDes).getInicio())
						/ reproduccion.getVelocidad()
						* 1000.0) : 0;

				// Starts the clip and returns without waiting for it to finish.
				runAudio();

				if (((indiceAudDes + 1) < numLineas)) {
					duration = (audioDes.getAudio(indiceAudDes + 1)
							.getInicio()
							/ reproduccion.getVelocidad().doubleValue() - audioDes
							.getAudio(indiceAudDes).getInicio()
							/ reproduccion.getVelocidad().doubleValue())
							* 1000.0;
					wait = new Double(duration).longValue();
				} else {
					wait = 0;
				}

				// The same drift absorption as for subtitle gaps: the sleep shrinks first, and
				// leftover drift carries forward.
				if (wait >= timeDesfase) {
					wait -= timeDesfase;
					timeDesfase = 0;

				} else {
					timeDesfase -= wait;
					wait = 0;

				}

				if (wait != 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
					}
				}

				timeProceso = System.currentTimeMillis() - timeProceso;
				timeDesfase += timeProceso - tiempoAudio;

			}

		} 

		refreshUI();

	}

	/**
	 * Método que realiza la reproduccion de un audio.
	 * */
	private void runAudio() {
		// The path is the files dir, then Constantes.RUTA_SAVE_PRODUCTOS, then the product file
		// name without ".zip", then "/", then the clip's file name.
		AudioDescripcionBO audio3gp = audioDes.getAudio(indiceAudDes);
		String json = getFilesDir()
				+ Constantes.RUTA_SAVE_PRODUCTOS
				+ (producto.getNombreFile().replace(".zip", "") + "/" + audio3gp
						.getB64File3gp());

		// Frees the previous clip's player before a new one replaces it.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(json);
			mMediaPlayer.setDataSource(fis.getFD());
			// prepare is synchronous, so the stream can be closed before start. A failure prints
			// its trace (IllegalStateException is ignored) and the clip is skipped.
			mMediaPlayer.prepare();
			fis.close();
			mMediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Método que cancela la aplicación y forza a detener la reproduccion.
	 * */
	@Override
	public void onDestroy() {
		// Stops any clip and resets state before raising stopService. A playback loop already
		// running finishes its current sleep before it sees the flag.
		refreshUI();
		stopService = true;
		super.onDestroy();
	}

	/**
	 * Método para enviar un mensaje.
	 * */
	public void sendErrorSincronizacion(String mensaje) {

		// Public entry that shows a message as a toast through the same broadcast path.
		showToast(mensaje);

	}

	/**
	 * Método que solicita al UI mostrar el dialogo de progreso.
	 * */
	private void showProgresDialog() {
		// Each of the UI methods sends a broadcast with an action built by String.valueOf on a
		// constant, so receivers must register for that exact string.
		Intent localIntent = new Intent();
		localIntent
				.setAction(String.valueOf(Constantes.SERVICE_SHOW_PDIALOG));
		sendBroadcast(localIntent);

	}

	/**
	 * Método para enviar un dialog al UI con un titulo, un mensaje y un click a una opción.
	 * @param titulo
	 * @param mensaje
	 * @param opcion
	 * */
	private void showDialog(String titulo, String mensaje, String opcion) {

		Intent localIntent = new Intent();
		localIntent
				.setAction(String.valueOf(Constantes.SERVICE_SHOW_DIALOG));
		localIntent.putExtra(Constantes.SERVICE_PARAMS_TITULO, titulo);
		localIntent.putExtra(Constantes.SERVICE_PARAMS_MENSAGE, mensaje);
		localIntent.putExtra(Constantes.SERVICE_PARAMS_OPCION, opcion);
		sendBroadcast(localIntent);

	}

	/**
	 * Método para enviar un Toast al UI.
	 * 
	 * @param texto
	 */
	private void showToast(String texto) {

		Intent localIntent = new Intent();
		localIntent
				.setAction(String.valueOf(Constantes.SERVICE_SHOW_TOAST));
		localIntent.putExtra(Constantes.SERVICE_PARAMS_TEXT, texto);
		sendBroadcast(localIntent);

	}

	/**
	 * Método para enviar un texto al UI
	 * @param visibility
	 * @param size
	 * @param texto
	 */
	private void setTextInfo(Integer visibility, Integer size, String texto) {

		// Every call in this class passes null for visibility and size, so only the text is
		// meaningful.
		Intent localIntent = new Intent();
		localIntent
				.setAction(String.valueOf(Constantes.SERVICE_TV_INFO));
		localIntent.putExtra(Constantes.SERVICE_PARAMS_TEXT, texto);
		localIntent.putExtra(Constantes.SERVICE_PARAMS_VISIBILITY, visibility);
		localIntent.putExtra(Constantes.SERVICE_PARAMS_SIZE, size);
		sendBroadcast(localIntent);

	}

	/**
	 * Clase que especifica el manejo de la velocidad de la reproduccion.
	 */
	private class ManagerVelocidad extends AsyncTask<Double, Integer, Integer> {
		/**
		 * Permite implementar el método asincrono.
		 */
		@Override
		protected Integer doInBackground(Double... params) {

			enSincronizacion = true;

			return null;

		}

		/**
		 * Método para controlar el progreso.
		 */
		@Override
		protected void onProgressUpdate(Integer... progreso) {

			// Only defers to the base implementation.
			super.onProgressUpdate(progreso);
		}
	}
}
