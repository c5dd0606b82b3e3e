/*
 * Lists titles stored in the local database through the ORMLite title DAO, filtered by the
 * category and an optional text fragment from the intent extras. A single background query returns
 * every match at once, so the "more" button is hidden. The results are shown with an adapter whose
 * last flag depends on whether the category is the "all" category. The back key returns to the
 * previous menu action and passes an offline flag.
 */
package es.braratra.ayna.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import es.braratra.ayna.R;
import es.braratra.ayna.adapter.AdapterTitulos;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListadoPeliculasLocalAct extends BaseControllerActivity {
	private List<TituloBO> tituloList;
	private AdapterTitulos adapterTitulos = null;
	private CategoriaBO categoria;	
	private String con;
	private ListView lvPeliculas;
	private Button btnMas;
	private Integer maxItem;
	
    public void onCreate(Bundle savedInstanceState){
    	setContentView(R.layout.listado_peliculas_act);
    	super.onCreate(savedInstanceState);

		Bundle parametros = getIntent().getExtras();
		if(parametros != null){
			categoria = (CategoriaBO) parametros.get(Constantes.PARAMS_CATEGORIA_BO);
			con = parametros.getString(Constantes.PARAMS_CON);
			// getInt returns 0 when the extra is absent, which makes the size check in
			// onPostExecute true for any non-empty result.
			maxItem = parametros.getInt(Constantes.PARAMS_MAX_ITEM);
		}
		
        if(categoria != null){
    		initHeader(categoria.getNombre());
    		setTitle(categoria.getNombre());
        }
     		
     	lvPeliculas = (ListView)findViewById(R.id.lv_listado_peliculas);
     	
     	btnMas = (Button)findViewById(R.id.btn_mas);
     	// The button is hidden because the whole result arrives in one query; its listener stays
     	// attached anyway.
     	btnMas.setVisibility(View.GONE);
     	btnMas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoadPeliculasAsyncTask peliculasAsyncTask = new LoadPeliculasAsyncTask();
				peliculasAsyncTask.execute();
			}
		});
			
     	initFooter(false);
     			
		LoadPeliculasAsyncTask peliculasAsyncTask = new LoadPeliculasAsyncTask();
		peliculasAsyncTask.execute();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "Audiodescripciones", this.getLocalClassName());
	}
	
    public class LoadPeliculasAsyncTask extends AsyncTask<Void, Context, Void>{
    	private List<TituloBO> list = new ArrayList<TituloBO>();
    	private ProgressDialog progressDialog;
		
    	private LoadPeliculasAsyncTask() {}
    	
    	@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListadoPeliculasLocalAct.this, getString(R.string.cargando), getString(R.string.espere));
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			// The DAO comes from the activity's database helper and is used on the background
			// thread.
			RuntimeExceptionDao<TituloBO, Integer> tituloDao = getHelper().getTituloDao();
			List<TituloBO> lista = null;
			
			// categoria is dereferenced here, so the intent must supply it. A category with an id
			// filters by that category, and a null id searches every title.
			if (categoria.getIdCategoria() != null) {
				// A null or empty text means no title filter, so a plain equality query is used.
				if (con == null || con.equalsIgnoreCase("")) {
					lista = tituloDao.queryForEq("categoria", categoria);
				} else {
					// Builds "categoria = ? AND titulo LIKE %con%"; for example, con "sol" matches
					// any title in the category containing "sol".
					Where<TituloBO, Integer> where = getHelper().getTituloDao().queryBuilder().where();
    	        	
    	        	try {
						where.eq("categoria", categoria);
						where.and();
	        			where.like("titulo", "%" + con + "%");
	        			
						lista = tituloDao.query(where.prepare());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (con == null || con.equalsIgnoreCase("")) {
					lista = tituloDao.queryForAll();
				} else {
					// Without a category only the title LIKE condition is applied across all
					// titles.
					Where<TituloBO, Integer> where = getHelper().getTituloDao().queryBuilder().where();
    	        	try {
	        			where.like("titulo", "%" + con + "%");
	        			
						lista = tituloDao.query(where.prepare());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
						
			// The rows are copied into the task's own list, which onPostExecute reads back on the
			// UI thread.
			list.addAll(lista);
						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// list is created with the task, so only the size check matters here.
			if (list != null && list.size() > 0) {				
				if (tituloList == null) {
					tituloList = list;
					
					// The adapter's last flag is true only when the category name equals the "all
					// categories" constant, compared ignoring case.
					if(categoria.getNombre().equalsIgnoreCase(Constantes.CATEGORIAS_TODAS)){
						adapterTitulos = new AdapterTitulos(ListadoPeliculasLocalAct.this, R.layout.row_listado_peliculas, tituloList, navigationControllerSpecifiedInstance,Constantes.SITE_AUDESC,true);
						lvPeliculas.setAdapter(adapterTitulos);
					} else{
						adapterTitulos = new AdapterTitulos(ListadoPeliculasLocalAct.this, R.layout.row_listado_peliculas, tituloList, navigationControllerSpecifiedInstance,Constantes.SITE_AUDESC,false);
						lvPeliculas.setAdapter(adapterTitulos);
					}
				} else {
					//añadimos los siguientes elementos a la primera página
					tituloList.addAll(list);
					adapterTitulos.notifyDataSetChanged();
				}
				
				// With all rows loaded at once, this check mostly fires right away, since any
				// maxItem up to the result size disables the button.
				if (tituloList.size() >= maxItem) {
					btnMas.setEnabled(false);
					btnMas.setText(ListadoPeliculasLocalAct.this.getString(R.string.no_items));
				}
   	        } else {
   	        	btnMas.setEnabled(false);
   	        	btnMas.setText(ListadoPeliculasLocalAct.this.getString(R.string.no_items));
   	        }
   	        
   	        progressDialog.dismiss();
		}
	}
    
    //sobreescribimos este metodo para ir al action anterior del menú
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		if (keyCode == KeyEvent.KEYCODE_BACK){
  			// The back navigation receives PARAMS_ONLINE false and a slide-to-left animation, and
  			// the third argument to backNavigation is true.
  			HashMap<String, Object> parametros = new HashMap<String, Object>();
  			parametros.put(Constantes.PARAMS_ONLINE, false);
  		
  			navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToLeft);
			navigationControllerSpecifiedInstance.backNavigation(this,parametros,true);
			return true;
  		}
  		else{
  			return super.onKeyDown(keyCode, event);
  		}
  	}
}
