/*
 * Base for activity screens, backed by OrmLite's DatabaseHelper. On creation each screen joins the
 * shared NavigationControllerSpecified stack, and the back key is routed through that stack. It
 * also handles clicks for header and footer controls. initHeader and initFooter look views up by
 * id, so they need the layout already set. They wire listeners and choose which header buttons,
 * logo and footer highlight appear, according to the current screen class, the session user,
 * CustomizeConstants flags and the stored theme. onResume checks on each return whether the audio
 * or subtitle service is running, to show or hide the now-playing button.
 */
package es.braratra.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.views.ConfiguracionAct;
import es.braratra.ayna.views.DetallesPeliculaLocalAct;
import es.braratra.ayna.views.InformacionAct;
import es.braratra.ayna.views.LoginAct;
import es.braratra.ayna.views.MenuAct;
import es.braratra.ayna.views.SubtitulosAct;
import es.braratra.navigation.NavigationController;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.sqlite.DatabaseHelper;
import es.braratra.util.Constantes;
import es.braratra.util.CustomizeConstants;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

import java.util.HashMap;
import java.util.List;

/**
 * Controller Base de la que heredan todos los controllers de la app para interactuar con varios
 * aspectos comunes de la App solo disponible para los controllers de tipo activity.
 * @see Activity.
 */
public abstract class BaseControllerActivity extends OrmLiteBaseActivity<DatabaseHelper> implements View.OnClickListener{
	
	/**
	 * Set to `this` in onCreate so inner listeners and subclasses can reach the screen.
	 */
	protected Activity activity;
	protected TextView tvTituloActivity;
	protected NavigationControllerSpecified navigationControllerSpecifiedInstance;
	protected Boolean isNotification = false;	

	/**
	 * Método que nos permite a partir de la clase que extiende del controller base 
	 * obtener el Activity del controller base para poder interactuar como por ejemplo poder
	 * lanzar un activity for result.
	 * @return Activity del controller base.
	 */
	protected Activity getActivity() {
		return activity;
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass has necessarily set its layout.
		Util.adjustWindowInsets(findViewById(android.R.id.content));
		activity = this;		
		// One shared controller instance; each created screen is added to it.
		navigationControllerSpecifiedInstance = NavigationControllerSpecified.getInstance(this);
		navigationControllerSpecifiedInstance.addActivity(activity);
		// Apart from MenuAct and SubtitulosAct, a screen may only open once the navigation
		// controller is initialized; otherwise the screen finishes and the whole process exits.
		if(!(activity instanceof MenuAct) && !(activity instanceof SubtitulosAct) && !navigationControllerSpecifiedInstance.isInitialized()){
			this.activity.finish();
			System.exit(0);
		}
		// May be null if the subclass sets its layout after calling super.onCreate; initHeader
		// looks it up again in that case.
		tvTituloActivity = (TextView) findViewById(R.id.tv_titulo_vista);
	}

	/**
	 * A partir de este delegate podremos manejar las peticiones por intents.
	 *
	 * @param parametros Parametros de entrada en forma de listado.
	 * @param map Parametros de entrada en forma de mapa clave/valor.
	 */
	protected void delegateAndroid(List<String> parametros, HashMap map) {
	}

