/*
 * Lists film titles from a shared list of TituloBO in rows showing category, title, director and
 * year, and handles touches on those rows. A tap opens the online detail screen, or for any other
 * site the local detail screen with the list size as an extra. A long press acts only on the
 * AUDESC site, opening a menu to view the detail or delete the title. A confirmed delete runs
 * DeleteTituloTask, which removes the title's products, formatos, stored files, the title and, if
 * left empty, its category from the database, then drops the title from the same list this adapter
 * renders.
 */
package es.braratra.ayna.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.views.DetallesPeliculaAct;
import es.braratra.ayna.views.DetallesPeliculaLocalAct;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController.Animation;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.sqlite.DatabaseHelper;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row adapter whose behaviour branches on the site value; the delete path casts the activity to
 * BaseControllerActivity to reach the database helper and the service check, so it must be one.
 */
public class AdapterTitulos extends BaseAdapter {

	/**
	 * Backing list shared with the caller; DeleteTituloTask removes entries from it on the UI
	 * thread and getCount reads its size.
	 */
	private List<TituloBO> data;
	private Activity activity;
	private int layoutResourceId;
	private NavigationControllerSpecified navigation;
	/**
	 * Compared with SITE_ONLINE and SITE_AUDESC to choose the detail screen and whether a long
	 * press offers deletion.
	 */
	private Integer site;
	/**
	 * When true and the site is not online, rows also show the title's category name.
	 */
	private Boolean todas;

