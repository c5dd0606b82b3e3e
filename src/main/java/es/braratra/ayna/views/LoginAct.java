/*
 * Android login screen that fills in the saved username and "remember" checkbox from preferences
 * and sends the username and a Util.md5 hash of the password to the login web service on a
 * background task. On success it stores the returned UsuarioBO and the hash in Session and opens
 * MenuAct. On failure it shows the server's error text or a generic message. The inner task reads
 * the activity's views and the shared progressDialog field. Saved credentials are written or
 * cleared later, in onDestroy, according to the checkbox at that moment.
 */
package es.braratra.ayna.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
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

/**
 * LoginAct
 * Actividad Login
 */
public class LoginAct extends Activity
{

	private EditText etUsuario;

	private ProgressDialog progressDialog;

	private EditText etPass;

	private CheckBox cbRemember;

	/**
	 * Stays null when the activity is started without extras, so onPostExecute checks it for null
	 * before unboxing.
	 */
	private Boolean notification;

	private String titulo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);

		Boolean cerrarSession = false;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			cerrarSession = extras.getBoolean(Constantes.PARAMS_CERRAR_SESSION);
			// Bundle.getBoolean returns false when the key is absent, so a login not started from
			// a notification takes the plain path.
			this.notification = extras.getBoolean(Constantes.PARAMS_NOTIFICACION);
			// Only forwarded to MenuAct on the notification path.
			this.titulo = extras.getString(Constantes.PARAMS_TITULO);
		}

		etUsuario = (EditText) findViewById(R.id.et_usuario);
		etPass = (EditText) findViewById(R.id.et_pass);
		cbRemember = (CheckBox) findViewById(R.id.cb_remember_pass);

		// Fills in the username that setCredentialsLogin saved on an earlier run, or the empty
		// string it wrote when remember was unchecked.
		etUsuario.setText(UtilPreferences.getPreferences(this,
				Constantes.SP_USUARIO, String.class).toString());

		cbRemember.setChecked((Boolean) UtilPreferences.getPreferences(this,
				Constantes.SP_REMEMBER, Boolean.class));

		final Button btnEnviar = (Button) findViewById(R.id.btn_enviar);

		btnEnviar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A fresh task instance is needed for each attempt, because an AsyncTask can be
				// executed only once.
				new SendDataLogin().execute();
			}
		});

		etPass.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean consume = false;

				// Enter submits on key down only, so one key press starts one login rather than
				// two.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER)
				{

					new SendDataLogin().execute();
					consume = false;
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					consume = false;

				}
				// Always false, so the key event still reaches the EditText's default handling.
				return consume;

			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the login screen on any result from a child activity, whatever the request or
		// result code.
		finish();
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Credentials are saved at destruction, so the checkbox state at that moment decides what
		// is kept, even after a failed login.
		setCredentialsLogin();
	}

	private void setCredentialsLogin()
	{
		// Checked stores the username, the password hash (never the plain text) and the flag;
		// unchecked overwrites all three with empty strings and false.
		if (this.cbRemember.isChecked())
		{
			UtilPreferences.setPreferences(LoginAct.this,
					Constantes.SP_USUARIO, this.etUsuario.getText()
							.toString());
			UtilPreferences.setPreferences(LoginAct.this, Constantes.SP_PASS,
					Util.md5(this.etPass.getText().toString()));
			UtilPreferences.setPreferences(LoginAct.this,
					Constantes.SP_REMEMBER, true);
		}
		else
		{
			UtilPreferences.setPreferences(LoginAct.this,
					Constantes.SP_USUARIO, "");
			UtilPreferences.setPreferences(LoginAct.this, Constantes.SP_PASS,
					"");
			UtilPreferences.setPreferences(LoginAct.this,
					Constantes.SP_REMEMBER, false);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		AynaApplication.getFirebaseAnalytics().setCurrentScreen((Activity) this, "Principal", this.getLocalClassName() );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public class SendDataLogin extends AsyncTask<Void, Context, Void>
	{
		/**
		 * Stays null if the service call returns null, which sends onPostExecute to the generic
		 * bad-login message.
		 */
		private Respuesta respuesta = null;
		private Boolean login= false;

		private SendDataLogin()
		{
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(LoginAct.this,
					getString(R.string.cargando),
					getString(R.string.espere));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Sent to the service in this order: entity, username, then hashed password.
			List<String> parametros = new ArrayList<String>();
			parametros.add(Constantes.ENTIDAD.toString());
			parametros.add(etUsuario.getText().toString());
			parametros.add(Util.md5(etPass.getText().toString()));
			this.respuesta = CallServiceGet.callService(LoginAct.this, null,
					null, Constantes.URL_BASE, Constantes.URL_LOGIN, parametros, false,
					UsuarioBO.class, 0, false);			
			// Success needs a non-null, non-empty response list whose first element is a
			// UsuarioBO; anything else leaves login false.
			if (this.respuesta != null && this.respuesta.getRespuesta() != null && this.respuesta!=null && !this.respuesta.getRespuesta().isEmpty() && this.respuesta.getRespuesta().get(0) != null
					&& this.respuesta.getRespuesta().get(0) instanceof UsuarioBO)
			
			{
				//Guardo el identificador del usuario
				Session.setUsuario((UsuarioBO) this.respuesta.getRespuesta().get(0), LoginAct.this);
				//Guardo el pass encriptado del usuario
				Session.setPass(Util.md5(etPass.getText().toString()),
						LoginAct.this);
				// Written on the background thread and read by onPostExecute on the UI thread
				// after doInBackground returns.
				login=true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (login)
			{
				// Notification path marks MenuAct as online and forwards the title; the other path
				// sends online false and shows a success toast instead.
				if (notification!=null && notification){
					Intent i = new Intent(LoginAct.this, MenuAct.class);
					i.putExtra(Constantes.PARAMS_ONLINE, true);
					i.putExtra(Constantes.PARAMS_NOTIFICACION, true);
					i.putExtra(Constantes.PARAMS_TITULO, titulo);					
					LoginAct.this.overridePendingTransition (R.anim.slide_out_left, R.anim.slide_in_left);
					// Request code 2 is passed, but finish() runs right after, so the login screen
					// closes straight away.
					LoginAct.this.startActivityForResult(i, 2);
					finish();
				}else {
					Util.showToast(LoginAct.this,
						getString(R.string.loggin_ok));
					Intent i = new Intent(LoginAct.this, MenuAct.class);
					i.putExtra(Constantes.PARAMS_ONLINE, false);
					LoginAct.this.overridePendingTransition (R.anim.slide_out_left, R.anim.slide_in_left);
					LoginAct.this.startActivityForResult(i, 2);
					finish();
				}
				//Mecanismo para cerrar el loading si procede
				//verificando si esta instanciado y si se encuentra
				//activo
				if (progressDialog!=null){
					// The dialog is dismissed only if it is still showing, since the activity may
					// already be finishing.
					if (progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			}
			else
			{
				// A server-supplied error description is shown when present; otherwise the generic
				// loggin_bad string.
				if (this.respuesta != null && this.respuesta.getError()!=null && this.respuesta.getError().getDescripcion()!=null)
				{
					Util.showToast(LoginAct.this,this.respuesta.getError().getDescripcion());
					//Mecanismo para cerrar el loading si procede
					//verificando si esta instanciado y si se encuentra
					//activo
					if (progressDialog!=null){
						if (progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
					
				}
				else
				{
					Util.showToast(LoginAct.this,getString(R.string.loggin_bad));
					//Mecanismo para cerrar el loading si procede
					//verificando si esta instanciado y si se encuentra
					//activo
					if (progressDialog!=null){
						if (progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}
			}
		}
	}
}