	/**
	 * Método que nos permite realizar de forma centralizada el control del botón back.
	 * Y llamar a de forma interna a la clase NavigationControllerSpecified para realizar la
	 * transición hacia atrás generando nuestra propia stack de navegacion.
	 *
	 * @param keyCode Indica el keyCode para saber que botón
	 * @param event Indica el evento
	 * @return Boolean para indicar si ha finalizado o no el evento.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: it returns true and hands the transition, with
		// slideToLeft, to the controller.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToLeft);
			navigationControllerSpecifiedInstance.backNavigation(BaseControllerActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The footer containers only check their radio button. If that button was not already
		// checked, the RadioGroup listener set in initFooter then performs the navigation.
		case R.id.ll_pie_mis_audesc:
			RadioButton rbMisAudesc = (RadioButton) BaseControllerActivity.this.findViewById(R.id.rb_mis_audesc);
			rbMisAudesc.setChecked(true);
			break;
		case R.id.ll_pie_descargas:
			RadioButton rbDescargas = (RadioButton) BaseControllerActivity.this.findViewById(R.id.rb_descargas);
			rbDescargas.setChecked(true);
			break;

		// Configuration and information open with an empty parameter map and the slideTop
		// animation.
		case R.id.rb_configuracion:

			HashMap<String, Object> hMapConfig = new HashMap<String, Object>();
			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
			navigationControllerSpecifiedInstance.nextNavigation(activity, hMapConfig, ConfiguracionAct.class);
			break;

		case R.id.rb_informacion:

			HashMap<String, Object> hMapInfo = new HashMap<String, Object>();
			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
			navigationControllerSpecifiedInstance.nextNavigation(activity, hMapInfo, InformacionAct.class);
			break;

		case R.id.rb_suena_ahora:
			HashMap<String, Object> hMapAudio = new HashMap<String, Object>();
			// The current product comes from the session; its titulo, huella and producto values
			// go to SubtitulosAct under the matching keys.
			ProductoActualBO pa = Session.getProductoActual(activity);
			hMapAudio.put(Constantes.PARAMS_TITULO_BO,pa.getTitulo());
			hMapAudio.put(Constantes.PARAMS_HUELA,pa.getHuella());
			hMapAudio.put(Constantes.PARAMS_PRODUCTO,pa.getProducto());
			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
			navigationControllerSpecifiedInstance.nextNavigation(activity, hMapAudio, SubtitulosAct.class);
			break;

		case R.id.btn_cerrar_session:

			// Logout order: clear the stack to its root, drop the user and password, re-initialize
			// navigation with MenuAct, then open LoginAct flagged with PARAMS_CERRAR_SESSION and
			// finish this screen.
			navigationControllerSpecifiedInstance.cleanAllViewsToRoot(activity);
			Session.setUsuario(null,activity);
			Session.setPass(null,activity);
			HashMap<String, Object> hMap = new HashMap<String, Object>();
			navigationControllerSpecifiedInstance.initNavigation(activity, hMap, MenuAct.class);
			activity.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
			Intent i = new Intent(activity, LoginAct.class);
			i.putExtra(Constantes.PARAMS_CERRAR_SESSION, true);
			activity.startActivityForResult(i,2);
			activity.finish();
			break;

		default:
			break;
		}

	}

/**
 * The configuration, now-playing and information buttons are null-checked. The edit button, logo
 * and logout button are not, so the layout must contain the logout button, and must contain the
 * edit button and logo wherever those branches use them.
 */
protected void initHeader(String text) {
	if (tvTituloActivity == null) {
		tvTituloActivity = (TextView) findViewById(R.id.tv_titulo_vista);
	}
	Button btnCerrarSession = (Button) this.findViewById(R.id.btn_cerrar_session);
	ImageView ivLogo = (ImageView) this.findViewById(R.id.iv_logo_cabecera);
	Button btnConfiguracion = (Button) this.findViewById(R.id.rb_configuracion);
	Button btnEditar = (Button) this.findViewById(R.id.btn_cabecera_editar);
	Button btnInformacion = (Button) this.findViewById(R.id.rb_informacion);
	Button btnSuenaAhora = (Button) this.findViewById(R.id.rb_suena_ahora);
	View btnSuenaAhora_info = this.findViewById(R.id.rb_informacion_divider);
	if (btnConfiguracion != null){
		btnConfiguracion.setOnClickListener(this);
	}

	if (btnSuenaAhora != null){
		btnSuenaAhora.setOnClickListener(this);
		// Only made visible here, never hidden; onResume handles hiding.
		if(isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) || isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
			btnSuenaAhora.setVisibility(View.VISIBLE);
		}
	}

