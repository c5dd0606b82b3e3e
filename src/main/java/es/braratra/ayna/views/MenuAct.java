/*
 * Shows the main list of title categories, loaded either from a web service or from the local
 * database depending on the online preference read in onCreate. onCreate reads the intent extras
 * and preferences, then calls loadView, which sets up navigation, the header, the search field and
 * the buttons, and starts the matching async task for the first load. The field busqueda holds the
 * search criteria. Key and click listeners write it, the online task's onPreExecute fills in
 * defaults when it is null, and the adapter receives it. The advanced-search button label tells
 * whether an advanced search is active. Pressing back asks for confirmation, then stops the
 * playback services and resets navigation before finishing.
 */
package es.braratra.ayna.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import es.braratra.ayna.R;
import es.braratra.ayna.adapter.AdapterCategorias;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.BusquedaAvanzadaBO;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.TituloCategoriaBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.ayna.service.AudioService;
import es.braratra.ayna.service.SubtituloService;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.CallServicePost;
import es.braratra.ws.Respuesta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuAct extends BaseControllerActivity {

	/**
	 * Title id taken from the extras; whenIsNotification uses it to open that title's detail
	 * screen.
	 */
	private String idTitulo;
	/**
	 * Read once in onCreate from the online preference; every later branch between web service and
	 * local database depends on it.
	 */
	private Boolean online;
	/**
	 * Criteria sent to the online service; null means a plain listing, and the online task's
	 * onPreExecute replaces null with a default search.
	 */
	private BusquedaAvanzadaBO busqueda;
	private EditText etBuscar;
	private CheckBox cbTitulo;
	/**
	 * Only looked up and shown in online mode; the online task rewrites its label on every run.
	 */
	private Button btnBusquedaAvanzada;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, so the content view already
        // exists when the base class initialises.
        setContentView(R.layout.menu_act);
        super.onCreate(savedInstanceState);
        
        Bundle datosEntrada = getIntent().getExtras();
        online = (Boolean) UtilPreferences.getPreferences(this, Constantes.SP_ONLINE, Boolean.class);
        
        if (datosEntrada != null) {
        	idTitulo = datosEntrada.getString(Constantes.PARAMS_TITULO);
        	// isNotification is an inherited field and stays null when the extra is absent;
        	// loadView checks for null before using it.
        	isNotification = (Boolean) datosEntrada.get(Constantes.PARAMS_NOTIFICACION);
       		// A search passed in the extras is used as-is by the first online load, which then
       		// labels the advanced button as cancel.
       		busqueda = (BusquedaAvanzadaBO) datosEntrada.get(Constantes.PARAMS_BUSQUEDA_AVANZADA);
        }
        
        // The permission is requested only when the stored flag is explicitly false; a null value
        // skips the request. The flag is then set to true so the prompt is made only once.
        Boolean notificacionPermisoMostrado = (Boolean) UtilPreferences.getPreferences(activity, Constantes.NOTIFICATIONS_AT_STARTUP, Boolean.class);
        if (notificacionPermisoMostrado != null && !notificacionPermisoMostrado) {
            // Solicitamos el permiso para la notificación
            Util.requestNotificationsPermissionIfNeeded(this);
            UtilPreferences.setPreferences(activity, Constantes.NOTIFICATIONS_AT_STARTUP, true);
        }
        
        // Suscribimos al topic
        Util.subscribeToTopicIfNeeded(this);
        
        // Runs after all extras and preferences are read, because loadView depends on online,
        // isNotification and busqueda.
        loadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Report the screen name to Firebase Analytics
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "PrincipalYDescargas", getLocalClassName());
    }
	
	/**
     * Cargamos los datos en la vista
     */
    private void loadView() {
    	// Makes this activity the navigation root when it is the only active activity or when
    	// navigation has not been initialised yet.
    	if(navigationControllerSpecifiedInstance.numOfActiveActivities(activity) == 1 || !navigationControllerSpecifiedInstance.isInitialized()){
	 		HashMap<String, Object> datosEntrada = new HashMap<>();
	 		navigationControllerSpecifiedInstance.initNavigation(activity,datosEntrada,MenuAct.class);
	 	}
       
        // Handled before the list is built; when a title id came with the notification, this
        // navigates on to its detail screen.
        if (isNotification != null && isNotification) {
			whenIsNotification();
		}
        
        if (online) {
        	initHeader(getString(R.string.descargas_tit));
        	this.activity.setTitle(getString(R.string.descargas_tit));
        } else {
        	initHeader(getString(R.string.mis_audesc));
        	this.activity.setTitle(getString(R.string.mis_audesc));
        }
        
        Button btnBuscar = (Button) this.findViewById(R.id.btn_buscar);
        this.etBuscar = (EditText) this.findViewById(R.id.et_buscador);
        // Enter or search on the keyboard triggers the same search as the search button.
        etBuscar.setOnKeyListener(new View.OnKeyListener() {
        	
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" or "search" button
            	if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            	    ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)))
            	{
            		// Online, a fresh search is built from the text, the title checkbox and the
            		// configured product types, replacing any advanced criteria.
            		if(online) {
	            		busqueda = new BusquedaAvanzadaBO();
			        	busqueda.setIdEntidad(Constantes.ENTIDAD.longValue());
			        	busqueda.setConsulta(etBuscar.getText().toString());
			        	busqueda.setCheck(cbTitulo.isChecked());
			        	busqueda.setTipoProductos(getTipoProductos());
				    	LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasOnline = new LoadPeliculasAvanzadaOnlineAsyncTask();
				      	loadPeliculasOnline.execute();
            		}else{
        		  		LoadPeliculasOffLineAsyncTask loadPeliculasOnline = new LoadPeliculasOffLineAsyncTask();
        				loadPeliculasOnline.execute();
            		}
    				Util.hideShowKeyBoard(activity, etBuscar);
                    // Returning false leaves the key event unconsumed, so it still reaches the
                    // other handlers.
                    return false;
                } else {
                    event.getAction();
                }
                return false;
            }
        });
        // Looked up after the key listener is attached; the listener reads cbTitulo only when a
        // key is pressed, and by then it is assigned.
        cbTitulo = (CheckBox) this.findViewById(R.id.cb_buscador_titulo);
        
        if (online) {
        	btnBuscar.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					busqueda = new BusquedaAvanzadaBO();
		        	busqueda.setIdEntidad(Constantes.ENTIDAD.longValue());
		        	busqueda.setConsulta(etBuscar.getText().toString());
		        	busqueda.setCheck(cbTitulo.isChecked());
		        	busqueda.setTipoProductos(getTipoProductos());
			    	LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasOnline = new LoadPeliculasAvanzadaOnlineAsyncTask();
			      	loadPeliculasOnline.execute();
					Util.hideShowKeyBoard(activity, etBuscar);
  				}
  			});
        	
        	btnBusquedaAvanzada = (Button) this.findViewById(R.id.btn_busqueda_avanzada);
    	 	btnBusquedaAvanzada.setVisibility(View.VISIBLE);
        	btnBusquedaAvanzada.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label works as a toggle. When it reads cancel, an advanced search is
					// active, and clearing busqueda makes the next onPreExecute rebuild the
					// default search and restore the advanced label.
					if (btnBusquedaAvanzada.getText().toString().equalsIgnoreCase(getString(R.string.cancelar))) {
						busqueda = null;
						LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasOnline = new LoadPeliculasAvanzadaOnlineAsyncTask();
				      	loadPeliculasOnline.execute();
					} else {
						HashMap<String, Object> mParams = new HashMap<String, Object>();
						navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
						// Otherwise it opens the advanced search screen with no parameters.
						navigationControllerSpecifiedInstance.nextNavigation(activity, mParams, BusquedaAvanzadaAct.class);
					}
				}
			});
        	
        	initFooter(this.online);
        	// Initial online load; busqueda may already come from the extras.
        	LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasOnline = new LoadPeliculasAvanzadaOnlineAsyncTask();
	      	loadPeliculasOnline.execute();
        } else {
        	btnBuscar.setOnClickListener(new View.OnClickListener() {

  				@Override
  				public void onClick(View v) {
  					LoadPeliculasOffLineAsyncTask loadPeliculasOnline = new LoadPeliculasOffLineAsyncTask();
  					loadPeliculasOnline.execute();
  					Util.hideShowKeyBoard(activity, etBuscar);
  				}
  			});
        	// The checkbox is hidden offline because the local query only matches on the title
        	// column and ignores it.
        	cbTitulo.setVisibility(View.GONE);
        	initFooter(this.online);
        	// Initial offline load, filtered by whatever text the field holds (normally empty).
        	LoadPeliculasOffLineAsyncTask loadPeliculasOnline = new LoadPeliculasOffLineAsyncTask();
			loadPeliculasOnline.execute();
        }
    }

    // Crea un listado de Integer indicando los datos seleccionados en la configuracion de constantes
	private List<Integer> getTipoProductos() {
		// Builds the product type codes from the constant flags in a fixed order. For example,
		// with only SUB and AUDIOTITULO enabled the result is [1, 3], and with no flags set it is
		// empty.
		List<Integer> tipoProductos = new ArrayList<Integer>();
    	
    	if (Constantes.TIPO_PRODUCTOS_SUB) {
    		tipoProductos.add(1);
    	}
    	if (Constantes.TIPO_PRODUCTOS_AUDIODESC) {
    		tipoProductos.add(2);
    	}
    	if (Constantes.TIPO_PRODUCTOS_AUDIOTITULO) {
    		tipoProductos.add(3);
    	}
    	
		return tipoProductos;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// For the back key it shows a confirmation dialog. For every key it returns false without
    	// calling the superclass.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
            dialogo.setTitle(R.string.salir);
            dialogo.setMessage(R.string.txt_salir);

            dialogo.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { }
            });
            
            dialogo.setPositiveButton(R.string.si, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                	// Stops the subtitle and audio services only if they are running, before the
                	// navigation stack is torn down.
                	if(isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
                		// 1.- Paramos el servicio que estuviera en ejecucion
                		stopService(new Intent(MenuAct.this, SubtituloService.class));
                	}
                	if(isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME)) {
                		// 1.- Paramos el servicio que estuviera en ejecucion
                		stopService(new Intent(MenuAct.this, AudioService.class));
                	}
                	
                	// Clears the stack down to the root, reinitialises it with this activity as
                	// root, resets it, and then finishes this activity.
                	navigationControllerSpecifiedInstance.cleanAllViewsToRoot(activity);
                	HashMap<String, Object> datosEntrada = new HashMap<String, Object>();
					navigationControllerSpecifiedInstance.initNavigation(activity, datosEntrada, MenuAct.class);
					navigationControllerSpecifiedInstance.resetNavigation();
					getActivity().finish();
                }
            });                
            dialogo.show();	
    	}
        return false;
    }
	
    /**
     * Acciones si se trata de una notificacion.
     */
    @Override
    protected void whenIsNotification() {
    	// The base class handles the notification first.
    	super.whenIsNotification();

		// Si tenemos el idTitulo en el Intent, abrimos el detalle del titulo.
		if (idTitulo != null) {
    		HashMap<String, Object> parametrosEntrada = new HashMap<String, Object>();
    		parametrosEntrada.put(Constantes.PARAMS_TITULO, idTitulo);
			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
			navigationControllerSpecifiedInstance.nextNavigation(activity, parametrosEntrada, DetallesPeliculaAct.class);
    	}
    }

    /** 
     * Conexion online
     * AsyncTask - Llama a un servicio web que devuelve un objeto Respuesta indicando lo ejecutado en el servicio.
     */
    public class LoadPeliculasAvanzadaOnlineAsyncTask extends AsyncTask<Void, Context, Void> {
    	/**
    	 * Shown from onPreExecute and dismissed in onPostExecute on every path.
    	 */
    	private ProgressDialog progressDialog;
    	/**
    	 * Stays null when there is no connection or no call is made.
    	 */
    	private Respuesta respuesta = null;
    	/**
    	 * Set to true only when Util.isOnline reports a connection; onPostExecute uses it to
    	 * choose between the error dialog and the list.
    	 */
    	private boolean internet = false;

    	private LoadPeliculasAvanzadaOnlineAsyncTask() {}

    	@Override
    	protected void onPreExecute() {
    		// 1.- Cargamos el progressDialog
    		progressDialog = ProgressDialog.show(MenuAct.this, getString(R.string.cargando), getString(R.string.espere));
    		// Runs on the UI thread before the request. A null search becomes the default one
    		// (this entity, title check off, all configured product types, no text) and the button
    		// shows the advanced label; any other value shows cancel.
    		if (busqueda == null) {
		    	busqueda = new BusquedaAvanzadaBO();
		    	busqueda.setIdEntidad(Constantes.ENTIDAD.longValue());
		    	busqueda.setCheck(false);
		    	busqueda.setTipoProductos(getTipoProductos());
		    	btnBusquedaAvanzada.setText(R.string.avanzada);
    		} else {
    			btnBusquedaAvanzada.setText(R.string.cancelar);
    		}
    	}
    	protected Void doInBackground(Void... params) {
    		// Without a connection no call is made, so respuesta stays null and internet stays
    		// false.
    		if (Util.isOnline(MenuAct.this)) {
    			internet = true;
    			// The URL parameter list stays empty; the criteria travel in the busqueda object
    			// passed to the POST call.
    			List<String> parametros = new ArrayList<String>();
    			// 1.- Llamamos al servicio.
    			
    			// 1.1.- El usuario y el pass
	    		UsuarioBO usuario = Session.getUsuario(activity);
	            // A logged-in user is sent as the header prefix plus the nick, with the session
	            // password; otherwise the default credentials are used.
	            if (usuario != null) {
	            	respuesta = CallServicePost.callService(activity, 
	            			Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
	                        Session.getPass(activity), 
	                        Constantes.URL_BASE, 
	                        Constantes.URL_TITULO_CATEGORIA, 
	                        parametros, 
	                        busqueda,
	                        false, 
	                        1,
	                		TituloCategoriaBO.class
	                		);
	            } else {
		            respuesta = CallServicePost.callService(activity, 
		                            Constantes.USUARIO_DEFECTO, 
		                            Constantes.PASS_DEFECTO, 
		                            Constantes.URL_BASE, 
		                            Constantes.URL_TITULO_CATEGORIA, 
		                            parametros, 
		                            busqueda,
		                            false, 
		                            1,
		                    		TituloCategoriaBO.class
		                    		);
	            }
    		}
            return null;
    	}
    	protected void onPostExecute(Void unused) {
    		 // With no connection, an error dialog with a single dismiss button is shown and the
    		 // current list is left as it was.
    		 if (!internet) {
	  		    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MenuAct.this);
	  		    dialogo3.setTitle(MenuAct.this.getString(R.string.error));
	  		    dialogo3.setMessage(MenuAct.this.getString(R.string.error3));
	  		    dialogo3.setPositiveButton(MenuAct.this.getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) { 
	                	  dialog.dismiss();
	                  }
	  		    });                
	  		    dialogo3.show();
    		 } else {
	            // A null response or null content leaves the list unchanged; the progress dialog
	            // is still dismissed below.
	            if (respuesta != null && respuesta.getRespuesta() != null) {
		            	//Listado de Peliculas
		            	ListView listado_pelis_online = (ListView) findViewById(R.id.lv_listado_peliculas);
		            	// The empty view appears when the adapter has no rows.
		            	listado_pelis_online.setEmptyView(findViewById(R.id.tv_listado_peliculas));
						// Passes the current text and busqueda so that rows can carry the search
						// along; the search-in argument is null here.
						listado_pelis_online.setAdapter(
							new AdapterCategorias(
									MenuAct.this, 
									R.layout.row_listado_categorias, 
									respuesta.getRespuesta(), 
									navigationControllerSpecifiedInstance, 
									null, 
									etBuscar.getText().toString(),
									Constantes.SITE_ONLINE,
									busqueda));
	            }
    		 }
            //Desaparecemos progressDialog
            progressDialog.dismiss();
        }
    }
    
    /**
     * Funcion que lanzará el asycnktask para obtener las peliculas
     */
    public class LoadPeliculasOnlineAsyncTask extends AsyncTask<Void, Context, Void> {
    	/**
    	 * GET variant that encodes the criteria as URL segments instead of a request body.
    	 */
    	private ProgressDialog progressDialog;
    	private Respuesta respuesta = null;

    	private LoadPeliculasOnlineAsyncTask() {}

    	@Override
    	protected void onPreExecute() {
    		progressDialog = ProgressDialog.show(MenuAct.this, getString(R.string.cargando), getString(R.string.espere));
    	}
    	protected Void doInBackground(Void... params) {
    		// The segments are entity, id, check flag and value, then the text if present. For
    		// example, with the box checked and the text "sol" the list is [URL_ENTIDAD, ENTIDAD,
    		// URL_CHECK, "1", URL_CON, "sol"].
    		List<String> peticionGet = new ArrayList<String>();
    		peticionGet.add(Constantes.URL_ENTIDAD);
    		peticionGet.add(Constantes.ENTIDAD.toString());
    		peticionGet.add(Constantes.URL_CHECK);
    		// Stays false and is passed in both boolean positions of the GET call.
    		Boolean check = false;
    		if(cbTitulo.isChecked()) {
				peticionGet.add(String.valueOf(1));
			} else {
	    		peticionGet.add(String.valueOf(0));
			}
    		// Text segments are added only for non-empty text, so an empty field lists every title
    		// for the entity.
    		if (etBuscar.getText().toString() != null && !etBuscar.getText().toString().equalsIgnoreCase("")) {
        		peticionGet.add(Constantes.URL_CON);
        		peticionGet.add(etBuscar.getText().toString());
        	}
    		// 1.- Llamamos al servicio.
    		UsuarioBO usuario = Session.getUsuario(MenuAct.this);
            // Same credential choice as the POST task: the logged-in user's nick and password, or
            // the default pair.
            if (usuario != null) {
            	respuesta = CallServiceGet.callService(
            			MenuAct.this, 
            			Constantes.CABECERA_USUARIO_SPRING_SECURITY  + usuario.getNick(), 
            			Session.getPass(MenuAct.this), 
            			Constantes.URL_BASE, 
            			Constantes.URL_TITULO_CATEGORIA, 
            			peticionGet, 
            			check,
        				TituloCategoriaBO.class,
        				1,
        				check);
            } else {
	    		respuesta = CallServiceGet.callService(
	    				MenuAct.this, 
	    				Constantes.USUARIO_DEFECTO, 
	    				Constantes.PASS_DEFECTO, 	
	    				Constantes.URL_BASE, 
	    				Constantes.URL_TITULO_CATEGORIA, 
	    				peticionGet, 
	    				check,
        				TituloCategoriaBO.class,
        				1,
        				check);
            }
            
            return null;
    	}
    	protected void onPostExecute(Void unused) {
            if (respuesta != null && respuesta.getRespuesta() != null) {
            	// Mirrors the check value sent in the request (1 checked, 0 not) so the adapter
            	// knows where the search was applied.
            	Integer busquedaEn;
        		if(cbTitulo.isChecked()) {
        			busquedaEn = 1;
        		} else {
        			busquedaEn = 0;
        		}
            	//Listado de Peliculas
            	ListView listado_titulos = (ListView) findViewById(R.id.lv_listado_peliculas);
            	listado_titulos.setEmptyView(findViewById(R.id.tv_listado_peliculas));
            	listado_titulos.setAdapter(
    					new AdapterCategorias(
    							MenuAct.this, 
    							R.layout.row_listado_categorias, 
    							respuesta.getRespuesta(), 
    							navigationControllerSpecifiedInstance,
    							busquedaEn,
    							etBuscar.getText().toString(),
    							Constantes.SITE_ONLINE,null));
            }
            //Desaparecemos progressDialog
            progressDialog.dismiss();
        }
    }
    
    /** 
     * Conexion con BD LOCAL (OFFLINE)
     */
    public class LoadPeliculasOffLineAsyncTask extends AsyncTask<Void, Context, Void> {
    	private ProgressDialog progressDialog;
    	/**
    	 * Starts as an empty list and is never set to null, so onPostExecute always sets an
    	 * adapter.
    	 */
    	private List<TituloCategoriaBO> listTituloCategoria = new ArrayList<TituloCategoriaBO>();

    	private LoadPeliculasOffLineAsyncTask() {}

    	@Override
    	protected void onPreExecute() {
    		progressDialog = ProgressDialog.show(MenuAct.this, getString(R.string.cargando), getString(R.string.espere));
    	}
    	protected Void doInBackground(Void... params) {
 			List<CategoriaBO> listCategoria = new ArrayList<CategoriaBO>();
 			List<TituloBO> listTitulo = new ArrayList<TituloBO>();
            // The DAO comes from the base class helper; every query in this method uses it.
            RuntimeExceptionDao<TituloBO, Integer> titulosDao = getHelper().getTituloDao();
            // Non-empty text filters titles with a LIKE on "%text%", so "sol" matches "Girasol". A
            // SQLException is printed and listTitulo stays empty.
            if(etBuscar != null && etBuscar.getText() != null && !etBuscar.getText().toString().equalsIgnoreCase("")){
            	QueryBuilder<TituloBO, Integer> queryBuilder = titulosDao.queryBuilder();
            	try {
            		queryBuilder.where().like("titulo", "%" +etBuscar.getText().toString()+ "%");
					listTitulo = titulosDao.query(queryBuilder.prepare());
				} catch (SQLException e) {
					e.printStackTrace();
				}
            } else {
         	   // Empty text matches every local title.
         	   listTitulo = titulosDao.queryForAll();
            }
         	
         	// Collects distinct categories among the matched titles by comparing ids, keeping the
         	// order in which they are first seen.
         	for(TituloBO titulo : listTitulo){
         		CategoriaBO categoria = titulo.getCategoria();
         		if (listCategoria.size()>0){
         			boolean isInList = false;
         			for(CategoriaBO categoriaChexked : listCategoria){
         				if(categoriaChexked.getIdCategoria() == categoria.getIdCategoria() ){
         					isInList = true;
         					break;
         				}
         			}
         			
         			if(!isInList){
         				listCategoria.add(categoria);
         			}
         		}else{
         			listCategoria.add(categoria);
         		}
         	}
         	
 			// No matched titles leaves the list empty. One category gives a single entry counting
 			// the matched titles.
 			if(listCategoria.size()>0){
 				// More than one category adds a "Todas" entry first, counting every title in the
 				// table, then one entry per category counting all of its titles through
 				// queryForEq, not only the matched ones. For example, if a search matches 2 titles
 				// in A and 1 in B, while the table holds 10 titles with 5 in A and 4 in B, the
 				// entries are Todas 10, A 5, B 4.
 				if(listCategoria.size()>1){
 					// Introducimos la categoria Todas, con total numero de titulos
 					CategoriaBO categoriaAux = new CategoriaBO(null, MenuAct.this.getString(R.string.todas),
 							"https://media.example/AynaGest/resources/images/CategoriaTotal.png");
 					List<TituloBO> listTitulos = titulosDao.queryForAll();
 	        		Integer numTitulos = listTitulos.size();
 	        		listTituloCategoria.add(new TituloCategoriaBO(categoriaAux, numTitulos));
 	        		for(CategoriaBO categoria: listCategoria){
 	        			// De cada categoria, obtenemos el numero de titulos de la misma
 	    		 		listTitulos = titulosDao.queryForEq("categoria", categoria); 
 	    		 		numTitulos = listTitulos.size();
 	    		 		listTituloCategoria.add(new TituloCategoriaBO(categoria, numTitulos));
 	        		}
 				}else{
 	        		// The count here is the number of matched titles, not the category's total.
 	        		listTituloCategoria.add(new TituloCategoriaBO(listCategoria.get(0), listTitulo.size()));
 				}
 			}
 			
            return null;
    	}
    	protected void onPostExecute(Void unused) {
    		// Always true here, so the adapter is always replaced; an empty result shows the empty
    		// view through the adapter.
    		if(listTituloCategoria != null){
                //Listado de Peliculas
            	ListView listado_titulos = (ListView) findViewById(R.id.lv_listado_peliculas);
            	listado_titulos.setEmptyView(findViewById(R.id.tv_listado_peliculas));
            	listado_titulos.setAdapter(
    					new AdapterCategorias(
    							MenuAct.this, 
    							R.layout.row_listado_categorias, 
    							listTituloCategoria, 
    							navigationControllerSpecifiedInstance,
    							null, 
    							etBuscar.getText().toString(),
    							Constantes.SITE_AUDESC,null));
        	}else if (listTituloCategoria != null){
        		Util.showToast(MenuAct.this, MenuAct.this.getString(R.string.no_hay_resultado_busqueda));
        	}
            //Desaparecemos progressDialog
            progressDialog.dismiss();
        }
    }
    
}
