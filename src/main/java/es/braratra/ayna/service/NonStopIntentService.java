package es.braratra.ayna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Atiende cada intent en un hilo propio, uno tras otro, como un IntentService, pero no se para al
 * acabar onHandleIntent: el servicio sigue vivo hasta que él mismo llama a stopSelf o alguien lo
 * para.
 */
public abstract class NonStopIntentService extends Service {

	private final String name;
	private Looper looper;
	private Handler handler;

	public NonStopIntentService(String name) {
		super();
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("NonStopIntentService[" + name + "]");
		thread.start();
		looper = thread.getLooper();
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				onHandleIntent((Intent) msg.obj);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.sendMessage(handler.obtainMessage(startId, intent));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		looper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}
