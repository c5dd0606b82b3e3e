/*
 * Shows the splash screen, sets the SP_ONLINE preference to false, and runs a background task that
 * asks the remote service whether the entity requires login. Without connectivity it shows an
 * error dialog. If login is not required it opens MenuAct after 2 seconds. If login is required
 * and no user is stored it opens LoginAct after 2 seconds; if a user is stored it runs a second
 * task that logs in with the stored credentials and opens MenuAct or LoginAct depending on the
 * result. The `finish` flag is set by the back key and read by both tasks and by the delayed
 * runnables, so none of them opens a screen once the user has left. The notification title and
 * flag from the launching intent are passed on to whichever screen opens.
 */
package es.braratra.ayna.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.RequiereLoginBO;
import es.braratra.ayna.bo.UsuarioBO;
import android.os.AsyncTask;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.List;

public class SplashAct extends Activity {

	private Thread thread = new Thread();
	private String titulo;
	/**
	 * Boxed so that it stays null when the intent has no extras; every forwarding check tests for
	 * null before unboxing.
	 */
	private Boolean notification;
	/**
	 * Set to true by the back key. It shares its name with Activity.finish(), which Java allows
	 * because fields and methods live in separate namespaces.
	 */
	private boolean finish;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_act);
		Util.adjustWindowInsets(findViewById(android.R.id.content));
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			// Bundle.getBoolean returns false for a missing key, so whenever extras exist this is
			// false or true, never null.
			this.notification = bundle.getBoolean(Constantes.PARAMS_NOTIFICACION);
			this.titulo	= bundle.getString(Constantes.PARAMS_TITULO);
		}
		UtilPreferences.setPreferences(this, Constantes.SP_ONLINE, false);
		// The rest of the start-up flow runs from this task's onPostExecute.
		new GetRequiereLogin().execute(new Void[0]);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "Splash",
				SplashAct.this.getLocalClassName());
	}

	@Override
	public boolean onKeyDown(int  keyCode, KeyEvent event) {
		// Back finishes the splash and raises the flag that pending tasks and runnables check. The
		// method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			finish = true;
		}
		return false;
	}

	/**
	 * Consultamos si la entidad requiere login antes de entrar en la app.
	 *
	 */
	public class GetRequiereLogin extends AsyncTask<Void, Context, Void> {

		private Respuesta respuesta = null;
		/**
		 * Records whether the connectivity check passed. respuesta stays null both when offline
		 * and when the call yields nothing, so this flag is the only way to tell the offline case
		 * apart.
		 */
		private boolean internet = false;

		private GetRequiereLogin() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(Util.isOnline(SplashAct.this)) {
				internet = true;
	            // When the user did not choose to be remembered, the session user and password are
	            // cleared first, so a login-required answer then routes to LoginAct.
	            if (!((Boolean)UtilPreferences.getPreferences(SplashAct.this, Constantes.SP_REMEMBER, Boolean.class))){
	                Session.setUsuario(null, SplashAct.this);
	                Session.setPass(null, SplashAct.this);
	            }
				List<String> parametros = new ArrayList<String>();
				// The entity identifier is the only parameter, and the answer is parsed as
				// RequiereLoginBO.
				parametros.add(Constantes.ENTIDAD.toString());
				this.respuesta = CallServiceGet.callService(SplashAct.this, null, null, Constantes.URL_BASE, Constantes.URL_REQUIERE_LOGIN, parametros, false, RequiereLoginBO.class, 0, false);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void result) {
			if (finish)
				return;
			// The offline dialog only dismisses itself; no navigation follows, so the splash stays
			// on screen.
			if(!internet) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SplashAct.this);
				alert.setTitle(getString(R.string.error));
				alert.setMessage(getString(R.string.error3));
				alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();    
					}
				});
				alert.show();
			}
			else if ((this.respuesta != null) && (this.respuesta.getRespuesta() != null)
					&& (this.respuesta.getRespuesta().get(0) != null) 
					&& ((this.respuesta.getRespuesta().get(0)) instanceof RequiereLoginBO)
					&& ((RequiereLoginBO) this.respuesta.getRespuesta().get(0)).isRequiere()) {

				// Reached when the first answer element is a RequiereLoginBO whose isRequiere() is
				// true.
				if (Session.getUsuario(SplashAct.this) == null){
					// The Handler is created on the UI thread, since onPostExecute runs there, so
					// the runnable runs on that thread 2000 ms later and keeps the splash visible
					// at least that long.
					final Handler handler=new Handler();
					handler.postDelayed( new Runnable() {                     
						@Override
						public void run() {  
							// Checked again because back may be pressed during the 2-second delay.
							if (finish)
								return;
							Intent i = new Intent(SplashAct.this, LoginAct.class);
							// Extras are forwarded only when there is a title and the flag is
							// true; with notification false or null nothing is added.
							if (titulo != null && notification != null && notification){
								i.putExtra(Constantes.PARAMS_NOTIFICACION, notification);
								i.putExtra(Constantes.PARAMS_TITULO, titulo);
							}
							SplashAct.this.startActivityForResult(i, 2);
							// Finishing right after starting the next screen removes the splash
							// from the back stack.
							SplashAct.this.finish();
						}
					}, 2000L);
				} else {
					new SendDataLogin().execute(new Void[0]);
				}

			} else if ((respuesta != null) && (respuesta.getRespuesta() != null)
					&& (respuesta.getRespuesta().get(0) != null) 
					&& ((respuesta.getRespuesta().get(0)) instanceof RequiereLoginBO)
					&& (!((RequiereLoginBO) respuesta.getRespuesta().get(0)).isRequiere())){

				// Login is not required: MenuAct opens after the same delay, with PARAMS_ONLINE
				// false.
				final Handler handler=new Handler();
				handler.postDelayed( new Runnable() {                     
					@Override
					public void run() {
						if (finish)
							return;
						Intent i = new Intent(SplashAct.this, MenuAct.class);
						if (titulo != null && notification != null && notification){
							i.putExtra(Constantes.PARAMS_NOTIFICACION, notification);
							i.putExtra(Constantes.PARAMS_TITULO, titulo);
						}
						i.putExtra(Constantes.PARAMS_ONLINE, false);
						SplashAct.this.startActivityForResult(i, 2);
						SplashAct.this.finish();
					}
				}, 2000L);
			} else if ((respuesta != null) && (respuesta.getError() != null)
					&& (respuesta.getError().getDescripcion() != null) 
					&& (!respuesta.getError().getDescripcion().equalsIgnoreCase(""))) {
				// A non-empty server error description is shown as a toast; any other failure
				// shows error0. In both cases the splash stays and nothing opens.
				Util.showToast(SplashAct.this, this.respuesta.getError().getDescripcion());
			} else {
				Util.showToast(SplashAct.this, SplashAct.this.getString(R.string.error0));
			}
		}
	}

	/**
	 * Realizamos el login para obtener como respuesta el UsuarioBO con el Id del Usuario.
	 *
	 */
	public class SendDataLogin extends AsyncTask<Void, Context, Void> {

		private Respuesta respuesta = null;
		private Boolean login = false;

		private SendDataLogin() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<String> parametros = new ArrayList<String>();
			parametros.add(Constantes.ENTIDAD.toString());
			// Parameter order is entity, user and password, all read from stored preferences
			// rather than from Session.
			parametros.add(((String)UtilPreferences.getPreferences(SplashAct.this, Constantes.SP_USUARIO, String.class)));
			parametros.add(((String)UtilPreferences.getPreferences(SplashAct.this, Constantes.SP_PASS, String.class)));
			this.respuesta = CallServiceGet.callService(SplashAct.this, null, null, Constantes.URL_BASE, Constantes.URL_LOGIN, parametros, false, UsuarioBO.class, 0, false);

			// Unlike the first task, this check also rejects an empty list before reading element
			// 0.
			if ((respuesta != null) && (respuesta.getRespuesta() != null)
					&& !respuesta.getRespuesta().isEmpty() && (respuesta.getRespuesta().get(0) != null) 
					&& ((respuesta.getRespuesta().get(0)) instanceof UsuarioBO)) {
				// Stores the returned UsuarioBO and the preference password in the session, then
				// marks success for onPostExecute.
				Session.setUsuario((UsuarioBO)respuesta.getRespuesta().get(0), SplashAct.this);
				Session.setPass(((String)UtilPreferences.getPreferences(SplashAct.this, Constantes.SP_PASS, String.class)), SplashAct.this);
				this.login = true;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void result) {
			if (finish)
				return;
			// Success shows loggin_ok and opens MenuAct offline. A server error with a description
			// (even an empty one) toasts that text and opens LoginAct. Any other failure toasts
			// loggin_bad and opens LoginAct.
			if (this.login) {
				Util.showToast(SplashAct.this, getString(R.string.loggin_ok));
				Intent i = new Intent(SplashAct.this, MenuAct.class);
				i.putExtra(Constantes.PARAMS_ONLINE, false);
				if (titulo != null && notification != null && notification){
					i.putExtra(Constantes.PARAMS_NOTIFICACION, notification);
					i.putExtra(Constantes.PARAMS_TITULO, titulo);
				}
				SplashAct.this.startActivityForResult(i, 2);
				SplashAct.this.finish();

			} else if ((this.respuesta != null) && (this.respuesta.getError() != null)
					&& (this.respuesta.getError().getDescripcion() != null)) {
				Util.showToast(SplashAct.this, this.respuesta.getError().getDescripcion());
				Intent i = new Intent(SplashAct.this, LoginAct.class);
				if (titulo != null && notification != null && notification){
					i.putExtra(Constantes.PARAMS_NOTIFICACION, notification);
					i.putExtra(Constantes.PARAMS_TITULO, titulo);
				}
				SplashAct.this.startActivityForResult(i, 2);
				SplashAct.this.finish();

			} else {
				Util.showToast(SplashAct.this, getString(R.string.loggin_bad));
				Intent i = new Intent(SplashAct.this, LoginAct.class);
				if (titulo != null && notification != null && notification){
					i.putExtra(Constantes.PARAMS_NOTIFICACION, notification);
					i.putExtra(Constantes.PARAMS_TITULO, titulo);
				}
				SplashAct.this.startActivityForResult(i, 2);
				SplashAct.this.finish();
			}
		}
	}
}