	public AdapterTitulos(Activity activity, int layoutResourceId, List<TituloBO> data, NavigationControllerSpecified navigation, Integer site, Boolean todas) {
		this.data = data;
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		this.navigation = navigation;
		this.site = site;
		this.todas = todas;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TituloBO, so code that needs the title reads it
		// from data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TituloBO titulo;
		// Final copy of the position so the anonymous long-click listener can hand it to
		// showDeleteMenu.
		final Integer pos = position;

		final ViewHolder holder;

		// Views are inflated once and their TextViews cached in a ViewHolder tag; recycled rows
		// reuse the holder and only rebind text and listeners.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, null, false);
			holder = new ViewHolder();

			holder.tvCategoria = (TextView) convertView.findViewById(R.id.tv_nombre_categoria);
			holder.tvTitulo = (TextView) convertView.findViewById(R.id.tv_nombre_pelicula);
			holder.tvDirector = (TextView) convertView.findViewById(R.id.tv_director);
			holder.tvAnio = (TextView) convertView.findViewById(R.id.tv_anio);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		titulo = data.get(position);

		// The category text is set only in this case; otherwise the view keeps the state the
		// layout gives it.
		if (todas && site != Constantes.SITE_ONLINE) {
			holder.tvCategoria.setVisibility(View.VISIBLE);
			holder.tvCategoria.setText(titulo.getCategoria().getNombre());
		}

		holder.tvTitulo.setText(Util.convertTextViewVoid(titulo.getTitulo()));
		holder.tvDirector.setText(Util.convertTextViewVoid(titulo.getDirector()));
		holder.tvAnio.setText(Util.convertTextViewVoid(titulo.getAnio()));

		// Listeners are set on every bind, so a recycled row acts on the title it now shows, not
		// the one it showed before.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Lanza activity de ver Detalle
				if (site == Constantes.SITE_ONLINE) {
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put(Constantes.PARAMS_TITULO_BO, titulo);
					extras.put(Constantes.PARAMS_CATEGORIA_BO, titulo.getCategoria());
					navigation.setAnimacion(Animation.slideToRight);
					navigation.nextNavigation(activity, extras, 
							DetallesPeliculaAct.class);
				}else{
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put(Constantes.PARAMS_TITULO_BO, titulo);
					extras.put(Constantes.PARAMS_CATEGORIA_BO, titulo.getCategoria());
					// The local detail screen also gets the total number of titles in the list.
					extras.put(Constantes.PARAMS_TITULOS_SIZE, data.size());
					navigation.setAnimacion(Animation.slideToRight);
					navigation.nextNavigation(activity, extras, 
							DetallesPeliculaLocalAct.class);
				}
			}
		});
		
		
		// Returning true consumes the long press, so the click listener does not also fire;
		// outside the AUDESC site the press is swallowed with no action.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (site == Constantes.SITE_AUDESC) {
					showDeleteMenu(titulo, pos);
				}
				return true;
			}
		});
			

		return convertView;
	}	

	public static class ViewHolder {
		public TextView tvCategoria;
		public TextView tvTitulo;
		public TextView tvDirector;
		public TextView tvAnio;
	}
	
	/**
	 * Métodos para mantenimiento de AUDESC Menu de seleccion / navegacion a
	 * detalle o borrado
	 * 
	 * @param titulo
	 * @param position
	 */
	private void showDeleteMenu(final TituloBO titulo, final Integer position) {
		// Option order fixes the indices checked in onClick: 0 opens the detail, 1 starts
		// deletion.
		List<CharSequence> optionsList = new ArrayList<CharSequence>();
		optionsList.add(activity.getString(R.string.ver_detalle));
		optionsList.add(activity.getString(R.string.eliminar));

		CharSequence[] options = optionsList.toArray(new CharSequence[optionsList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getString(R.string.select_option));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Navegacion a detalle
					if (site == Constantes.SITE_ONLINE) {
						HashMap<String, Object> extras = new HashMap<String, Object>();
						extras.put(Constantes.PARAMS_TITULO_BO, titulo);
						extras.put(Constantes.PARAMS_CATEGORIA_BO, titulo.getCategoria());
						navigation.setAnimacion(Animation.slideToRight);
						navigation.nextNavigation(activity, extras, DetallesPeliculaAct.class);
					} else {
						HashMap<String, Object> extras = new HashMap<String, Object>();
						extras.put(Constantes.PARAMS_TITULO_BO, titulo);
						extras.put(Constantes.PARAMS_CATEGORIA_BO, titulo.getCategoria());
						extras.put(Constantes.PARAMS_TITULOS_SIZE, data.size());
						navigation.setAnimacion(Animation.slideToRight);
						navigation.nextNavigation(activity, extras, DetallesPeliculaLocalAct.class);
					}
				} else if (which == 1) {
					// The confirmation dialog is built first but shown only if the title is not in
					// use by a running player service.
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(activity.getString(R.string.atencion));
					alert.setMessage(activity.getString(R.string.borrar_titulo));

					alert.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs the delete off the UI thread; the task updates the list itself
							// when it finishes.
							new DeleteTituloTask(titulo, position).execute();
						}
					});

					alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					// If the audio or subtitle service is running, the title's products are loaded
					// and compared with the session's current product; a match shows an error
					// toast instead of the confirmation, so a title in use is not removed.
					if (((BaseControllerActivity) activity).isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME) || ((BaseControllerActivity) activity).isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {

						DatabaseHelper helper = ((BaseControllerActivity) activity).getHelper();
						RuntimeExceptionDao<ProductoBO, Integer> productoDao = helper.getProductoDao();

						List<ProductoBO> lproductoCheck = productoDao.queryForEq("titulo", titulo);

						if (lproductoCheck.contains(Session.getProductoActual(activity).getProducto())) {
							Util.showToast(activity, activity.getString(R.string.error_delete_tittle));
						} else {
							alert.show();
						}
					} else {
						alert.show();
					}

				}
			}
		});

		// Cancel only closes the menu.
		builder.setNegativeButton(activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.show();

	}

	/**
	 * Tarea asincrona para borrar un titulo
	 * 
	 */
	public class DeleteTituloTask extends AsyncTask<Void, Context, Void>
	{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog	progressDialog;
		private TituloBO		titulo;
		private Integer			position;

		/**
		 * Private, so only code in this adapter, such as the confirmation button, creates the
		 * task.
		 */
		private DeleteTituloTask(TituloBO titulo, Integer position)
		{
			this.titulo = titulo;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the dialog is visible while the
			// database and files are touched.
			if (progressDialog == null)
			{
				progressDialog = ProgressDialog.show(activity, activity.getString(R.string.cargando), activity.getString(R.string.espere));
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the main thread. For each product it deletes the formato, the product row,
			// the product's file or folder under files/audesc (named after the file name minus ".zip") and
			// the title.
			final DatabaseHelper helper = ((BaseControllerActivity) activity).getHelper();

			RuntimeExceptionDao<ProductoBO, Integer> productoDao = helper.getProductoDao();
			RuntimeExceptionDao<TituloBO, Integer> tituloDao = helper.getTituloDao();
			// Raw type, so delete accepts the list returned by queryForEq for the product's
			// formato id.
			RuntimeExceptionDao formatoDao = helper.getFormatoDao();
			RuntimeExceptionDao<CategoriaBO, Integer> categoriaDao = helper.getCategoriaDao();

			// Borra en BD los productos del titulo y sus ficheros de audio.
			List<ProductoBO> lproductos = productoDao.queryForEq("titulo", titulo);
			// Products go before the title and the title before the category check, so the later
			// query for titles in the category no longer counts this one.
			for (ProductoBO elem : lproductos) {
				// Borrar formato del producto
				if (elem.getFormato() != null && elem.getFormato().getIdFormato() != null) {
					// Formato rows are deleted before the product row; products with no formato or
					// no formato id skip this step.
					formatoDao.delete(formatoDao.queryForEq("idFormato", elem.getFormato().getIdFormato()));
					
				}
				
				// Borrar Producto de la base de datos
				productoDao.delete(elem);

				// Borrado de los ficheros en almacenamiento interno
				File dir = new File(activity.getFilesDir() + Constantes.RUTA_SAVE_PRODUCTOS, elem.getNombreFile().replace(".zip", ""));

				// Only the folder's direct children are deleted before the folder itself.
				if (dir.exists() && dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						new File(dir, children[i]).delete();
					}
				}
				// Also runs when the path is a plain file, removing it directly; on a missing path
				// File.delete just returns false.
				dir.delete();
			}

			// borrar titulo
			tituloDao.delete(titulo);

			// Si ya no tiene titulos la categoria, borrado en la base de datos.
			if (tituloDao.queryForEq("categoria", titulo.getCategoria()).size()==0){
				// The category is removed only when no title still references it.
				categoriaDao.delete(titulo.getCategoria());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The title leaves the adapter list on the UI thread, and the list refreshes before any
			// navigation, so the removed row disappears first.
			data.remove(titulo);
			notifyDataSetChanged();
			// Navigation and dismissal happen only while the progress dialog is still showing.
			if (progressDialog != null && progressDialog.isShowing())
			{
				// When the last title is gone, returns to the previous screen with the online flag
				// set to false.
				if (data.size() == 0)
				{
					HashMap<String, Object> extras = new HashMap<String, Object>();
					extras.put(Constantes.PARAMS_ONLINE, false);
					navigation.setAnimacion(Animation.slideToLeft);
					navigation.backNavigation(activity, extras, true);
				}
				// Dismissed after the back navigation has been started.
				progressDialog.dismiss();
			}
		}
	}
}
