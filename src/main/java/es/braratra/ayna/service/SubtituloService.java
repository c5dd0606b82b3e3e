/*
 * Plays subtitle lines in step with a film by sending timed broadcasts, starting either from the
 * first line or from a position found by audio sync. onHandleIntent reads the subtitle set and
 * timing from the intent extras and calls sincroniceSub. sincroniceSub works out the current film
 * position in milliseconds, picks the next line, and starts a once-a-second clock task and the
 * first line task. Each MyTimerTask shows its line, then books the next line and a StopSubtitulo
 * that blanks the current one, so the lines chain one after another. The stopService flag, set in
 * onDestroy, makes any task still pending stop doing work.
 */
package es.braratra.ayna.service;

import android.content.Intent;
import android.os.Bundle;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.LineaBO;
import es.braratra.ayna.bo.ReproduccionBO;
import es.braratra.ayna.bo.SubtituloBO;
import es.braratra.util.Constantes;
import es.braratra.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SubtituloService extends NonStopIntentService{

	private SubtituloBO subtitulo;
	/**
	 * Index of the next line to show; set by sincroniceSub and advanced by each MyTimerTask run on
	 * a timer thread.
	 */
	private int indiceSub;
	/**
	 * Wall-clock time at which the next line is due; MyTimerTask adds the gap between line starts
	 * to it, so lines follow absolute times and a late run does not push later lines back.
	 */
	private Calendar timeFirstReproduce;
	private ReproduccionBO reproduccion;
	/**
	 * Film position in seconds matched by the sync, read from the extras.
	 */
	private Double tiempoResultado;
	/**
	 * Wall-clock millis when the sync recording began, used to add the time that has passed since
	 * then.
	 */
	private long inicioGrab;
	private Boolean showNotification;
	/**
	 * Set only in onDestroy and read by the timer tasks, which then stop working.
	 */
	private Boolean stopService = false;
	// One timer thread books every line and its clearing, and is cancelled at destroy.
	private final Timer timerLineas = new Timer();
	
	public SubtituloService(){
		super(Constantes.AUDIO_SERVICE_NAME);
	}
	
	public SubtituloService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String titulo ="";
		// Sync path: start at the position the server matched, which sincroniceSub corrects for
		// the time that has passed.
		if(intent != null && intent.getAction().equals(Constantes.SERVICE_SINCRONICE)){
			Bundle extras = intent.getExtras();
			if (extras != null){
				subtitulo = (SubtituloBO)extras.get(Constantes.PARAMS_SUBTITULO);
				tiempoResultado = (Double)extras.get(Constantes.PARAMS_TIEMPO_SINC);
				inicioGrab = (Long)extras.get(Constantes.PARAMS_INIT_GRAB);
				titulo = (String)extras.get(Constantes.PARAMS_TITULO_NAME);
				showNotification = (Boolean)extras.get(Constantes.PARAMS_SHOW_TOP_NOTIFICATION);
			}
			reproduccion = new ReproduccionBO();
			sincroniceSub(tiempoResultado.doubleValue(),getString(R.string.reproduciendo) + " " + titulo, false);
		}else if(intent != null && intent.getAction().equals(Constantes.SERVICE_START)){
			Bundle extras = intent.getExtras();
			if (extras != null){
				subtitulo = (SubtituloBO)extras.get(Constantes.PARAMS_SUBTITULO);
				titulo = (String)extras.get(Constantes.PARAMS_TITULO_NAME);
				showNotification = (Boolean)extras.get(Constantes.PARAMS_SHOW_TOP_NOTIFICATION);
			}
			reproduccion = new ReproduccionBO();
			sincroniceSub(subtitulo.getLineas().get(0).getStart(),getString(R.string.reproduciendo) + " " + titulo, true);
		}else if(reproduccion != null && subtitulo != null){
			this.stopSelf();		
		}
	}
	
	private void sincroniceSub(double tiempoResultado, String titulo, boolean inicio) {
		if(showNotification != null && showNotification.booleanValue()){
			// Runs in the foreground with notification id 15 only when the extras asked for it.
			startForeground(15,Util.generateNotificationService(titulo,getApplicationContext()));
		}
		
		double miliTimeAux1 = tiempoResultado * 1000;
		
		// For a sync, add the millis since recording began: a match at 120.5 s, with recording
		// started 3000 ms ago, gives 123500 ms.
		if(inicio == false){
			long milisAux1 = System.currentTimeMillis() - inicioGrab;
			miliTimeAux1 += milisAux1;
		}
		
		LineaBO linea = subtitulo.getLineas().get(subtitulo.getLineas().size() - 1);
		
		double tiempoFinalMili = linea.getEnd()*1000;
		
		// If the position is already past the end of the last line, nothing is scheduled.
		if(tiempoFinalMili >= miliTimeAux1){
			long milisAux2 = System.currentTimeMillis();
			// sincroniza gives the index of the line to show next for this position; a value at or
			// beyond numLineas means no line is left.
			indiceSub = subtitulo.sincroniza(miliTimeAux1);

			if(indiceSub < subtitulo.numLineas()){
				long milisAux3 = System.currentTimeMillis() - milisAux2;
				// Wait until that line starts, scaled by playback speed: a line starting at 125 s,
				// at speed 1, from 123500 ms gives 1500 ms.
				int delay1 = (int)(subtitulo.getLinea(indiceSub).getStart() * 1000 / reproduccion.getVelocidad() - miliTimeAux1);
				// The clock runs on its own timer and ticks every second, starting from the
				// position plus the time sincroniza took.
				new Timer().schedule(new CronometroTask(Long.valueOf((long) (miliTimeAux1 + milisAux3))), 0, 1000);
				timeFirstReproduce = Calendar.getInstance();
				timeFirstReproduce.add(Calendar.MILLISECOND, (int) (delay1 + milisAux3));
				// The first line task runs on a separate timer; all later lines go to timerLineas.
				new Timer().schedule(new MyTimerTask(), timeFirstReproduce.getTime());
			}else{
				finPeli();
				this.stopSelf();
			}
		}
	}
	
	private void setInfo(String text){
		Intent intent = new Intent();
		intent.setAction(String.valueOf(Constantes.SERVICE_INFO_TIME));
		intent.putExtra(Constantes.SERVICE_PARAMS_INFO, text);
		sendBroadcast(intent);
	}
	
	private void setTimer(String time){
		Intent intent = new Intent();
		intent.setAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_START));
		intent.putExtra(Constantes.SERVICE_PARAMS_TIME, time);
		sendBroadcast(intent);
	}
	
	private void setStopCronometro(){
		Intent intent = new Intent();
		intent.setAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_STOP));
		sendBroadcast(intent);
	}
	
	/**
	 * delay is sent as the visibility extra and poner as the size extra; every call here passes
	 * null for both.
	 */
	private void setTextInfo(Integer delay, Integer poner, String info){
            Intent intent = new Intent();
            intent.setAction(String.valueOf(Constantes.SERVICE_TV_INFO));
            intent.putExtra(Constantes.SERVICE_PARAMS_TEXT, info);
            intent.putExtra(Constantes.SERVICE_PARAMS_VISIBILITY, delay);
            intent.putExtra(Constantes.SERVICE_PARAMS_SIZE, poner);
            sendBroadcast(intent);
	}
	
	private void finPeli(){
		Intent intent = new Intent();
		intent.setAction(String.valueOf(Constantes.SERVICE_FIN));
		sendBroadcast(intent);
	}
	
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			if(!stopService){
				String text = subtitulo.getLinea(indiceSub).getText();
				setTextInfo(null, null, text);
				indiceSub++;
				if(indiceSub < subtitulo.numLineas()){
					MyTimerTask myTimerTask = new MyTimerTask();
					// Gap in ms between consecutive line starts, added to the due time of the
					// previous line.
					int delay = (int) ((subtitulo.getLinea(indiceSub).getStart() - subtitulo.getLinea(indiceSub - 1).getStart()) * 1000);
					timeFirstReproduce.add(Calendar.MILLISECOND, delay);
					timerLineas.schedule(myTimerTask, timeFirstReproduce.getTime());
					// Blanks the line just shown 50 ms before it ends: a line from 10.0 to 12.5 s
					// is cleared 2450 ms from now.
					timerLineas.schedule(new StopSubtitulo(), (long) (subtitulo.getLinea(indiceSub - 1).getEnd() * 1000 - subtitulo.getLinea(indiceSub - 1).getStart() * 1000) - 50);
				}else{
					// After the last line, the end of the film is broadcast and the service stops;
					// the last line is not blanked here.
					finPeli();
					SubtituloService.this.stopSelf();
				}
			}else{
				SubtituloService.this.stopSelf();
			}
		}
		
	}
	
	class StopSubtitulo extends TimerTask{

		@Override
		public void run() {
			// Sends empty text so the receiver clears the line on screen.
			if(!stopService){
				setTextInfo(null, null, "");
			}else{
				this.cancel();
			}
		}
		
	}
	
	class CronometroTask extends TimerTask{
		
		/**
		 * Clock position in ms, advanced by 1000 on each tick.
		 */
		private Long initTime;
		
		public CronometroTask(){
			
		}
		
		public CronometroTask(Long initTime){
			this.initTime = initTime;
		}

		@Override
		public void run() {
			if(!stopService){
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Today's midnight plus the position is formatted as HH:mm:ss, so 123500 ms shows
				// 00:02:03; past 24 hours the display starts again from 00.
				calendar.add(Calendar.MILLISECOND, initTime.intValue());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				setTimer(simpleDateFormat.format(calendar.getTimeInMillis()));
				initTime += 1000;
			}else{
				// This task repeats, so cancelling it stops further ticks once the service is
				// stopping.
				this.cancel();
			}
		}
		
	}
	
	/**
	 * Builds Spanish text from a count of seconds: 61 gives "1 minuto 1 segundo", 120 gives "2
	 * minutos " with a trailing space, and 0 gives an empty string.
	 */
	private String convertSecToTime(Integer sec){
		String toReturn = "";
		Integer seg = sec % 60;
		Integer min = sec / 60;
		if(min > 0){
			if(min > 1){
				toReturn = min + " minutos ";
			}else{
				toReturn = min + " minuto ";
			}
		}
		if(seg > 0){
			if(seg > 1){
				toReturn += seg + " segundos";
			}else{
				toReturn += seg + " segundo";
			}
		}
		return toReturn;
	}
	
	@Override
	public void onDestroy() {
		// Set before cancelling so that tasks on the other two timers, which are not cancelled
		// here, stop on their next run.
		stopService = true;
		timerLineas.cancel();
		// Clears the info text and stops the clock display before the notification is removed.
		setInfo("");
		setStopCronometro();
		Util.stopNotificacion(getApplicationContext());
		super.onDestroy();
	}
}
