/*
 * Runs the screen that syncs a title's subtitle or audio-description track with what is playing.
 * It records a short audio sample, has a ManagerSincronizacion match it, and starts AudioService
 * and SubtituloService at the matched time, or at zero when the play button is used. Both buttons
 * run InicioSincAsyncTask, which stores the current product in Session and loads the track JSON in
 * inicioSim; in sync mode this leads through graba and stopRecording to tratamientoResp, which may
 * record again. The services report back through broadcasts that ProgressReceiver turns into
 * subtitle text, a timer and an end-of-title dialog. The fields sincronizado, cancelTask,
 * intentosNormal and mode are shared by these paths and decide whether a button stops or starts,
 * whether a late result is dropped and which branch inicioSim takes.
 */
package es.braratra.ayna.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.AudioDescripcionesBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.ReproduccionBO;
import es.braratra.ayna.bo.SubtituloBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.personalviews.PersonalProgressDialog;
import es.braratra.ayna.service.AudioService;
import es.braratra.ayna.service.SubtituloService;
import es.braratra.ayna.sincro.ManagerSincronizacion;
import es.braratra.ayna.sincro.RespuestaSincronizacion;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.AudioRecord;
import es.braratra.util.Constantes;
import es.braratra.util.CustomizeConstants;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitulosAct extends BaseControllerActivity implements MediaRecorder.OnInfoListener {

	/**
	 * Subtitle track parsed in inicioSim; startService only uses it when it has at least one line.
	 */
	private SubtituloBO subtitulo;
    private TextView txtViewSubtitulo;

    /**
     * The service intents are kept so stopService can reuse them; stopService builds new ones when
     * they are null, as after the activity is recreated.
     */
    private Intent intentServiceAudio;
    private Intent intentServiceSubtitulo;

    private AudioManager audioManager;

    private HuellaBO huella;
    private ProductoBO producto;
    private TituloBO titulo;
    private TextView tvInfo;
    private TextView cronometro;

    /**
     * Fallback timer for the recording, armed by timerProteccion; stopRecording cancels it and
     * sets it to null, and that null is what keeps a late run from stopping twice.
     */
    private Timer timer;
    /**
     * Timer that hides the header and body 5 seconds after playback starts; setVisibility replaces
     * it each time it is called.
     */
    private Timer timerView;

    /**
     * Audio-description track parsed in inicioSim; startService only uses it when its audio list
     * is not empty.
     */
    private AudioDescripcionesBO audioDes;
    private ReproduccionBO reproduccion;

    private Button btnSyncro;
    private Button btnReproduce;

    /**
     * Recorder of the recording in progress, or null when none is running; stopRecording and the
     * cancel listener set it back to null after releasing it.
     */
    private MediaRecorder mediaRecord;
    /**
     * Either Constantes.SERVICE_SINCRONICE (record and match) or Constantes.SERVICE_START (play
     * from zero); it picks the branch in inicioSim and onPreExecute and is also set as the action
     * of each service intent.
     */
    private String mode;

    /**
     * Timestamp returned by AudioRecord.startRecording. In play-from-start mode no recording
     * happens, so the services get the value left by the last recording, or 0.
     */
    private long inicioGrab;
    /**
     * Optional second product passed in the extras; when it is set, its file is loaded after
     * producto's and replaces the track of the same kind.
     */
    private ProductoBO productoSim;
    private LinearLayout llCabecera;
    private LinearLayout llCuerpo;

    /**
     * Progress dialog shown only in sync mode; graba and stopRecording change its message while it
     * is showing.
     */
    private ProgressDialog pd;
    private ManagerSincronizacion managerSincronizacion;
    /**
     * Receiver for the service broadcasts; it is set to null once unregistered so onDestroy does
     * not unregister it a second time.
     */
    private ProgressReceiver rcv;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    /**
     * Key under PREFERENCES that marks an earlier denial with no rationale; it decides when the
     * settings dialog is shown.
     */
    private final String PREFERENCES_DENIED_PERMISSION = "deniedPermission";
    private final String PREFERENCES = "preferences";
    /**
     * True while services are running or starting; the two buttons stop when it is true and start
     * otherwise.
     */
    private boolean sincronizado = false;

    /**
     * Number of recordings made in the current sync; it is reset to 0 whenever a sync starts or
     * the screen resets.
     */
    private Integer intentosNormal = 0;
    /**
     * Set by the progress dialog's cancel listener so that any recording, match or service start
     * still in flight stops without showing an error.
     */
    private Boolean cancelTask = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //fullscreen on/off
        boolean fullscreen = (Boolean)UtilPreferences.getPreferences(this, Constantes.SP_FULL_SCREEN, Boolean.class);
        // Sticky immersive flags hide both the status and navigation bars and bring them back
        // hidden after the user swipes them in.
        if(fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The subtitle build uses a landscape layout with a timed header; the audio-description
        // build uses a portrait layout that keeps the title in the subtitle view.
        if(CustomizeConstants.SUBTITULO_ENABLED) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.subtitulos_act);
        }else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.audiodescripcion_act);
		}


        // Navigation is set up here when this is the only active activity or none was set up, so
        // the back key in onKeyDown has a stack to work with.
        if (navigationControllerSpecifiedInstance.numOfActiveActivities(this.activity) == 1 || !navigationControllerSpecifiedInstance.isInitialized()){
            HashMap<String, Object> params = new HashMap<String, Object>();
            navigationControllerSpecifiedInstance.initNavigation(this.activity, params, SubtitulosAct.class);
        }

        // The extras carry the title, fingerprint and products. titulo is used below without a
        // null check, so it must be present.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titulo = (TituloBO) extras.get(Constantes.PARAMS_TITULO_BO);
            huella = (HuellaBO) extras.get(Constantes.PARAMS_HUELA);
            producto = (ProductoBO) extras.get(Constantes.PARAMS_PRODUCTO);
            productoSim = (ProductoBO) extras.get(Constantes.PARAMS_PRODUCTO_SIM);
        }

        txtViewSubtitulo = (TextView) findViewById(R.id.tv_subtitle);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        cronometro = (TextView) findViewById(R.id.tv_timer);
        // This applies the font size for subtitles; it runs before any text is set.
        Util.setFontSizeSubtitles(txtViewSubtitulo, getApplicationContext());

		// With subtitles the header shows the title and the text view starts empty; without them
		// the title goes into the text view, which onError and the end dialog restore.
		if(CustomizeConstants.SUBTITULO_ENABLED) {
			initHeader(titulo.getTitulo());
		}else {
			initHeader("");
			txtViewSubtitulo.setText(titulo.getTitulo());
		}



        super.setTitle("");


        btnSyncro = (Button) findViewById(R.id.btn_subtitulo_syncro);
        btnReproduce = (Button) findViewById(R.id.btn_subtitulo_reproducir);


        llCabecera = (LinearLayout) findViewById(R.id.ll_cabecera);
        llCuerpo = (LinearLayout) findViewById(R.id.ll_cuerpo);

        // If a service is already running, the screen resumes in its stop state only when Session
        // holds the same fingerprint, product and title; a service left running for another title
        // is stopped.
        ProductoActualBO pa = Session.getProductoActual(this);
        if (isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) || isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME))
            sincronizado = true;

        // pa.getHuella(), getProducto() and getTitulo() are called on the stored product, so all
        // three must be non-null whenever pa is not null.
        if (sincronizado && pa != null && pa.getHuella().equals(huella) && pa.getProducto().equals(producto) && pa.getTitulo().equals(titulo)) {
            btnSyncro.setText(getString(R.string.parar));
            btnSyncro.setContentDescription(getString(R.string.parar));
            btnReproduce.setText(getString(R.string.parar));
            btnReproduce.setContentDescription(getString(R.string.parar));
            btnSyncro.setVisibility(View.VISIBLE);
            btnReproduce.setVisibility(View.GONE);
            setVisibility();
        } else {
            if (sincronizado)
                stopService();
        }

        // While running, this button stops everything through onError; otherwise it asks for the
        // microphone permission, which starts a recorded sync once granted.
        btnSyncro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sincronizado) {
                    onError();
                } else {
                    requestAudioPermissions();
                }
            }
        });

        // Play from the start: nothing is recorded, so the progress dialog is skipped and
        // inicioSim calls startService(0.0) directly.
        btnReproduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sincronizado) {
                    onError();
                } else {
                    stopService();
                    // Clearing cancelTask and the attempt count keeps a cancelled earlier sync
                    // from blocking this run.
                    cancelTask = false;
                    intentosNormal = 0;
                    btnReproduce.setText(getString(R.string.parar));
                    btnReproduce.setContentDescription(getString(R.string.parar));
                    btnSyncro.setText(getString(R.string.parar));
                    btnSyncro.setContentDescription(getString(R.string.parar));
                    btnSyncro.setVisibility(View.GONE);

                    btnReproduce.requestFocus();

                    // sincronizado is set before the task runs so that a second tap stops instead
                    // of starting twice.
                    sincronizado = true;
                    mode = Constantes.SERVICE_START;
                    new InicioSincAsyncTask().execute();
                    setVisibility();

                }
            }
        });




        // A tap on the subtitle brings the hidden header and body back and re-arms the 5-second
        // hide; a tap while they show hides them at once and cancels the pending timer.
        txtViewSubtitulo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (llCabecera.getVisibility() == View.GONE) {
                    resetVisibility();
                } else if (sincronizado && timerView != null) {
                    timerView.cancel();
                    Util.slideToBottom(llCuerpo);
                    Util.slideToTop(llCabecera);
                }
            }
        });


        // Each action is an int constant written as a string; ProgressReceiver parses it back with
        // Integer.valueOf to switch on it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(Constantes.SERVICE_TV_INFO));
        filter.addAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_START));
        filter.addAction(String.valueOf(Constantes.SERVICE_CRONOMETRO_STOP));
        filter.addAction(String.valueOf(Constantes.SERVICE_FIN));

        // Time info broadcasts are only received when no second product was passed.
        if(productoSim==null)
            filter.addAction(String.valueOf(Constantes.SERVICE_INFO_TIME));


        rcv = new ProgressReceiver();

        // On Android O and later, registerReceiver is given RECEIVER_NOT_EXPORTED; older releases
        // use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(rcv, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(rcv, filter);

        // audioManager is stored here; no other method in this class reads it.
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "Sincronizacion", getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rcv is null here when the back key has already unregistered it, which avoids the
        // exception a second unregister would throw.
        if (rcv != null)
            unregisterReceiver(rcv);
    }

    /**
     * In the subtitle build, schedules SetVisibilityTimer to slide the body and header out 5
     * seconds from now; in the audio-description build it does nothing.
     */
    private void setVisibility() {
		if(CustomizeConstants.SUBTITULO_ENABLED) {
			Calendar dategrab = Calendar.getInstance();
			dategrab.add(Calendar.SECOND, 5);
			SetVisibilityTimer task = new SetVisibilityTimer();
			timerView = new Timer();
			timerView.schedule(task, dategrab.getTime());
		}
    }

    /**
     * Slides the body and header back into place and starts a new 5-second hide.
     */
    private void resetVisibility() {
		if(CustomizeConstants.SUBTITULO_ENABLED) {
			Util.resetSlideToBottom(llCuerpo);
			Util.resetSlideToTop(llCabecera);
			setVisibility();
		}
    }

    /**
     * Runs on the Timer thread, so the slides are posted to the UI thread; they only happen if
     * playback is still running when the timer fires.
     */
    private class SetVisibilityTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sincronizado) {
                        Util.slideToBottom(llCuerpo);
                        Util.slideToTop(llCabecera);
                    }
                }
            });
        }

    }


    /**
     * Starts the audio and/or subtitle service at the given offset in seconds, or without one when
     * it is null. It may run on a background thread in play mode, which is why the error dialog is
     * posted to the UI thread.
     */
    private void startService(Double tiempoSincronizacion) {

        boolean subOK = false;
        boolean audioOK = false;

        boolean audioHasRest = true;
        boolean subHasRest = true;

        // Only the track that lasts longer shows the top notification
        if (subtitulo != null && audioDes != null && !subtitulo.getLineas().isEmpty() && !audioDes.getListaAudios().isEmpty()) {
            // When both tracks have entries, the one whose last entry ends later gets the top
            // notification; a tie goes to audio. For example, an audio end of 5400.0 against a
            // subtitle end of 5350.0 sends show_top_notification true only to AudioService.
            double totalAudio = audioDes.getAudio(audioDes.getListaAudios().size() - 1).getFin();
            double totalSub = subtitulo.getLinea(subtitulo.getLineas().size() - 1).getEnd();

            if (totalAudio > totalSub) {
                subHasRest = false;
                audioHasRest = true;
            } else if (totalSub > totalAudio) {
                subHasRest = true;
                audioHasRest = false;
            } else {
                subHasRest = false;
                audioHasRest = true;
            }
        }


        // audioOK only depends on the track having entries; a service that is already running is
        // not restarted and still counts as success.
        if (audioDes != null && !audioDes.getListaAudios().isEmpty()) {
            audioOK = true;
            if (!isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME)) {

                intentServiceAudio = new Intent(this, AudioService.class);
                intentServiceAudio.setAction(mode);

                HashMap<String, Object> params = new HashMap<>();
                params.put(Constantes.PARAMS_AUDIODESCRIPCION, audioDes);

                // The offset is 0.0 for play-from-start and the matched time from the response
                // after a recorded sync.
                if (tiempoSincronizacion != null)
                    params.put(Constantes.PARAMS_TIEMPO_SINC, tiempoSincronizacion);
                // The product is sent only when it is an audio-description product; if productoSim
                // is also one, it replaces producto under the same key.
                if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.longValue())
                    params.put(Constantes.PARAMS_PRODUCTO, producto);
                if (productoSim != null && productoSim.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.longValue())
                    params.put(Constantes.PARAMS_PRODUCTO, productoSim);
                // The recording start time lets the service account for time passed since the
                // sample was taken.
                params.put(Constantes.PARAMS_INIT_GRAB, inicioGrab);
                params.put(Constantes.PARAMS_TITULO_NAME, titulo.getTitulo());
                params.put(Constantes.PARAMS_SHOW_TOP_NOTIFICATION, audioHasRest);


                convertHashMapToIntent(intentServiceAudio, params);
                startService(intentServiceAudio);
                sincronizado = true;
                setVisibility();

            }
        }

        // The subtitle service follows the same rules as the audio one: it starts only if lines
        // exist and it is not already running.
        if (subtitulo != null && !subtitulo.getLineas().isEmpty()) {
            subOK = true;

            if (!isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {

                intentServiceSubtitulo = new Intent(this, SubtituloService.class);
                intentServiceSubtitulo.setAction(mode);

                HashMap<String, Object> params = new HashMap<>();
                params.put(Constantes.PARAMS_SUBTITULO, subtitulo);

                if (tiempoSincronizacion != null)
                    params.put(Constantes.PARAMS_TIEMPO_SINC, tiempoSincronizacion);
                params.put(Constantes.PARAMS_INIT_GRAB, inicioGrab);
                params.put(Constantes.PARAMS_TITULO_NAME, titulo.getTitulo());
                params.put(Constantes.PARAMS_SHOW_TOP_NOTIFICATION, subHasRest);

                convertHashMapToIntent(intentServiceSubtitulo, params);
                startService(intentServiceSubtitulo);
                sincronizado = true;
                setVisibility();

            }
        }

        // The error is only shown when neither track has entries; a title with one usable track
        // plays that track alone.
        if (!subOK && !audioOK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onError();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle(activity.getString(R.string.error));
                    dialog.setMessage(activity.getString(R.string.no_json_tittle));
                    dialog
                            .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
        }



    }

    /**
     * Stops whichever services are running and always clears sincronizado, even when nothing was
     * running.
     */
    private void stopService() {
        if (isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME)) {
            // Stopping by intent only needs the service class, so a fresh Intent works when the
            // saved one is gone.
            if (intentServiceAudio == null)
                intentServiceAudio = new Intent(this, AudioService.class);
            stopService(intentServiceAudio);
        }

        if (isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
            if (intentServiceSubtitulo == null)
                intentServiceSubtitulo = new Intent(this, SubtituloService.class);
            stopService(intentServiceSubtitulo);
        }
        sincronizado = false;
    }


    @Override
    public void onAttachedToWindow() {
        // && binds tighter than ||, so the screen is kept on and shown over the lock screen when
        // either producto or productoSim is a subtitle product.
        if (producto != null && producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue() || productoSim != null && productoSim.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        }
    }


    /**
     * Back unregisters the receiver, then either goes back one screen or, with nothing before it,
     * resets navigation with this screen as root and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The receiver is unregistered here or, when the screen closes another way, in onDestroy.
            unregisterReceiver(rcv);
            // Setting rcv to null lets onDestroy skip the second unregister.
            rcv = null;
            if (this.navigationControllerSpecifiedInstance.getBeforeActivity() != null) {
                this.navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
                this.navigationControllerSpecifiedInstance.backNavigation(this);
            } else {
                // With no previous screen, the stack is cleared and set up again with this class
                // before the activity finishes.
                this.navigationControllerSpecifiedInstance.cleanAllViewsToRoot(this.activity);
                HashMap<String, Object> params = new HashMap<String, Object>();
                this.navigationControllerSpecifiedInstance.initNavigation(this.activity, params, SubtitulosAct.class);
                this.navigationControllerSpecifiedInstance.resetNavigation();
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * onInfo calls stopRecording when the recorder reports its maximum duration; other info codes
     * are ignored.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                stopRecording(mr);
                break;
        }

    }


    /**
     * Loads the track files for producto and then productoSim, then records or starts playback. It
     * runs on the AsyncTask's background thread. The fields are not cleared first, so a file that
     * is missing or fails to parse leaves any track loaded earlier.
     */
    private void inicioSim() {

        Gson gson = null;
        gson = new GsonBuilder().create();

        if (titulo != null) {

            // A subtitle product is read from its file name as is; an audio-description product is
            // read from its file name plus AUDIO_JSON_NAME.
            if (producto != null && producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {
                String subts = Util.readFile(getApplicationContext(), producto.getNombreFile());
                if (subts != null)
                    try {
                        subtitulo = SubtituloBO.fromJson(subts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if (producto != null && producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.longValue()) {
                // Audio JSON is mapped directly onto AudioDescripcionesBO by Gson; subtitles go
                // through SubtituloBO.fromJson.
                String audios = Util.readFile(getApplicationContext(), producto.getNombreFile() + Constantes.AUDIO_JSON_NAME);
                if (audios != null)
                    try {
                        audioDes = gson.fromJson(audios, AudioDescripcionesBO.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            if (productoSim != null && productoSim.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue()) {
                String subts = Util.readFile(getApplicationContext(), productoSim.getNombreFile());
                if (subts != null)
                    try {
                        subtitulo = SubtituloBO.fromJson(subts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if (productoSim != null) {
                // For productoSim, any type other than subtitle is loaded as audio description.
                String audios = Util.readFile(getApplicationContext(), productoSim.getNombreFile() + Constantes.AUDIO_JSON_NAME);
                if (audios != null)
                    try {
                        audioDes = gson.fromJson(audios, AudioDescripcionesBO.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            // When both tracks are missing nothing happens here; onPostExecute shows the error.
            if (!cancelTask) {
                if (audioDes == null && subtitulo == null) {
                } else {
                    // Sync mode waits 2 seconds on this background thread before recording; play
                    // mode starts the services at offset 0.0.
                    if (mode.equalsIgnoreCase(Constantes.SERVICE_SINCRONICE)) {
                        try {
                            Thread.sleep(2000);
                            graba();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        startService(0.0);
                    }
                }
            }

        }


    }


    /**
     * Resets the screen to its idle state: it stops the services, clears the attempt count and
     * restores both buttons. It is called for user stops, cancels and errors alike.
     */
    private void onError() {

        // The recorder is only stopped here after a cancel; stop and release errors are ignored
        // because the recorder may not have started or may be stopped already.
        if (cancelTask) {
            if (mediaRecord != null) {
                try {
                    mediaRecord.stop();
                    mediaRecord.release();
                } catch (Exception e) {
                }
            }
        }

        // stopService also clears sincronizado, which is what turns both buttons back into start
        // buttons.
        stopService();
        intentosNormal = 0;

		// Same text rule as onCreate: the audio-description build shows the title and the subtitle
		// build clears it.
		if(!CustomizeConstants.SUBTITULO_ENABLED) {
			txtViewSubtitulo.setText(titulo.getTitulo());
		}else {
			txtViewSubtitulo.setText("");
		}


        // Focus goes to the sync button, so accessibility focus lands on a start control after a
        // reset.
        btnSyncro.setText(getString(R.string.sincronizar));
        btnSyncro.setContentDescription(getString(R.string.sincronizar));
        btnReproduce.setText(getString(R.string.reproducir_inicio));
        btnReproduce.setContentDescription(getString(R.string.reproducir_inicio));
        btnReproduce.setVisibility(View.VISIBLE);
        btnSyncro.setVisibility(View.VISIBLE);
        btnReproduce.clearFocus();
        btnSyncro.requestFocus();


    }


    /**
     * Starts one recording and keeps its start timestamp in inicioGrab, which is later sent to the
     * services. A failure closes the progress dialog and resets the screen. The recording ends
     * through stopRecording, which then starts the match.
     */
    private void graba() {

        try {
            if (pd != null && pd.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage(getString(R.string.grabando));
                    }
                });
            }

            // A new ReproduccionBO is created for each recording and stored in reproduccion; no
            // other method reads that field.
            reproduccion = new ReproduccionBO();

            // The activity is passed to AudioRecord along with the application context.
            AudioRecord audio = new AudioRecord(this, getApplicationContext());
            inicioGrab = audio.startRecording();

            // This counts recordings in the current sync. tratamientoResp records again only while
            // this is below 3, so one sync makes at most 3 recordings. If startRecording throws,
            // the count stays the same, no match runs and the screen is reset.
            intentosNormal++;
            mediaRecord = audio.getmRecorder();

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    onError();
                }
            });
        }

    }


    /**
     * Asks for the microphone permission when it is missing and starts the recorded sync when it
     * is already granted. Both branches make the same request.
     */
    private void requestAudioPermissions() {

        // The result of the request arrives in onRequestPermissionsResult, which starts the sync
        // on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                // Aquí se muestra el diálogo para pedir el permiso
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            displayRecordAudioDialog();
        }
    }

    /**
     * Handles each permission whose rationale should not be shown, which covers a grant and a
     * denial with no further prompts. When a rationale is due after a plain denial, nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Granted: the stored denial mark is cleared, then the sync starts, or everything
                // stops if playback is already running.
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    // Permiso concedido.
                    getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().remove(PREFERENCES_DENIED_PERMISSION).apply();
                    if (sincronizado) {
                        onError();
                    } else {
                        displayRecordAudioDialog();
                    }
                } else {
                    //Aquí se llega tanto si el usuario NO da permiso como si no existe el permiso.
                    if (getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(PREFERENCES_DENIED_PERMISSION, false)) {
                        showGoToSettingsDialog();
                    } else {
                        // First such denial only stores the mark; on the next denial the mark is
                        // found and the settings dialog opens. For example, deny with no further
                        // prompts, then tap sync again: the request returns denied at once and
                        // showGoToSettingsDialog runs.
                        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(PREFERENCES_DENIED_PERMISSION, true).apply();
                    }
                }
            }
        }
    }


    /**
     * Starts a recorded sync: it resets cancel state and attempts, stops any service, switches
     * both buttons to stop, hides the play button and runs the task in sync mode.
     */
    private void displayRecordAudioDialog() {
        cancelTask = false;
        intentosNormal = 0;
        stopService();

        btnSyncro.setText(getString(R.string.parar));
        btnSyncro.setContentDescription(getString(R.string.parar));
        btnReproduce.setText(getString(R.string.parar));
        btnReproduce.setContentDescription(getString(R.string.parar));

        btnSyncro.requestFocus();

        btnReproduce.setVisibility(View.GONE);
        // SERVICE_SINCRONICE makes onPreExecute show the progress dialog and makes inicioSim
        // record instead of playing.
        mode = Constantes.SERVICE_SINCRONICE;
        new InicioSincAsyncTask().execute();
    }

    /**
     * Explains that the permission is needed and offers to open the app's settings; the cancel
     * button only closes the dialog.
     */
    private void showGoToSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        alertDialog.setTitle(this.activity.getString(R.string.informacion));
        alertDialog.setMessage(this.activity.getString(R.string.audio__dialog__permission_info));
        alertDialog.setPositiveButton(this.activity.getString(R.string.audio__dialog__accept_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openAppSetting();
            }
        });
        alertDialog.setNegativeButton(this.activity.getString(R.string.audio__dialog__cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the system details page for this app, identified by a package URI, so the user can
     * grant the microphone there.
     */
    private void openAppSetting() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        this.startActivity(i);
    }

    /**
     * Arms a one-shot 12000 ms timer that ends the recording if it is still running. Calling it
     * again replaces the field with a new Timer.
     */
    private void timerProteccion() {
        TimerTask timerT = new TimerTask() {
            @Override
            public void run() {
                // Both checks matter: stopRecording clears timer and mediaRecord, so a run after a
                // normal stop does nothing.
                if (timer != null && mediaRecord != null) {
                    stopRecording(mediaRecord);
                }
            }
        };

        timer = new Timer();
        timer.schedule(timerT, 12000L);
    }


    /**
     * Ends a recording and hands off to matching. It may run on the Timer thread or the recorder's
     * callback thread, so the dialog update is posted to the UI thread.
     */
    private void stopRecording(MediaRecorder recorder) {
        // The fallback timer is cancelled first so it cannot call this method a second time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (pd != null && pd.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.setMessage(getString(R.string.sincronizando));
                }
            });
        }

        // release follows stop so the microphone is freed before the match starts.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }

        mediaRecord = null;

        // After a cancel, no match is started; otherwise ManagerSincronizacion gets this activity
        // and the fingerprint.
        if (!cancelTask) {
            managerSincronizacion = new ManagerSincronizacion(this, this, huella);
            managerSincronizacion.execute();
        }

    }


    /**
     * Applies service broadcasts to the views: subtitle text, timer, info line and end of title.
     * It is registered in onCreate with the actions listed there.
     */
    public class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            // Integer.valueOf throws NumberFormatException for an action that is not numeric; only
            // the numeric actions in the filter reach here.
            switch (Integer.valueOf(intent.getAction())) {
                case Constantes.SERVICE_TV_INFO:
                    String text = intent.getStringExtra(Constantes.SERVICE_PARAMS_TEXT);
                    // -1 is the default when an extra is absent; any other visibility value only
                    // makes the text view visible.
                    Integer visibility = intent.getIntExtra(Constantes.SERVICE_PARAMS_VISIBILITY, -1);
                    Integer size = intent.getIntExtra(Constantes.SERVICE_PARAMS_SIZE, -1);
                    if (text != null) {
                        Spanned result = Html.fromHtml(text);
                        txtViewSubtitulo.setText(result);
                    }
                    // The text is parsed as HTML, so styling tags from the service are rendered.
                    if (visibility != null && visibility != -1)
                        txtViewSubtitulo.setVisibility(View.VISIBLE);
                    break;
                // The end dialog is shown only once both services have stopped, so with two tracks
                // it waits for the one that finishes last.
                case Constantes.SERVICE_FIN:
                    // Each FIN broadcast received while both services are stopped shows a new
                    // dialog.
                    if (!isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) && !isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(titulo.getTitulo());
                        dialog.setMessage(getString(R.string.fin_sinc));
                        dialog
                                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Accepting resets the screen to idle by hand, as onError
                                        // does, and also hides the info line, clears the timer and
                                        // slides the header and body back.
                                        intentosNormal = 0;
                                        sincronizado = false;
                                        btnSyncro.setText(getString(R.string.sincronizar));
                                        btnReproduce.setText(getString(R.string.reproducir_inicio));
                                        btnReproduce.setContentDescription(getString(R.string.reproducir_inicio));
                                        btnReproduce.setVisibility(View.VISIBLE);
                                        btnSyncro.setVisibility(View.VISIBLE);
                                        tvInfo.setVisibility(View.GONE);
                                        cronometro.setText("");
										if(!CustomizeConstants.SUBTITULO_ENABLED) {
											txtViewSubtitulo.setText(titulo.getTitulo());
										}else {
											txtViewSubtitulo.setText("");
										}
                                        Util.resetSlideToBottom(llCuerpo);
                                        Util.resetSlideToTop(llCabecera);
                                    }
                                }).show();
                    }
                    break;
                // A start broadcast shows the timer if it was hidden and updates its text only
                // when a time string is present.
                case Constantes.SERVICE_CRONOMETRO_START:
                    if (cronometro.getVisibility() == View.INVISIBLE)
                        cronometro.setVisibility(View.VISIBLE);
                    if (intent.getStringExtra(Constantes.SERVICE_PARAMS_TIME) != null) {
                        cronometro.setText(intent.getStringExtra(Constantes.SERVICE_PARAMS_TIME));
                    }
                    break;
                // INVISIBLE rather than GONE keeps the layout space of the timer.
                case Constantes.SERVICE_CRONOMETRO_STOP:
                    cronometro.setVisibility(View.INVISIBLE);
                    break;
                // Only received when productoSim is null, since the filter adds this action only
                // then.
                case Constantes.SERVICE_INFO_TIME:
                    tvInfo.setText(intent.getStringExtra(Constantes.SERVICE_PARAMS_INFO));
                    break;

            }


        }
    }


    /**
     * Loads the tracks off the UI thread and then records or plays; the progress dialog and its
     * cancel handling exist only in sync mode.
     */
    private class InicioSincAsyncTask extends AsyncTask<Double, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // The dialog can be cancelled by back or by its button; both go through the cancel
            // listener.
            if (mode.equalsIgnoreCase(Constantes.SERVICE_SINCRONICE)) {
                pd = new PersonalProgressDialog(SubtitulosAct.this.activity);
                pd.setCancelable(true);
                pd.setMessage(getString(R.string.grabando));
                pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        pd.cancel();
                    }
                });
                // Cancelling stops matching and recording, sets cancelTask so later callbacks do
                // nothing, and resets the screen.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (managerSincronizacion != null) {
                            managerSincronizacion.cancel(true);
                            managerSincronizacion = null;
                        }
                        if (mediaRecord != null) {
                            try {
                                mediaRecord.stop();
                            } catch (RuntimeException e) {
                                // stop throws when no data has been recorded yet
                            }
                            mediaRecord.release();
                            mediaRecord = null;
                        }
                        // cancelTask is set before onError so that onError's own recorder stop is
                        // skipped when the recorder was already released here.
                        cancelTask = true;
                        onError();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                });
                pd.show();
            }

        }

        @Override
        protected Integer doInBackground(Double... params) {
            // The current product is stored before loading, which lets onCreate recognise a
            // running session for this title.
            Session.setProductoActual(new ProductoActualBO(huella, producto, titulo), getApplicationContext());
            // Any recording or service start happens inside this call, on the background thread.
            inicioSim();

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Both tracks null means neither file loaded; unless the user cancelled, the screen
            // resets and a generic error is shown.
            if (audioDes == null && subtitulo == null) {
                if (!cancelTask) {
                    onError();
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (!cancelTask) {
                        Util.defaultMessage(getActivity(), getString(R.string.error), getString(R.string.error0), getString(R.string.cerrar));
                    }
                }
            }

        }


    }


    /**
     * Handles a match response. An error after 3 recordings ends the sync; a final response starts
     * the services at the matched time; a repeat response records again while fewer than 3
     * recordings were made. A null response shows a generic error. Nothing happens after a cancel.
     */
    public void tratamientoResp(final RespuestaSincronizacion resp) {

        // The manager is cleared so a later cancel does not try to cancel a finished task.
        managerSincronizacion = null;
        if (resp != null && !cancelTask) {

            // An error with fewer than 3 recordings falls to the branch below, where isRepetir
            // decides. Example: error on recording 1 with repeat set makes graba raise
            // intentosNormal to 2.
            if (resp.getError() != null && intentosNormal != null && intentosNormal >= 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError();
                        if (pd != null && pd.isShowing())
                            pd.dismiss();

                        // Error codes 0 and 1 show the same message; any other code only resets
                        // the screen.
                        switch (resp.getError()) {
                            case 0:
                                Util.defaultMessage(getActivity(), getString(R.string.error_sinc), getString(R.string.error_sinc_ms), getString(R.string.cerrar));
                                break;
                            case 1:
                                Util.defaultMessage(getActivity(), getString(R.string.error_sinc), getString(R.string.error_sinc_ms), getString(R.string.cerrar));
                                break;
                        }

                    }
                });
            } else {

                // sincronizado is still false during a recorded sync, so these checks keep a
                // response that arrives after playback started, or after a stop, from doing
                // anything.
                if (!resp.isRepetir()) {
                    if (!sincronizado) {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        if (!cancelTask) {

                            // The phone vibrates for 300 ms when the SP_VIBRATION preference is
                            // false.
                            boolean isVibration = (boolean)UtilPreferences.getPreferences(this.activity, Constantes.SP_VIBRATION, Boolean.class);
                            if(!isVibration){
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(300);
                            }

                            // The matched time becomes the offset each service starts from.
                            startService(resp.getTiempoResultado());
                        }
                    }
                } else {
                    if (!sincronizado) {
                        // Example: recordings 1 and 2 answered with repeat trigger graba again;
                        // after the third repeat, intentosNormal is 3 and the error branch runs.
                        if (intentosNormal != null && intentosNormal < 3) {
                            if (!cancelTask) {
                                graba();
                            }
                        } else {
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onError();
                                    Util.defaultMessage(getActivity(), getString(R.string.error_sinc), getString(R.string.error_sinc_ms), getString(R.string.cerrar));
                                }
                            });

                        }
                    }

                }
            }
        } else {
            // A null response also lands here after a cancel, but then it is ignored.
            if (!cancelTask) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError();
                        Util.defaultMessage(getActivity(), getString(R.string.error), getString(R.string.error0), getString(R.string.cerrar));
                    }
                });
            }
        }
    }


    /**
     * Envío de parámetros en un HashMap.
     */
    private Intent convertHashMapToIntent(Intent intent, HashMap<String, Object> params) {
        // Copies each value into the intent with the putExtra overload for its type and returns
        // the same intent.
        if (params == null) {
            return intent;
        }
        Object param = null;
        Set<String> keys = params.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            param = params.get(key);
            // Boolean, String, Integer, Double and Long are checked before Serializable so they
            // are stored as their own extra types; null values and types that match none of the
            // checks are not added.
            if (param instanceof Boolean) {
                intent.putExtra(key, (Boolean) params.get(key));
            } else if (param instanceof String) {
                intent.putExtra(key, (String) params.get(key));
            } else if (param instanceof Integer) {
                intent.putExtra(key, (Integer) params.get(key));
            } else if (param instanceof Double) {
                intent.putExtra(key, (Double) params.get(key));
            } else if (param instanceof Long) {
                intent.putExtra(key, (Long) params.get(key));
            } else if (param instanceof Serializable) {
                intent.putExtra(key, (Serializable) params.get(key));
            } else if (param instanceof Float) {
                intent.putExtra(key, (Float) params.get(key));
            }

        }

        return intent;
    }


    /**
     * Returns whether any accessibility service is enabled on the device.
     */
    private boolean isAccesibilityActive() {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

        return accessibilityManager.isEnabled();
    }
}
