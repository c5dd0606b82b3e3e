package es.braratra.ayna.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.AudioDescripcionesBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.ReproduccionBO;
import es.braratra.util.Constantes;
import es.braratra.util.Fechas;
import es.braratra.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the audio description clips timed to a film position. It sends the countdown, the
 * chronometer and the end-of-film event as broadcasts.
 */
public class AudioService extends NonStopIntentService {
	public static final String TAG = "AudioService";
	public static final int UMBRAL_DESINCRONIZACION = 3;

	private AudioDescripcionesBO audioDesc;
	private Double tiempoResultado;
	private Calendar tiempoReproduccion;
	private ReproduccionBO reproduccion;
	private long inicioGrab;
	private Boolean showNotification;
	
	private ProductoBO producto;
	
	private Boolean stopService = false;

	private MediaPlayer mMediaPlayer;
	private int posicionAudioActual;
	private int dif;
	private Double inicioProximoAudio;
	private Double inicioAudioActual;

	private boolean isLoggingEnabled = false;

	private PowerManager.WakeLock mWakeLock;

	public AudioService(String name) {
		super(name);
	}

	public AudioService() {
		super(Constantes.AUDIO_SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String nombreCastellano = "";
		// Without extras, the fields from the previous intent are reused as they stand.
		if(intent != null && intent.getAction().equals(Constantes.SERVICE_SINCRONICE)){
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				audioDesc = (AudioDescripcionesBO) bundle.get(Constantes.PARAMS_AUDIODESCRIPCION);
				tiempoResultado = (Double) bundle.get(Constantes.PARAMS_TIEMPO_SINC);
				inicioGrab = (Long) bundle.get(Constantes.PARAMS_INIT_GRAB);
				producto = (ProductoBO) bundle.get(Constantes.PARAMS_PRODUCTO);
				nombreCastellano = (String) bundle.get(Constantes.PARAMS_TITULO_NAME);
				showNotification = (Boolean) bundle.get(Constantes.PARAMS_SHOW_TOP_NOTIFICATION);
			}
			reproduccion = new ReproduccionBO();
			sincronizarAudiodescripcion(tiempoResultado, getString(R.string.reproduciendo)+" "+nombreCastellano, false);
		} else if(intent != null && intent.getAction().equals(Constantes.SERVICE_START)){
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				audioDesc = (AudioDescripcionesBO) bundle.get(Constantes.PARAMS_AUDIODESCRIPCION);
				producto = (ProductoBO) bundle.get(Constantes.PARAMS_PRODUCTO);
				nombreCastellano = (String) bundle.get(Constantes.PARAMS_TITULO_NAME);
				showNotification = (Boolean) bundle.get(Constantes.PARAMS_SHOW_TOP_NOTIFICATION);
			}
			reproduccion = new ReproduccionBO();
			// For "start", tiempoMs equals the first audio's own inicio, so at velocidad 1 its
			// delay is 0 and it plays right away.
			double startTime = audioDesc.getListaAudios().get(0).getInicio();
			sincronizarAudiodescripcion(startTime, getString(R.string.reproduciendo)+" "+nombreCastellano, true);
		} else if (reproduccion != null && producto != null){
			// la reproduccion ya se ha configurado y se ha sincronizado,
			// simplemente para el servicio
			detenerServicio(false);
		}
	}

	/**
	 * Método principal de la clase. Sincroniza la audiodescripcion y programa
	 * la ejecución de los audios aplicando el retraso necesario para cada caso
	 * @param tiempoSeg segundos de la película desde donde se sincroniza
	 * @param tituloCatalunya texto que se muestra en la notificación
	 * @param isPlay true si se inicia desde el primer audio, sin tener en
	 * cuenta el tiempo transcurrido desde la grabación
	 */
	private void sincronizarAudiodescripcion(double tiempoSeg, String tituloCatalunya, boolean isPlay) {
		// Mantengo la CPU activa para que no se suspenda el dispositivo
		if(mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}

		// si nos ha pasado el notificationShow como true
		if(showNotification != null && showNotification) {
			startForeground(15,Util.generateNotification(tituloCatalunya,getApplicationContext()));
		}

		// tiempo de la película en milisegundos
		double tiempoMs = tiempoSeg * 1000;
		if (!isPlay){
			// For "sincronice", the film position is advanced by the time elapsed since
			// inicio_grabacion, so both values must be epoch milliseconds. For example, 120 s
			// synced plus 5000 ms elapsed gives 125000 ms.
			tiempoMs = tiempoMs + (System.currentTimeMillis() - inicioGrab);

		}
		if (superadoFinUltimoSubtitulo(tiempoMs)){
			// no quedan audios que reproducir
			finalizarPelicula();
		} else {
			long tiempoProceso = System.currentTimeMillis();
			// The check below covers an index returned past the last audio.
			posicionAudioActual = audioDesc.obtenerPosicionAudioActual(tiempoMs);

			if(posicionAudioActual < audioDesc.numAudios()){
				// Preparo el audio para su reproducción, cargándolo en memoria
				prepararAudio();

				// Se actualiza el tiempo de proceso
				tiempoProceso = System.currentTimeMillis() - tiempoProceso;
				// El retraso es la diferencia entre el inicio del audio
				// (fichero .xml) menos el tiempo que tardo en ejecutarse la
				// sincronización
				int delay = (int)(((audioDesc.getAudio(posicionAudioActual)).getInicio()*1000/reproduccion.getVelocidad()) - tiempoMs);
				// enseñar el número de segundos que faltan para los subtítulos
				programarPrimerSiguienteEn(tiempoMs, tiempoProceso);
				// enseñar el tiempo avanzado de movie_player (cronómetro)
				programarCronometro(tiempoMs, tiempoProceso);
				// Lanza el thread con el retraso necesario para la
				// reproducción del audio
				tiempoReproduccion = Calendar.getInstance();
				// The first audio fires at now + delay - processing time, as the film has run on
				// while this was processed. For example, inicio 130 s at velocidad 1 with tiempoMs
				// 125000 gives a delay of 5000 ms. Only the audio start is divided by velocidad, not
				// tiempoMs.
				tiempoReproduccion.add(Calendar.MILLISECOND, (int) (delay - tiempoProceso));
				// If tiempoReproduccion is already in the past, java.util.Timer runs the task
				// immediately instead of skipping it.
				programarReproduccion(true);
			} else {
				// no quedan audios que reproducir
				finalizarPelicula();
			}
		}
	}

	/**
	 * Comprueba si ya se ha superado el momento del fin del último
	 * subtítulo
	 * @param tiempoMs milisegundos que lleva corriendo el player
	 * @return devuelve true si ya se ha superado el tiempo total de la
	 * peli
	 */
	private boolean superadoFinUltimoSubtitulo(double tiempoMs){
		// This assumes the list holds at least one audio. The film counts as finished only after
		// the fin of the last entry.
		double tiempoUltimoSubtitulo = audioDesc.getListaAudios().get(audioDesc.getListaAudios().size()-1).getFin();

		tiempoUltimoSubtitulo *= 1000;

		return tiempoUltimoSubtitulo < tiempoMs;
	}

	/**
	 * Prepara el fichero .3gp con los audiodescripcion para su reproducción
	 */
	private void prepararAudio(){
		// Evento que se lanza cuando se termina un audio, para liberar recursos y
		// preparar el siguiente para su reproducción
		mMediaPlayer = new MediaPlayer();
		// Each completion prepares the next clip and pushes tiempoReproduccion forward by the gap
		// between nominal starts. The schedule therefore advances from the previous planned time,
		// not from when playback actually ended.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mMediaPlayer != null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}

				FileInputStream fis;

				posicionAudioActual++;
				if(posicionAudioActual < audioDesc.numAudios()){
					String fichero = getFilesDir()+Constantes.RUTA_SAVE_PRODUCTOS+producto.getNombreFile().replace(".zip","")+"/"+audioDesc.getAudio(posicionAudioActual).getB64File3gp();

					mMediaPlayer  = new MediaPlayer();
					// Reusing this same listener keeps the chain going, so every later clip also
					// prepares its successor.
					mMediaPlayer.setOnCompletionListener(this);
					try {
						fis = new FileInputStream(fichero);
						mMediaPlayer.setDataSource(fis.getFD());
						mMediaPlayer.prepare();
						fis.close();
						// diferencia entre el inicio de este audio y el del anterior
						inicioProximoAudio = audioDesc.getAudio(posicionAudioActual).getInicio();
						inicioAudioActual = audioDesc.getAudio(posicionAudioActual-1).getInicio();
						// For example, starts of 130.0 s and 142.5 s give 12500 ms. The gap is not
						// scaled by velocidad.
						dif = (int)((inicioProximoAudio - inicioAudioActual)*1000);
						// se actualiza el tiempo de la reproduccion
						tiempoReproduccion.add(Calendar.MILLISECOND, dif);
						// se reprograma la reproduccion
						programarReproduccion(false);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					// Reached when the last clip completes, which ends the film and stops the
					// service.
					finalizarPelicula();
				}
			}
		});

		FileInputStream fis;
		String fichero = getFilesDir() + Constantes.RUTA_SAVE_PRODUCTOS
				+ producto.getNombreFile().replace(".zip","")
				+ "/" + audioDesc.getAudio(posicionAudioActual).getB64File3gp();
		try {
			fis = new FileInputStream(fichero);
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
			fis.close();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inicia el cálculo de los milisegundos que quedan hasta el momento de
	 * enseñar los subtítulos
	 * @param	tInicio	Milisegundos que ha corrido el reproductor hasta que se ha
	 * lanzado este método
	 * @param	tProceso Tiempo que se ha tardado en ejecutar este método
	 */
	private void programarPrimerSiguienteEn(double tInicio, long tProceso) {
		// This is the film position in ms when the countdown starts. The task adds 1000 on each
		// one-second tick.
		final int tiempo = (int) (tInicio + tProceso);
		Timer timer = new Timer();
		timer.schedule(new PrimerSiguienteEnTask(tiempo), 0, 1000);
	}

	class PrimerSiguienteEnTask extends TimerTask {

		// milisegundos
		private Integer auxTime;
		private Integer indice;
		
		PrimerSiguienteEnTask(Integer aux) {
			this.auxTime = aux;
		}

		@Override
		public void run() {
			if(!stopService) {
				// primera vez
				if (indice == null) {
					// The index is captured on the first tick, so later changes to
					// posicionAudioActual do not affect this countdown.
					indice = posicionAudioActual;
				}
				// Se calculan los segundos que faltan para enseñar el próximo subtitulo
				double inicio = audioDesc.getAudio(indice).getInicio() * 1000;
				// The cast truncates, so with 0.9 s left it shows 0 and the countdown ends. For
				// example, 130000 minus 125300 gives 4.
				int seconds = (int) ((inicio - auxTime)/1000);
				auxTime += 1000;
				// enseñar el tiempo restante hasta el próximo subtítulo
				if (seconds > 0) {
					// Envia a movie_player los segundos restantes
					setInfo(getString(R.string.next_subtitle_in) + convertSecToTime(seconds));
				}
				else{
					// oculta el tiempo restante al reproducir el audio
					setInfo("");
					this.cancel();
				}

			} else {
				this.cancel();
			}
		}
	}

	/**
	 * Inicia el cronómetro de la película
	 * @param	tInicio	Milisegundos que ha corrido el reproductor hasta que se ha
	 * lanzado este método
	 * @param	tProceso Tiempo que se ha tardado en ejecutar este método
	 */
	private void programarCronometro(double tInicio, long tProceso) {
		final long tiempo = (long) (tInicio + tProceso);
		Timer timer = new Timer();
		timer.schedule(new CronometroTask(new Long(tiempo)), 0, 1000);
	}

	/**
	 * Cronometro de la pelicula
	 */
	class CronometroTask extends TimerTask {

		// milisegundos
		private Long initTime;

		CronometroTask(Long initTime) {
			this.initTime = initTime;
		}

		@Override
		public void run() {
			if(!stopService) {
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.HOUR_OF_DAY, 0);
		        cal.set(Calendar.MINUTE, 0);
		        cal.set(Calendar.SECOND, 0);
		        cal.set(Calendar.MILLISECOND, 0);
				// The count starts from midnight of the current day, so positions past 24 h wrap
				// around. For example, 3723000 ms shows 01:02:03.
				cal.add(Calendar.MILLISECOND,initTime.intValue());

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

			    setTimer(sdf.format(cal.getTimeInMillis()));

				initTime = initTime + 1000L;

			} else {
				this.cancel();
			}
		}
	}

	/**
	 * Counts down from the end of the current audio to the start of the next one, using nominal
	 * times from the description.
	 */
	class SiguienteEnTask extends TimerTask {
		
		// milisegundos
		private Integer auxTime;
		private Integer indice;
		
		@Override
		public void run() {
			if(!stopService) {
				// primera vez
				if (auxTime == null) {
					auxTime = (int) (audioDesc.getAudio(posicionAudioActual).getFin() * 1000);
				}

				// primera vez
				if (indice == null) {
					indice = posicionAudioActual + 1;
				}

				// Si no hay siguiente audio se oculta la información
				if(indice >= audioDesc.numAudios()){
					setInfo("");
				}
				else{
					// Inicio del siguiente audio
					double inicio = audioDesc.getAudio(indice).getInicio() * 1000;

					// Se obtiene en segundos la diferencia
					int seconds = (int) ((inicio - auxTime)/1000);
					auxTime += 1000;
					if (seconds > 0) {
						setInfo(getString(R.string.next_subtitle_in) + " " + convertSecToTime(seconds));
					}
					else{
						setInfo("");
						this.cancel();
					}
				}
			} else {
				this.cancel();      	
			}
		}
	}

	/**
	 * Counts down from the nominal start to the nominal end of the current audio, then hands over
	 * to SiguienteEnTask.
	 */
	class FinalizaEnTask extends TimerTask {

		// milisegundos
		private Integer auxTime;
		private Integer indice;

		@Override
		public void run() {
			if(!stopService) {
				// primera vez
				if (indice == null) {
					indice = posicionAudioActual;
				}

				// primera vez
				if (auxTime == null) {
					// The countdown starts at the clip's planned inicio, not at the time it
					// actually began playing.
					auxTime = (int)(audioDesc.getAudio(indice).getInicio() * 1000);
				}

				// Se calculan los segundos que faltan para el fin del audio actual
				double fin = audioDesc.getAudio(indice).getFin() * 1000;
				int seconds = (int) ((fin - auxTime)/1000);
				auxTime += 1000;
				// enseñar el tiempo restante hasta el final del actual
				if (seconds > 0) {
					setInfo(getString(R.string.finish_time) + " " + convertSecToTime(seconds));
				}
				else{
					// oculta el tiempo restante para que no se siga ejecutado
					setInfo("");
					// se vuelve a programar la tarea para calcular el tiempo
					// para el inicio del siguiente audio
					Timer timer = new Timer();
					timer.schedule(new SiguienteEnTask(), 0, 1000);
					// se cancela esta tarea
					this.cancel();
				}
			} else {
				this.cancel();
			}
		}
	};

	/**
	 * Programa la reproducción del audio del audiodescripcion
	 * @param loggear indica si se ha o no de mostrar el log como si
	 * se tratara de la primera reproducción o se hubiera desincronizado.
	 */
	private void programarReproduccion(boolean loggear) {
		// para log
		loggearHoraProgramacion(loggear);

		// Mantengo el dispositivo despierto hasta la reproducción
		mantenerDispoitivoActivo(true);
		(new Timer()).schedule(new ReproducirTask(), tiempoReproduccion.getTime());
	}

	/**
	 * Runs on the Timer's own thread. posicionAudioActual and mMediaPlayer are shared with the
	 * completion listener and with onDestroy.
	 */
	class ReproducirTask extends TimerTask {
		@Override
		public void run() {
			// para log
			loggearHoraReproduccion(comprobarDesincronizacion());
			// If the service was destroyed while waiting, the run is logged as cancelled instead
			// of starting playback.
			if(!stopService) {
				// para log
				long tiempo = System.currentTimeMillis();
				mMediaPlayer.start();
				Timer timer = new Timer();
				// The end-of-clip countdown starts together with playback.
				timer.schedule(new FinalizaEnTask(), 0, 1000);
				// para log
				loggearTiempoInicio(tiempo);
			} else {
				detenerServicio(true);
			}
		}
	}

	/**
	 * Para el audio del audiodescripcion
	 * @param cancelado true si se ha parado el audio en
	 * un modo no natural, es decir, si no ha terminado la
	 * reproducción del audio
	 */
	private void detenerServicio(boolean cancelado) {
		// The wake lock is released after stopSelf, so the CPU stays awake until the service has
		// been asked to stop.
		stopSelf();
		// Libero el bloqueo del dispositivo
		mantenerDispoitivoActivo(false);
		// log
		loggearServicioDetenido(cancelado);
	}

	/**
	 * Manda un Broadcast a la Activity para que actualice la información
	 * del tiempo restante para el inicio del siguiente audio
	 * @param text String que se va a enseñar en el movie_player
	 */
	private void setInfo(String text){
		Intent broadcastIntent = new Intent();
		// The action strings are plain numbers, and the receivers must register exactly "10",
		// "11", "12" and "13".
		broadcastIntent.setAction(String.valueOf(Constantes.SERVICE_INFO_TIME));
		broadcastIntent.putExtra(Constantes.SERVICE_PARAMS_INFO,text);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Manda un Broadcast a movie_player para que actualice el
	 * cronómetro
	 */
	private void setTimer(String time){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_START));
		broadcastIntent.putExtra(Constantes.SERVICE_PARAMS_TIME,time);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Manda un Broadcast a movie_player para que pare el cronómetro cuando el player
	 * se ha terminado de reproducir
	 */
	private void setStopCronometro(){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_STOP));
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Manda un Broadcast para que muestre el mensaje de que se ha
	 * reproducido toda la pelicula
	 */
	private void finalizarPelicula(){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(String.valueOf(Constantes.SERVICE_FIN));
		sendBroadcast(broadcastIntent);
		detenerServicio(false);
	}

	/**
	 * Convierte los segundos que faltan para el inicio del siguiente
	 * audio en texto de minutos y segundos
	 * @param secondsTotal el argumento es la diferencia entre el tiempo
	 * que corre el player y la programación del audio siguiente
	 * @return retorna el tiempo en formato "X minutos Y segundos"
	 */
	private String convertSecToTime(Integer secondsTotal){
        // For example, 125 gives "2 minutos 5 segundos" and 60 gives "1 minuto " with a trailing
        // space. An input of 0 gives an empty string. The Spanish words do not depend on the
        // locale.
        Integer mSeconds = secondsTotal % 60;
        Integer mMinutes = secondsTotal / 60;
		String mRes = "";
        if (mMinutes > 0){
            mRes = mMinutes>1 ? mMinutes + " minutos " : mMinutes + " minuto ";
        }
        if (mSeconds > 0){
            mRes += mSeconds>1 ?  mSeconds + " segundos" : mSeconds + " segundo";
        }
		return mRes;
	}

	/**
	 * Comprueba si ha llegado a la reproducción con más retraso, en
	 * milisegundos, del que ha previsto el programa como umbral.
	 * @return true si está desicronizado.
	 */
	private boolean comprobarDesincronizacion() {

		Calendar cal2 = Calendar.getInstance();

		long ret = cal2.getTimeInMillis() - tiempoReproduccion.getTimeInMillis();
		// UMBRAL_DESINCRONIZACION is in milliseconds, so any start more than 3 ms late counts as
		// out of sync.
		if(ret>UMBRAL_DESINCRONIZACION){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Realiza un log de la hora a la que se ha programado la
	 * reproducción del audio.
	 * @param loggear indica si se ha o no de mostrar el log como si
	 * se tratara de la primera reproducción o se hubiera desincronizado.
	 */
	private void loggearHoraProgramacion(boolean loggear) {
		if (isLoggingEnabled) {
			// la hora real del sistema en este momento
			String real = Fechas.formatPersonalFecha("HH:mm:ss:SSS",Calendar.getInstance().getTime());
			// la hora programada
			String programado = Fechas.formatPersonalFecha("HH:mm:ss:SSS", tiempoReproduccion.getTime());

			double diferencia = ((double)tiempoReproduccion.getTimeInMillis() - (double)Calendar.getInstance().getTimeInMillis())/1000;
			// A decimal comma is used in the log output.
			String diferenciaString = String.valueOf(diferencia).replace(".",",");
			String antesDespues = "Dentro de";
			if (diferencia<0) {
				antesDespues = "Debió ser hace";
			}

			Log.e(TAG,String.format("AUDIO #%1$d PROGRAMADO A LAS:      %2$s",posicionAudioActual,real));
			Log.e(TAG,String.format("AUDIO #%1$d PROGRAMADO PARA LAS:   %2$s - %3$s %4$s seg.%5$s",posicionAudioActual,programado,antesDespues,diferenciaString,(loggear)?" (Inicio)":""));
		}
	}

	/**
	 * Realiza un log de la hora a la que se ha reproducido el audio.
	 * En caso de que la reproducción esté desincronizada
	 * se informa de los datos a nivel de log.
	 * @param loggear indica si la reproducción está desincronizada.
	 */
	private void loggearHoraReproduccion(boolean loggear) {
		if (isLoggingEnabled) {
			Calendar cal = Calendar.getInstance();

			Log.e(TAG,String.format("AUDIO #%1$d REPRODUCIENDO A LAS:   %2$s%3$s",posicionAudioActual,Fechas.formatPersonalFecha("HH:mm:ss:SSS", cal.getTime()),(loggear)?" - (desincronizado)":""));

			if(loggear){
				Log.e(TAG,"\tEl audio #"+(posicionAudioActual-1)+" empezó en el segundo:         "+String.valueOf(inicioAudioActual).replace('.',',')+"");
				Log.e(TAG,"\tEl audio #"+posicionAudioActual+" debía empezar en el segundo:  "+String.valueOf(inicioProximoAudio).replace('.',',')+"");
				// replaceAll takes a regex, so "." replaces every character with a space. This
				// pads the line by the number of digits in the index, for example two spaces for
				// index 12.
				Log.e(TAG,"\tDebía empezar transcurridos:             "+String.valueOf(posicionAudioActual).replaceAll(".", " ")+String.valueOf(dif/1000.0).replace('.',',')+" seg.");
				Log.e(TAG,"\tLleva un retraso de:                     "+String.valueOf(posicionAudioActual).replaceAll(".", " ")+String.valueOf(((double)cal.getTimeInMillis() - (double)tiempoReproduccion.getTimeInMillis())/1000).replace('.',',')+" seg. ("+Fechas.formatPersonalFecha("HH:mm:ss:SSS", tiempoReproduccion.getTime())+")");
			}
		}
	}

	private void loggearTiempoInicio(long tiempo) {
		if (isLoggingEnabled) {
			// para mostrar log
			Log.e(TAG,"---------------------------------------------------------");
		}
	}

	/**
	 * Guarda un log del momento en que se para el servicio
	 * @param cancelado indica si el servicio termina porque ha
	 * sucedido algún incidente
	 */
	private void loggearServicioDetenido(boolean cancelado) {
		if (isLoggingEnabled) {
			Log.e(TAG," ");
			Log.e(TAG,((cancelado)?"*** AUDIO CANCELADO ***             ":"*** SERVICIO DETENIDO ***       ")+Fechas.formatPersonalFecha("HH:mm:ss:SSS",Calendar.getInstance().getTime()));
			Log.e(TAG," ");
		}
	}

	/**
	 * Guarda un log del momento en que se detiene el servicio
	 */
	private void loggearServicioDestruido() {
		if (isLoggingEnabled) {
			Log.e(TAG," ");
			Log.e(TAG,"*** SERVICIO DETENIDO ***       "+Fechas.formatPersonalFecha("HH:mm:ss:SSS", Calendar.getInstance().getTime()));
			Log.e(TAG,"\u00a0");
		}
	}

	/**
	 * Método para despertar o adormecer el dispositivo.
	 * @param keepAlive true si se quiere que el dispositivo se mantenga
	 * despierto
	 */
	private void mantenerDispoitivoActivo(boolean keepAlive) {
	      // el wake lock solo existe tras la primera sincronización
	      if (mWakeLock == null) {
	            return;
	      }
	      // The isHeld checks mean the lock is acquired at most once and stays held across all
	      // clips until detenerServicio or onDestroy releases it.
	      if (keepAlive && !mWakeLock.isHeld()) {
	            mWakeLock.acquire();
	            // These wake lock lines are logged even when isLoggingEnabled is false.
	            Log.e(TAG,"Wake lock acquired.");
	      } else if (!keepAlive && mWakeLock.isHeld()) {
	            mWakeLock.release();
	            Log.e(TAG,"Wake lock released.");
	      }
	      Log.e(TAG,(mWakeLock.isHeld())?"Wake lock is now acquired.":"Wake lock is now released.");
	}

	@Override
	public void onDestroy() {
		Util.stopNotificacion(getApplicationContext());
		// This is set first so that every timer task cancels itself on its next tick and no
		// pending ReproducirTask starts playback.
		stopService = true;
		setInfo("");  // Quitamos la información del siguiente audio
		setStopCronometro();
		// release is called in both branches, while stop is called only when the player is
		// playing.
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		else if(mMediaPlayer != null){
			mMediaPlayer.release();
		}
		super.onDestroy();
		// log
		loggearServicioDestruido();
		// Libero el bloqueo del dispositivo
		mantenerDispoitivoActivo(false);
	}

}