	// Compares exact class names, so a subclass of these screens does not match.
	if(activity.getClass().getName().equalsIgnoreCase(DetallesPeliculaLocalAct.class.getName())){
		btnEditar.setVisibility(View.VISIBLE);
	}
	// Logout shows only on MenuAct with a session user. The logo shows on MenuAct, InformacionAct,
	// SubtitulosAct and ConfiguracionAct, but only when HEADER_LOGO_ENABLED is set.
	if ((activity.getClass().getName().equalsIgnoreCase(MenuAct.class.getName())) && (Session.getUsuario(activity)!=null)){
		btnCerrarSession.setVisibility(View.VISIBLE);
		if(CustomizeConstants.HEADER_LOGO_ENABLED)
			ivLogo.setVisibility(View.VISIBLE);
	} else if(activity.getClass().getName().equalsIgnoreCase(MenuAct.class.getName()) ||
			activity.getClass().getName().equalsIgnoreCase(InformacionAct.class.getName()) ||
			activity.getClass().getName().equalsIgnoreCase(SubtitulosAct.class.getName()) ||
			activity.getClass().getName().equalsIgnoreCase(ConfiguracionAct.class.getName())){
		if(CustomizeConstants.HEADER_LOGO_ENABLED)
			ivLogo.setVisibility(View.VISIBLE);
	}
	// A null text keeps the title the layout already has.
	if (text != null) {
		tvTituloActivity.setText(text);
	}

