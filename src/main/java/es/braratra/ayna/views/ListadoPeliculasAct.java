/*
 * Shows a paged list of online titles for a category. The category, filter, type and maximum item
 * count come from the intent extras. Each load runs a background task that posts the advanced
 * search object to the title search service, with the user's nick and password when a session
 * exists and default credentials otherwise. The first non-empty page creates the adapter, and
 * later pages are appended to the same list. The shared page index and the "more" button tie
 * successive loads together, and the button is disabled once the maximum is reached or a page
 * comes back empty.
 */
package es.braratra.ayna.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import es.braratra.ayna.R;
import es.braratra.ayna.adapter.AdapterTitulos;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.BusquedaAvanzadaBO;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.CallServicePost;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.List;

public class ListadoPeliculasAct extends BaseControllerActivity {
	private ListView lvPeliculas;
	private CategoriaBO categoria;
	private Long tipo;
	/**
	 * Page index sent with each search; it starts at 0 and rises by one after each page that
	 * returns rows, so the next press asks for the following page.
	 */
	private Integer indice = 0;
	private Integer check;
	private String con;
	private Button btnMas;
	private Integer maxItem;
	private List<TituloBO> tituloList;
	private BusquedaAvanzadaBO busqueda;
	private AdapterTitulos adapterTitulos = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.listado_peliculas_act);
        super.onCreate(savedInstanceState);
        
        Bundle parametros = getIntent().getExtras();
		if(parametros != null){
			categoria = (CategoriaBO) parametros.get(Constantes.PARAMS_CATEGORIA_BO);
			// Bundle.getLong and getInt return 0 when the key is absent, so tipo, check and
			// maxItem are 0 in that case rather than null.
			tipo = parametros.getLong(Constantes.PARAMS_TIPO);
			check = parametros.getInt(Constantes.PARAMS_CHECK);
			con = parametros.getString(Constantes.PARAMS_CON);
			// With maxItem at 0, the first non-empty page already satisfies size >= maxItem and
			// disables the "more" button.
			maxItem = parametros.getInt(Constantes.PARAMS_MAX_ITEM);
			busqueda = (BusquedaAvanzadaBO) parametros.get(Constantes.PARAMS_BUSQUEDA_AVANZADA);
		}
		
        // The header and title are set only when a category was passed.
        if(categoria != null){
    		initHeader(categoria.getNombre());
    		setTitle(categoria.getNombre());
        }
     		
     	lvPeliculas = (ListView)findViewById(R.id.lv_listado_peliculas);
     	btnMas = (Button)findViewById(R.id.btn_mas);
     	// Each press starts a new task that reuses the current indice, so it requests the page
     	// after the last one received.
     	btnMas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasAvanzadaOnlineAsyncTask = new LoadPeliculasAvanzadaOnlineAsyncTask();
				loadPeliculasAvanzadaOnlineAsyncTask.execute();
			}
		});
		
     	initFooter(true);
     	
        // Loads the first page as soon as the screen is built.
        LoadPeliculasAvanzadaOnlineAsyncTask loadPeliculasAvanzadaOnlineAsyncTask = new LoadPeliculasAvanzadaOnlineAsyncTask();
        loadPeliculasAvanzadaOnlineAsyncTask.execute();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "DescargasDetalles", this.getLocalClassName());
	}
	
	public class LoadPeliculasAvanzadaOnlineAsyncTask extends AsyncTask<Void, Context, Void>{
		private Respuesta respuesta = null;
		private ProgressDialog progressDialog;
		
		private LoadPeliculasAvanzadaOnlineAsyncTask() {}
		
		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the request and dismissed at the end of
			// onPostExecute on every path.
			progressDialog = ProgressDialog.show(ListadoPeliculasAct.this.activity, getString(R.string.cargando), getString(R.string.espere));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The search object is updated in place with the category id, page size and current
			// index, so the same object carries the new page index on each run. Without a category
			// it is sent as received.
			if (categoria != null) {
				//rellenamos el filtro para la busqueda avanzada
				busqueda.setIdCategoria(categoria.getIdCategoria());
				busqueda.setNumRes(Constantes.NUM_PAG);
				busqueda.setIndice(indice);
			}
			
			// The parameter list stays empty because the search criteria travel in the busqueda
			// object.
			List<String> parametros = new ArrayList<String>();
	        
	        UsuarioBO usuario = Session.getUsuario(ListadoPeliculasAct.this.activity);        
	        // A logged-in user is sent as the security header prefix plus the nick, with the
	        // stored password; without a session the default user and password are used.
	        if(usuario != null){
	        	respuesta = CallServicePost.callService(ListadoPeliculasAct.this.activity,Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(ListadoPeliculasAct.this.activity), Constantes.URL_BASE, Constantes.URL_BUSQUEDA_TITULOS, parametros, busqueda, false, 1, TituloBO.class);
	        }
	        else{
	        	respuesta = CallServicePost.callService(ListadoPeliculasAct.this.activity,Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_BUSQUEDA_TITULOS, parametros, busqueda, false, 1, TituloBO.class);
	        }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// When respuesta is null, the list and the button are left unchanged and only the
			// dialog is closed.
			if(respuesta!=null){
				List<TituloBO> lista = respuesta.getRespuesta();
				
				if (lista != null && lista.size() > 0) {
					// Post-increment: indice moves on only when a page actually returned rows.
					Integer page = indice++;
					
					// On the first page the returned list itself becomes tituloList and backs the
					// adapter. Later pages are added to that same list, so notifyDataSetChanged is
					// enough to show them.
					if (tituloList == null) {
						tituloList = lista;
						
						adapterTitulos = new AdapterTitulos(ListadoPeliculasAct.this, R.layout.row_listado_peliculas, tituloList, navigationControllerSpecifiedInstance,Constantes.SITE_ONLINE,false);
						lvPeliculas.setAdapter(adapterTitulos);							
					} else {
						//añadimos los siguientes elementos a la primera página
						tituloList.addAll(lista);
						adapterTitulos.notifyDataSetChanged();
					}
					
					// Example: if pages of 10 rows arrive and maxItem is 25, the third page brings
					// the size to 30 and the button is disabled.
					if(tituloList.size() >= maxItem){
						btnMas.setEnabled(false);
						btnMas.setText(getString(R.string.no_items));
					}
				} else {
					// An empty page means there is nothing more to fetch, so the button is
					// disabled with the same text.
					btnMas.setEnabled(false);
					btnMas.setText(getString(R.string.no_items));
				}
			}
			
			progressDialog.dismiss();
		}
	}
        
	public class LoadPeliculasAsyncTask extends AsyncTask<Void, Context, Void>{
		private Respuesta respuesta = null;
		private ProgressDialog progressDialog;
		
		private LoadPeliculasAsyncTask() {}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListadoPeliculasAct.this, getString(R.string.cargando), getString(R.string.espere));
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			List<String> parametros = new ArrayList<String>();
			parametros.add(Constantes.URL_ENTIDAD);
			parametros.add(Constantes.ENTIDAD.toString());
			parametros.add(Constantes.URL_TIPO);
			parametros.add(String.valueOf(tipo));
			parametros.add(Constantes.URL_IND);
			parametros.add(String.valueOf(indice));
			parametros.add(Constantes.URL_NUM_RES);
			parametros.add(String.valueOf(Constantes.NUM_PAG));
			parametros.add(Constantes.URL_CHECK);
			parametros.add(String.valueOf(check));
			
			if(con != null && !con.equalsIgnoreCase("")){
				parametros.add(Constantes.URL_CON);
				parametros.add(con);
			}
			
			Integer page = indice++;
			
			UsuarioBO usuario = Session.getUsuario(ListadoPeliculasAct.this);
	        
	        if(usuario != null){
	        	respuesta = CallServiceGet.callService(ListadoPeliculasAct.this,Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(ListadoPeliculasAct.this), Constantes.URL_BASE, Constantes.URL_TITULOS_TIPO, parametros, false, TituloBO.class, 1,false);
	        }
	        else{
	        	respuesta = CallServiceGet.callService(ListadoPeliculasAct.this,Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_TITULOS_TIPO, parametros, false, TituloBO.class, 1,false);
	        }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(respuesta!=null){
				List<TituloBO> lista = respuesta.getRespuesta();
				
				if (lista != null && lista.size() > 0) {
					if (tituloList == null) {
						tituloList = lista;
						
						adapterTitulos = new AdapterTitulos(ListadoPeliculasAct.this, R.layout.row_listado_peliculas, tituloList, navigationControllerSpecifiedInstance,Constantes.SITE_ONLINE,false);
						lvPeliculas.setAdapter(adapterTitulos);
					} else {
						//añadimos los siguientes elementos a la primera página
						tituloList.addAll(lista);
						adapterTitulos.notifyDataSetChanged();
					}
					
					if(tituloList.size() >= maxItem){
						btnMas.setEnabled(false);
						btnMas.setText(getString(R.string.no_items));
					}
				} else {
					btnMas.setEnabled(false);
					btnMas.setText(getString(R.string.no_items));
				}
			}
			
			progressDialog.dismiss();
		}
	}
	
}
