/*
 * Shows the locally stored details of one title and lets the user play or delete it. onCreate
 * reads the title, its category and the size of the previous list from the intent extras. It wires
 * the header edit button to a delete confirmation and then starts LoadHuellasAsyncTask. When
 * online, that task fetches the title's huellas from the web service, wires the play button and
 * chains into LoadPeliculasAsyncTask, which fills the detail views and closes the shared progress
 * dialog. Picking a huella runs LoadProductosAsyncTask to choose the next screen; confirming a
 * delete runs DeleteTituloTask, which clears the database rows and files and navigates back.
 */
package es.braratra.ayna.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.Respuesta;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetallesPeliculaLocalAct extends BaseControllerActivity {
	private TituloBO titulo;
	/**
	 * Set only when the web service returns a non-empty list; it stays null otherwise, and the
	 * play button treats null like an empty list.
	 */
	private List<HuellaBO> listHuellas;
	/**
	 * Written on the background thread by LoadProductosAsyncTask and read in its onPostExecute,
	 * which runs afterwards on the UI thread.
	 */
	private List<ProductoBO> listProductos;
	/**
	 * Shown by LoadHuellasAsyncTask and dismissed either by LoadPeliculasAsyncTask or by the
	 * offline branch. DeleteTituloTask declares its own field with the same name, which hides this
	 * one.
	 */
	private ProgressDialog progressDialog;
	private CategoriaBO categoriaBO;

	/**
	 * Number of titles in the list this screen was opened from. A value of 1 changes how
	 * DeleteTituloTask navigates back.
	 */
	private Integer dataSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Elegir layout act
		setContentView(R.layout.detalle_peliculas_act);
		
		// The layout is set before the base class's onCreate runs, and base-class members such as
		// tvTituloActivity are used only after this call.
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			titulo = (TituloBO) bundle.get(Constantes.PARAMS_TITULO_BO);
			categoriaBO = (CategoriaBO) bundle.get(Constantes.PARAMS_CATEGORIA_BO);
			dataSize = (Integer) bundle.get(Constantes.PARAMS_TITULOS_SIZE);
		}
		
		tvTituloActivity.setText(Util.convertTextViewVoid(titulo.getTitulo()));
		
		Button btnMas = (Button)findViewById(R.id.btn_mas);
		Button btnCabeceraEditar = (Button)findViewById(R.id.btn_cabecera_editar);
		btnMas.setText(getString(R.string.reproducir));
		
		btnCabeceraEditar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Si se esta reproduciendo un producto de este titulo no se permite borrarlo
				if(isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) || isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
					// While the audio or subtitle service is running, the title's products are
					// loaded to check whether the session's current product is among them.
					// contains depends on how ProductoBO defines equals.
					List<ProductoBO> listaProductos = getHelper().getProductoDao().queryForEq("titulo", titulo);
					if(listaProductos.contains(Session.getProductoActual(activity).getProducto())) {
						Util.showToast(activity, getString(R.string.error_delete_tittle));
					}
					else {
						showDeleteMenu(titulo);
					}
				}
				else {
					showDeleteMenu(titulo);
				}
			}
		});
		
		if(titulo!= null){
			initHeader(Util.convertTextViewVoid(titulo.getTitulo()));
			setTitle(Util.convertTextViewVoid(titulo.getTitulo()));
		}
		
		initFooter(false);
		
		// Starts the loading chain: huellas first, then the detail views.
		new LoadHuellasAsyncTask().execute();		
	}
	
	@Override 
    protected void onResume(){
		super.onResume();
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "DetallePelicula", this.getLocalClassName());
	}
	
	/**
	 * Only the Yes button does anything: it starts DeleteTituloTask. No just lets the dialog
	 * close.
	 */
	private void showDeleteMenu(final TituloBO tituloBO) {
		AlertDialog.Builder formatoAlert = new AlertDialog.Builder(activity);
		formatoAlert.setTitle(activity.getString(R.string.atencion));
		formatoAlert.setMessage(activity.getString(R.string.borrar_titulo));
		
		formatoAlert.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteTituloTask().execute();
			}
		});
		formatoAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {          
			}
		});
		formatoAlert.show();
	}
	
	/**
	 * Deletes the current title and everything that hangs off it on a worker thread, then
	 * navigates back on the UI thread.
	 */
	public class DeleteTituloTask extends AsyncTask<Void, Context, Void> {
		private ProgressDialog progressDialog;
		
		private DeleteTituloTask() {}
		
		@Override
		protected void onPreExecute() {
			// The field starts out null for every new task, so this dialog is always created.
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(activity, activity.getString(R.string.cargando), activity.getString(R.string.espere));
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			RuntimeExceptionDao<ProductoBO, Integer> productoDao = ((BaseControllerActivity) activity).getHelper().getProductoDao();
			RuntimeExceptionDao tituloDao = ((BaseControllerActivity) activity).getHelper().getTituloDao();
			RuntimeExceptionDao formatoDao = ((BaseControllerActivity) activity).getHelper().getFormatoDao();
			RuntimeExceptionDao categoriaDao = ((BaseControllerActivity) activity).getHelper().getCategoriaDao();
			
			// Every stored product of this title. Each product's format row, database row and
			// downloaded folder are removed before the title itself.
			List<ProductoBO> tituloList = productoDao.queryForEq("titulo", titulo);

			for (ProductoBO producto : tituloList) {
				if(producto.getFormato()!=null && producto.getFormato().getIdFormato()!=null){
					// The format is looked up by its idFormato, and all matching rows are deleted
					// in one call.
					formatoDao.delete(formatoDao.queryForEq("idFormato", producto.getFormato().getIdFormato()));
				}

				productoDao.delete(producto);

				// Se borran los ficheros descargados del producto
				File mifile = new File(activity.getFilesDir() + Constantes.RUTA_SAVE_PRODUCTOS,producto.getNombreFile().replace(".zip", ""));
				if (mifile.exists() && mifile.isDirectory()) {
					String[] archivos = mifile.list();
					for (int i = 0; i < archivos.length; i++) {
						// Only files directly inside the folder are removed. File.delete removes a
						// directory only when it is empty, which is why the folder's files are
						// deleted before the folder.
						File f = new File(mifile, archivos[i]);
						f.delete();
					}
				}
				mifile.delete();
			}
			tituloDao.delete(titulo);
			// After the title is gone, its category is deleted if no other title still points to
			// it; for example, deleting the last film of a category removes the category too.
			List<TituloBO> lista = tituloDao.queryForEq("categoria", titulo.getCategoria());
			if(lista.size()==0){
				categoriaDao.delete(titulo.getCategoria());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Navigation happens only while this task's progress dialog is still showing.
			if(progressDialog != null && progressDialog.isShowing()){
				
				// When the previous list held exactly one title, the two-argument backNavigation
				// overload is called with 2 and PARAMS_ONLINE false. Otherwise the plain back
				// navigation is used.
				if(dataSize!=null && dataSize.intValue()==1){
					HashMap<String, Object> camposNext = new HashMap<String, Object>();
					camposNext.put(Constantes.PARAMS_ONLINE, false);
					
					navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToLeft);
					navigationControllerSpecifiedInstance.backNavigation(activity, 2,camposNext, true);
					progressDialog.dismiss();					
				}else{
					navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToLeft);
					navigationControllerSpecifiedInstance.backNavigation(activity, true);
					progressDialog.dismiss();
				}
								
			}
        }
	}
	
	/**
	 * doInBackground does nothing, so this task only defers filling the views to onPostExecute on
	 * the UI thread, after the huellas load.
	 */
	public class LoadPeliculasAsyncTask extends AsyncTask<Void, Context, Void> {
		
		private LoadPeliculasAsyncTask() {}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			initHeader(Util.convertTextViewVoid(titulo.getTitulo()));
			setTitle(Util.convertTextViewVoid(titulo.getTitulo()));
			
	        TextView tvTitulo = (TextView) findViewById(R.id.tv_titulo);
	        tvTitulo.setText(Util.convertTextViewVoid(titulo.getTitulo()));
	        // Each content description prefixes the field's label to its value for screen readers,
	        // for example "Director: " followed by the name.
	        tvTitulo.setContentDescription(getString(R.string.titulo) + ": " + Util.convertTextViewVoid(titulo.getTitulo()));

	        TextView tvDirector = (TextView) findViewById(R.id.tv_director);
	        tvDirector.setText(Util.convertTextViewVoid(titulo.getDirector()));
	        tvDirector.setContentDescription(getString(R.string.director) + ": " + Util.convertTextViewVoid(titulo.getDirector()));
	        
	        TextView tvActores = (TextView) findViewById(R.id.tv_actores);
	        tvActores.setText(Util.convertTextViewVoid(titulo.getActores()));
	        tvActores.setContentDescription(getString(R.string.actores) + ": " + Util.convertTextViewVoid(titulo.getActores()));
	        
	        TextView tvAnio = (TextView) findViewById(R.id.tv_anio);
	        tvAnio.setText(Util.convertTextViewVoid(titulo.getAnio()));
	        tvAnio.setContentDescription(getString(R.string.anio) + ": " + Util.convertTextViewVoid(titulo.getAnio()));
	        
	        TextView tvPais = (TextView) findViewById(R.id.tv_pais);
	        tvPais.setText(Util.convertTextViewVoid(titulo.getPais()));
	        tvPais.setContentDescription(getString(R.string.pais) + ": " + Util.convertTextViewVoid(titulo.getPais()));
	        
	        TextView tvCategoria = (TextView) findViewById(R.id.tv_categoria);
	        // The category name is read through the title's CategoriaBO, not through the
	        // categoriaBO field taken from the extras.
	        tvCategoria.setText(Util.convertTextViewVoid(titulo.getCategoria().getNombre()));
	        tvCategoria.setContentDescription(getString(R.string.categoria) + ": " + Util.convertTextViewVoid(titulo.getCategoria().getNombre()));
	       
	        TextView tvGenero = (TextView) findViewById(R.id.tv_genero);
	        tvGenero.setText(Util.convertTextViewVoid(titulo.getGenero()));
	        tvGenero.setContentDescription(getString(R.string.genero) + ": " + Util.convertTextViewVoid(titulo.getGenero()));
	        
	        TextView tvDuracion = (TextView) findViewById(R.id.tv_duracion);
	        // The duration is turned into an Integer before formatting, and the minutes label is
	        // appended after a space.
	        tvDuracion.setText(Util.convertTextViewVoid(Integer.valueOf(titulo.getDuracion().intValue())) + " " + getString(R.string.minutos));
	        tvDuracion.setContentDescription(getString(R.string.duracion) + ": " + Util.convertTextViewVoid(Integer.valueOf(titulo.getDuracion().intValue())) + " " + getString(R.string.minutos));
	        
	        TextView tvSinopsis = (TextView)findViewById(R.id.tv_sinopsis);
	        tvSinopsis.setText(Util.convertTextViewVoid(titulo.getSinopsis()));
	        tvSinopsis.setContentDescription(getString(R.string.sinopsis) + ": " + Util.convertTextViewVoid(titulo.getSinopsis()));

	        // Closes the dialog opened by LoadHuellasAsyncTask, which ends the loading state of
	        // the screen.
	        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
	}

	/**
	 * Finds the local products of this title that fit the chosen huella, then picks the next
	 * screen from how many it found.
	 */
	public class LoadProductosAsyncTask extends AsyncTask<Void, Context, Void> {
		private ProgressDialog dialog;
		private HuellaBO huella;
		
		private LoadProductosAsyncTask(HuellaBO huella) {
			this.huella = huella;
		}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected Void doInBackground(Void... params) {
			RuntimeExceptionDao<ProductoBO, Integer> productoDao = ((BaseControllerActivity) activity).getHelper().getProductoDao();
			// Starts with every product of the title. If the filtered query below throws
			// SQLException, this unfiltered list is what onPostExecute sees.
			listProductos = productoDao.queryForEq("titulo", titulo);

			Where<ProductoBO, Integer> where = getHelper().getProductoDao().queryBuilder().where();
			if(huella.getFormato()!=null){
				try {
					where.eq("formato", huella.getFormato()).or().isNull("formato").and().eq("titulo", titulo);
					PreparedQuery<ProductoBO> preparedQuery = where.prepare();
					
					listProductos = productoDao.query(preparedQuery);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			else{
				try {
					where.eq("titulo", titulo);
					PreparedQuery<ProductoBO> preparedQuery = where.prepare();
					
					listProductos = productoDao.query(preparedQuery);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// More than one product opens ListadoProductosLocalAct with the whole list. Exactly
			// one goes straight to SubtitulosAct. None shows an error toast.
			if(listProductos != null && listProductos.size()>1){
				HashMap<String, Object> camposNext = new HashMap<String, Object>();
				camposNext.put(Constantes.PARAMS_TITULO_BO, titulo);
				camposNext.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO);
				camposNext.put(Constantes.PARAMS_ONLINE, false);	
				camposNext.put(Constantes.PARAMS_PRODUCTO_LIST, listProductos);
				camposNext.put(Constantes.PARAMS_HUELA, huella);
				
				navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToRight);
				navigationControllerSpecifiedInstance.nextNavigation(activity, camposNext, ListadoProductosLocalAct.class);
			}
			else if(listProductos.size()==1) {
				
				HashMap<String, Object> camposNext = new HashMap<String, Object>();
				camposNext.put(Constantes.PARAMS_TITULO_BO, titulo);
				camposNext.put(Constantes.PARAMS_HUELA, huella);	
				camposNext.put(Constantes.PARAMS_PRODUCTO, listProductos.get(0));
				
				navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
				navigationControllerSpecifiedInstance.nextNavigation(activity, camposNext, SubtitulosAct.class);
			}
			else {
				Util.showToast(DetallesPeliculaLocalAct.this, getString(R.string.error0));
			}
			
		}
	}
	
	/**
	 * Loads the huellas available for this title from the web service and sets up the play button
	 * according to the result.
	 */
	public class LoadHuellasAsyncTask extends AsyncTask<Void, Context, Void> {
		
		private Respuesta respuesta = null;
		private boolean internet = false;
	
		private LoadHuellasAsyncTask() {}
		
		@Override
		protected void onPreExecute() {
			// The dialog is created only if none exists yet. It stays up until
			// LoadPeliculasAsyncTask or the offline branch dismisses it.
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(DetallesPeliculaLocalAct.this, getString(R.string.cargando), getString(R.string.espere));
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// When offline, internet stays false and no request is made, so onPostExecute takes
			// the error branch.
			if(Util.isOnline(DetallesPeliculaLocalAct.this)) {
				internet = true;
				List<String> params1 = new ArrayList<String>();
				params1.add(titulo.getIdTitulo().toString());
				
				UsuarioBO userBO = Session.getUsuario(DetallesPeliculaLocalAct.this);
				
				// A logged-in user authenticates as the header prefix plus the nick, with the
				// password stored in the session. Otherwise the default credentials are used.
				if(userBO != null){
					respuesta = CallServiceGet.callService(DetallesPeliculaLocalAct.this, Constantes.CABECERA_USUARIO_SPRING_SECURITY + userBO.getNick(), Session.getPass(DetallesPeliculaLocalAct.this),
							Constantes.URL_BASE, Constantes.URL_HUELLA, params1, false, HuellaBO.class, 1, false);
				}
				else{
					respuesta = CallServiceGet.callService(DetallesPeliculaLocalAct.this, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO,
							Constantes.URL_BASE, Constantes.URL_HUELLA, params1, false, HuellaBO.class, 1, false);
				}
	
				// listHuellas is replaced only by a non-empty answer. A null, empty or missing
				// answer leaves it as it was.
				if(respuesta != null && respuesta.getRespuesta() != null && respuesta.getRespuesta().size()>0){
					listHuellas = respuesta.getRespuesta();
				}				
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if(internet){
				Button btnMas = (Button)findViewById(R.id.btn_mas);
				btnMas.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With more than one huella, a chooser lists each huella's informacion in
						// list order, so the tapped index maps directly back into listHuellas.
						if(listHuellas != null && listHuellas.size() > 1){
							List<CharSequence> listaInformacionHuella = new ArrayList<CharSequence>();
							for(HuellaBO huella : listHuellas) {
								listaInformacionHuella.add(huella.getInformacion());
							}
							final CharSequence[] names = listaInformacionHuella.toArray(new CharSequence[listaInformacionHuella.size()]);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(DetallesPeliculaLocalAct.this);
							builder.setTitle(getString(R.string.selec_huella));
							builder.setItems(names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									new LoadProductosAsyncTask(listHuellas.get(item)).execute();
								}
							});
							builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}					
							});
							builder.show();
						}
						else{
							// A single huella skips the chooser and loads its products right away.
							if(listHuellas != null && listHuellas.size() == 1){
								new LoadProductosAsyncTask(listHuellas.get(0)).execute();
							}
							else{
								// Reached when listHuellas is null or empty; it only informs the
								// user that no huellas exist.
								AlertDialog.Builder formatoAlert = new AlertDialog.Builder(activity);
								formatoAlert.setTitle(activity.getString(R.string.no_huellas_tittle));
								formatoAlert.setMessage(activity.getString(R.string.no_huellas));
			      	    		formatoAlert.setPositiveButton(activity.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			      	    			@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
			    				formatoAlert.show();
							}
						}
					}
				});
				
				// Fills the detail views only after the web call has finished, so the progress
				// dialog covers both steps.
				new LoadPeliculasAsyncTask().execute();
			}
			else {
				// Offline path: an error dialog is shown, the progress dialog is closed, and this
				// task attaches no listener to the play button.
				AlertDialog.Builder formatoAlert = new AlertDialog.Builder(DetallesPeliculaLocalAct.this);
				formatoAlert.setTitle(getString(R.string.error));
				formatoAlert.setMessage(getString(R.string.error3));
  	    		
  	    		formatoAlert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
  	    		
  	    		formatoAlert.show();
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			}
		}
	}
}