	if (btnInformacion != null){
		// When information is disabled, both the button and its divider are hidden and no listener
		// is attached.
		if(CustomizeConstants.INFORMATION_ENABLED){
			btnInformacion.setOnClickListener(this);
		} else {
			btnInformacion.setVisibility(View.GONE);
			if (btnSuenaAhora_info != null){
				btnSuenaAhora_info.setVisibility(View.GONE);
			}
		}
	}
	// Attached even when the button is not visible.
	btnCerrarSession.setOnClickListener(this);
}

	/**
	 * Empty hooks; the base class does nothing with these arguments.
	 */
	protected void initHeaderText(String text1, String text2) {

    }

	protected void initHeaderTextWithButtons(String text1, String text2, boolean button1, boolean button2) {

    }

	protected void initHeaderText(Integer text1, Integer text2) {

    }

	protected void initHeaderTextWithButtons(Integer text1, Integer text2, boolean button1, boolean button2) {

    }

	/**
	 * A true descargas selects and highlights the downloads tab; null or false selects the other
	 * tab. The other tab always gets a transparent background.
	 */
	protected void initFooter(Boolean descargas) {

		LinearLayout llMisAudesc = (LinearLayout) this.findViewById(R.id.ll_pie_mis_audesc);
		LinearLayout llDescargas = (LinearLayout) this.findViewById(R.id.ll_pie_descargas);
		llDescargas.setOnClickListener(this);
		llMisAudesc.setOnClickListener(this);
		Integer tema = (Integer)UtilPreferences.getPreferences(activity, Constantes.SP_THEME, Integer.class);
		// A missing theme or -1 falls back to SYSTEM_THEME. Any other unlisted value leaves the
		// selected tab's background untouched.
		if(tema == null || tema == -1) {
			tema  = Constantes.SYSTEM_THEME;
		}

		if ((descargas != null) && (descargas)) {
			RadioButton rbDescargas = (RadioButton) this.findViewById(R.id.rb_descargas);
			rbDescargas.setChecked(true);
			llMisAudesc.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			switch (tema) {
				case Constantes.SYSTEM_THEME:
					llDescargas.setBackgroundResource(R.drawable.shape_btn_header);
					break;
				case Constantes.WHITE_ON_BLACK_THEME:
					llDescargas.setBackgroundResource(R.drawable.shape_btn_default_hover_nb);
					break;
				case Constantes.BLACK_ON_WHITE_THEME:
					llDescargas.setBackgroundResource(R.drawable.shape_btn_header_b_n);
					break;
				case Constantes.YELLOW_ON_BLUE_THEME:
					llDescargas.setBackgroundResource(R.drawable.shape_btn_header_y_b);
					break;
				case Constantes.RED_THEME:
					llDescargas.setBackgroundResource(R.drawable.trasnparent);
					break;
			}
		} else {
			RadioButton rbMisAudesc = (RadioButton) this.findViewById(R.id.rb_mis_audesc);
			rbMisAudesc.setChecked(true);
			llDescargas.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			switch (tema) {
				case Constantes.SYSTEM_THEME:
					llMisAudesc.setBackgroundResource(R.drawable.shape_btn_header);
					break;
				case Constantes.WHITE_ON_BLACK_THEME:
					llMisAudesc.setBackgroundResource(R.drawable.shape_btn_default_hover_nb);
					break;
				case Constantes.BLACK_ON_WHITE_THEME:
					llMisAudesc.setBackgroundResource(R.drawable.shape_btn_header_b_n);
					break;
				case Constantes.YELLOW_ON_BLUE_THEME:
					llMisAudesc.setBackgroundResource(R.drawable.shape_btn_header_y_b);
					break;
				case Constantes.RED_THEME:
					llMisAudesc.setBackgroundResource(R.drawable.trasnparent);
					break;
			}
		}

		RadioGroup rgPie = (RadioGroup) this.findViewById(R.id.rg_pie);

		// Registered after setChecked above, so the initial selection does not trigger navigation.
		rgPie.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				HashMap<String,Object> hMap = new HashMap<String, Object>();
				switch (checkedId) {

					// Both tabs store SP_ONLINE, pass PARAMS_ONLINE and go to MenuAct with the
					// splash animation. They differ only in the flag: false here, true for
					// downloads.
					case R.id.rb_mis_audesc:
						UtilPreferences.setPreferences(activity, Constantes.SP_ONLINE, false);
						hMap.put(Constantes.PARAMS_ONLINE, false);
						navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
						navigationControllerSpecifiedInstance.goTo(activity, hMap, MenuAct.class);
						break;

					case R.id.rb_descargas:
						UtilPreferences.setPreferences(activity, Constantes.SP_ONLINE, true);
						hMap.put(Constantes.PARAMS_ONLINE, true);
						navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
						navigationControllerSpecifiedInstance.goTo(activity, hMap, MenuAct.class);
						break;
				}
			}
		});

    }

    protected void whenIsNotification(){

    }

    public NavigationControllerSpecified getNavigationControllerSpecifiedInstance() {
		return navigationControllerSpecifiedInstance;
	}

	protected void setNavigationControllerSpecifiedInstance(
			NavigationControllerSpecified navigationControllerSpecifiedInstance) {
		this.navigationControllerSpecifiedInstance = navigationControllerSpecifiedInstance;
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
		// When the now-playing button exists, the layout must also contain ll_suena_ahora, which
		// is shown or hidden together with it.
		Button btnSuenaAhora = (Button) this.findViewById(R.id.rb_suena_ahora);
		if (btnSuenaAhora != null) {
			btnSuenaAhora.setOnClickListener(this);
			if (isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) || isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
				btnSuenaAhora.setVisibility(View.VISIBLE);
				this.findViewById(R.id.ll_suena_ahora).setVisibility(View.VISIBLE);
			} else {
				btnSuenaAhora.setVisibility(View.GONE);
				this.findViewById(R.id.ll_suena_ahora).setVisibility(View.GONE);
			}
		}
        super.onResume();
    }

    /**
     * Scans the running services for one whose class name equals classname exactly,
     * case-sensitively. On recent Android versions getRunningServices lists only the app's own
     * services.
     */
    public boolean isMyServiceRunning(String classname) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (classname.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean getIsNotification() {
        return isNotification;
    }

    public void setIsNotification(Boolean isNotification) {
        this.isNotification = isNotification;
    }
}
