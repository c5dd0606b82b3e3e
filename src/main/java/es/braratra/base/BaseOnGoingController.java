/*
 * Opens the subtitles screen for the product stored in Session, then closes itself. When the
 * NavigationControllerSpecified singleton exists and is initialized, and the topmost tracked
 * activity is a BaseControllerActivity or BaseControllerFragment other than SubtitulosAct, it
 * navigates through nextNavigation so the screen enters the history. In every other case, and when
 * that path throws, it starts SubtitulosAct with a plain Intent carrying the same three extras.
 */
package es.braratra.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.views.SubtitulosAct;
import es.braratra.navigation.NavigationController;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.util.Constantes;
import es.braratra.util.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity que abre la pantalla de subtítulos del producto actual y se cierra.
 */
public class BaseOnGoingController extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the dialog style applies when the window
		// is built.
		setTheme(android.R.style.Theme_Dialog);
		
		super.onCreate(savedInstanceState);

		// The no-argument getInstance only returns the static field and never creates it, so it is
		// null until some activity has called getInstance(Activity).
		NavigationControllerSpecified naveSpec = NavigationControllerSpecified
				.getInstance();
		
		ProductoActualBO bo=Session.getProductoActual(BaseOnGoingController.this);
		
		Intent intent=new Intent(this, SubtitulosAct.class);
		intent.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
		intent.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
		intent.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());
		
		// isInitialized is false until navegacionActivity and listActividades both exist, which
		// only initNavigation or resetNavigation guarantee.
		if (naveSpec != null && naveSpec.isInitialized()) {
			
			try{
	    		if(naveSpec.getPresentActivity()!=null && naveSpec.getPresentActivity() instanceof BaseControllerActivity && !(naveSpec.getPresentActivity() instanceof SubtitulosAct)) {
	    			Map<String, Object> parametros = new HashMap<String, Object>();
	    			parametros.put(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
	    			parametros.put(Constantes.PARAMS_HUELA, bo.getHuella());
	    			parametros.put(Constantes.PARAMS_PRODUCTO, bo.getProducto());

	    			// chooseAnimation uses this value once inside nextNavigation and then sets it
	    			// back to null, so it has to be set right before each call.
	    			naveSpec.setAnimacion(NavigationController.Animation.slideTop);
	    			// nextNavigation adds the class and its extras to the history but not to
	    			// listActividades.
	    			naveSpec.nextNavigation(BaseOnGoingController.this, (HashMap<String, Object>) parametros, SubtitulosAct.class);
	    			
	    		} else if(naveSpec.getPresentActivity()!=null && naveSpec.getPresentActivity() instanceof BaseControllerFragment && !(naveSpec.getPresentActivity() instanceof SubtitulosAct)) {
	    			Map<String, Object> parametros = new HashMap<String, Object>();
	    			parametros.put(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
	    			parametros.put(Constantes.PARAMS_HUELA, bo.getHuella());
	    			parametros.put(Constantes.PARAMS_PRODUCTO, bo.getProducto());

	    			naveSpec.setAnimacion(NavigationController.Animation.slideTop);
	    			naveSpec.nextNavigation(BaseOnGoingController.this, (HashMap<String, Object>) parametros, SubtitulosAct.class);
	    			
	    		} else if(naveSpec.getPresentActivity()!=null && !(naveSpec.getPresentActivity() instanceof SubtitulosAct)){
					final Intent i = new Intent(this, SubtitulosAct.class);
					i.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
					i.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
					i.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());

					startActivity(i);
				}else if(naveSpec.getPresentActivity()==null){
					final Intent i = new Intent(this, SubtitulosAct.class);
					i.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
					i.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
					i.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());

					startActivity(i);
				}else{
					final Intent i = new Intent(this, SubtitulosAct.class);
					i.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
					i.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
					i.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());

					startActivity(i);
				}
			}catch(Exception e){
				final Intent i = new Intent(this, SubtitulosAct.class);
				i.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
				i.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
				i.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());

				startActivity(i);
			}
		}else{
			final Intent i = new Intent(this, SubtitulosAct.class);
			i.putExtra(Constantes.PARAMS_TITULO_BO, bo.getTitulo());
			i.putExtra(Constantes.PARAMS_HUELA, bo.getHuella());
			i.putExtra(Constantes.PARAMS_PRODUCTO, bo.getProducto());

			startActivity(i);
		}
		// finish runs on every path, so this transient activity never remains on the back stack.
		finish();
	}
}
