/*
 * Binds the products of one title to list rows and drives their download, unpacking, playback and
 * deletion. getView compares each row with its stored ORMLite copy to pick the button label, and
 * that label later decides the action. ServerConectionTask asks for the size; once the user
 * confirms, ProductDownload fetches the file, passing audio descriptions on to UnziPinkTask, and
 * both can end in LoadHuellasAsyncTask, which opens SubtitulosAct. In the local listing activity
 * the button is hidden, rows drive a single-selection check box and a long press leads to
 * DeleteProductoTask. The tasks share btnInfo, productoDownload and productoUnzip with the
 * adapter, and the cancel helpers use these fields to stop the running task.
 */
package es.braratra.ayna.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.FormatoBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.ayna.views.ListadoProductosLocalAct;
import es.braratra.ayna.views.SubtitulosAct;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.sqlite.DatabaseHelper;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.MyHttpClient;
import es.braratra.ws.Respuesta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Visualización de los productos de un título en la app
 */
public class AdapterProductosItem extends BaseAdapter {
	/**
	 * Rows shown by this adapter; DeleteProductoTask removes entries from it, and when it empties
	 * the matching section header of the outer adapter is dropped.
	 */
	private List<ProductoBO> data;
	private Activity activity;
	private int layoutResourceId;
	private NavigationControllerSpecified navigation;
	private TituloBO titulo;
	private CategoriaBO categoriaBO;
	private HuellaBO huella;
	/**
	 * Download task started from the size confirmation; set back to null when it finishes or is
	 * cancelled, and the cleanup code in both tasks checks for that null.
	 */
	private ProductDownload productoDownload;
	/**
	 * Unpacking task, kept so the cancel listener of its dialog can stop it through cancelUnzip.
	 */
	private UnziPinkTask productoUnzip;
	/**
	 * Last action button the user pressed; the tasks rewrite its label when they finish, so it
	 * follows the most recent click rather than a fixed row.
	 */
	private Button btnInfo;
	/**
	 * Every check box bound in the local listing is added here, so setCheckedCB can clear all of
	 * them before checking one.
	 */
	private List<CheckBox> listCheckBox;
	private SeparatedListAdapterProductos adapter;

	public AdapterProductosItem(Activity activity, int layoutResourceId, List<ProductoBO> data,
			NavigationControllerSpecified navigation, TituloBO titulo, CategoriaBO categoriaBO,
			HuellaBO huella, SeparatedListAdapterProductos adapter) {
		super();
		this.data = data;
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		this.navigation = navigation;
		this.titulo = titulo;
		this.categoriaBO = categoriaBO;
		this.huella = huella;
		this.listCheckBox = new ArrayList<CheckBox>();
		this.adapter = adapter;// para borrar el separador de subtitulos o
								// audiodsc
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the ProductoBO at that position; getItemId does the same.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given, otherwise inflates layoutResourceId and caches its children
	 * in a ViewHolder set as the row tag. Every bind queries the local database, so the label
	 * reflects downloads made since the previous bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(this.layoutResourceId, null, false);

			holder = new ViewHolder();
			holder.tvTitulo = (TextView) row.findViewById(R.id.tv_titulo);
			holder.tvIdioma = (TextView) row.findViewById(R.id.tv_idioma);
			holder.tvFormato = (TextView) row.findViewById(R.id.tv_formato);
			holder.btnAccion = (Button) row.findViewById(R.id.btn_accion);
			holder.cbAccion = (CheckBox) row.findViewById(R.id.cb_select);
			holder.llClick = (LinearLayout) row.findViewById(R.id.ll_click);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final ProductoBO producto = data.get(position);
		holder.tvTitulo.setText(producto.getTituloDatoVenta());
		holder.tvIdioma.setText(producto.getIdioma());
		if (producto.getFormato() != null) {
			holder.tvFormato.setText(producto.getFormato().getNombre());
			holder.tvFormato.setVisibility(View.VISIBLE);
		} else {
			holder.tvFormato.setVisibility(View.GONE);
		}

		// Default label, replaced just below once the stored copy has been looked up.
		holder.btnAccion.setText(activity.getString(R.string.descargar));
		// Helper de base de datos
		DatabaseHelper db = ((BaseControllerActivity) activity).getHelper();
		// Acceso a base de datos
		RuntimeExceptionDao<ProductoBO, Integer> prodDao = db.getProductoDao();

		// Looks up the stored copy by idProducto. If one exists and its fechaActualizacion is
		// older, e.g. stored 100 against listed 200, the label becomes actualizar; equal or newer
		// gives reproducir; no stored copy keeps descargar.
		final List<ProductoBO> productos = prodDao
				.queryForEq("idProducto", producto.getIdProducto());
		if (productos.size() > 0) {
			if (productos.get(0).getFechaActualizacion() < producto.getFechaActualizacion()) {
				holder.btnAccion.setText(activity.getString(R.string.actualizar));
			} else {
				holder.btnAccion.setText(activity.getString(R.string.reproducir));
			}
		} else {
			holder.btnAccion.setText(activity.getString(R.string.descargar));
		}

		// The click is dispatched on the current button text, not on the lookup above, so a label
		// changed by a finished task takes effect on the next press. Update and download both
		// start with the size query.
		holder.btnAccion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnInfo = (Button) v;
				if (btnInfo.getText().toString().equalsIgnoreCase(activity.getString(R.string.actualizar))) {
					new ServerConectionTask(producto).execute();
				} else if (btnInfo.getText().toString()
						.equalsIgnoreCase(activity.getString(R.string.descargar))) {
					new ServerConectionTask(producto).execute();
				} else if (activity.getClass().getName().toString()
						.equalsIgnoreCase(ListadoProductosLocalAct.class.getName())) {
					// LISTADO LOCAL DE TODOS LOS PRODUCTOS DE LA PELICULA
					HashMap<String, Object> params = new HashMap<String, Object>();
					// In the local listing the product opens SubtitulosAct directly with the
					// adapter's huella, without a huella lookup.
					params.put(Constantes.PARAMS_TITULO_BO, titulo);
					params.put(Constantes.PARAMS_HUELA, huella);
					params.put(Constantes.PARAMS_PRODUCTO, producto);
					navigation.setAnimacion(NavigationController.Animation.slideTop);
					navigation.nextNavigation(activity, params, SubtitulosAct.class);
				} else {
					// Any other label outside the local listing sets the file name and loads the
					// huellas before opening SubtitulosAct.
					reproduceProducto(producto);
				}
			}
		});

		// In the local listing the row itself is the control: the button is hidden, a long press
		// opens the delete menu and a tap toggles the check box.
		if (activity.getClass().getName().toString()
				.equalsIgnoreCase(ListadoProductosLocalAct.class.getName())) {
			holder.btnAccion.setVisibility(View.GONE);
			holder.llClick.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showDeleteMenu(producto);
					return true;
				}
			});
			holder.llClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check box is taken as the second child of the clicked layout, so the row
					// layout must keep it at index 1.
					ViewGroup row = (ViewGroup) v;
					CheckBox cb = (CheckBox) row.getChildAt(1);
					if (cb.isChecked()) {
						cb.setChecked(false);
					} else {
						cb.setChecked(true);
					}
					setCheckedCB(cb, producto);
				}
			});
			// Registered on each bind so setCheckedCB can uncheck it later.
			listCheckBox.add(holder.cbAccion);
			holder.cbAccion.setVisibility(View.VISIBLE);
			holder.cbAccion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheckedCB((CheckBox) v, producto);
				}
			});
		} else {
			holder.cbAccion.setVisibility(View.GONE);
		}
		return row;
	}

	/**
	 * Tells ListadoProductosLocalAct which product is selected. Unchecking clears the subtitle or
	 * audio slot by product type; checking first clears every registered box, re-checks cb and
	 * stores the product, so any type other than subtitle goes to the audio slot.
	 */
	private void setCheckedCB(CheckBox cb, ProductoBO producto) {
		if (!cb.isChecked()) {
			if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO
					.longValue()) {
				((ListadoProductosLocalAct) activity).setProductoSubtitulo(null);
			} else {
				((ListadoProductosLocalAct) activity).setPorductoAudi(null);
			}

		} else {
			for (CheckBox item : listCheckBox) {
				item.setChecked(false);
			}
			cb.setChecked(true);
			if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO
					.longValue()) {
				((ListadoProductosLocalAct) activity).setProductoSubtitulo(producto);
			} else {
				((ListadoProductosLocalAct) activity).setPorductoAudi(producto);
			}
		}
	}

	/**
	 * Row views found once at inflation and reused through the row tag.
	 */
	public static class ViewHolder {
		public TextView tvTitulo;
		public TextView tvIdioma;
		public TextView tvFormato;
		public Button btnAccion;
		public CheckBox cbAccion;
		public LinearLayout llClick;
	}

	/**
	 * Añadir usuario y contraseña
	 * 
	 * @param get
	 */
	private void addSpringSecurity(HttpGet get, String user, String pass) {
		// concatenate username and password with colon for authentication
		final String credentials = user + ":" + pass;
		// NO_WRAP keeps the encoded value on one line, as a header value cannot contain a line
		// break. Basic credentials take the standard alphabet.
		get.setHeader(
				"Authorization",
				"Basic "
						+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
	}

	/**
	 * Null input does nothing. An audio description without a file name gets
	 * idPelicula_idProducto.zip, e.g. 7_42.zip; every other case, including a product that already
	 * has a name, is set to the name without the suffix, e.g. 7_42. The huellas are then loaded on
	 * a background task.
	 */
	private void reproduceProducto(ProductoBO productoBO) {
		if (productoBO != null) {
			if (productoBO.getNombreFile() == null
					&& productoBO.getIdTipoProducto().intValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION
							.intValue()) {
				productoBO.setNombreFile(productoBO.getIdPelicula() + "_"
						+ productoBO.getIdProducto() + ".zip");
			} else {
				productoBO.setNombreFile(productoBO.getIdPelicula() + "_"
						+ productoBO.getIdProducto());
			}
			new LoadHuellasAsyncTask(productoBO).execute();
		}
	}

	/**
	 * Each param is appended as a path segment. For example, base "…descarga" with ["42",
	 * "Android_21"] gives "…descarga/42/Android_21". The body is stored in
	 * filesDir/audesc/fileName. Returns false on any I/O or protocol error, on an answer other than
	 * 200, or when the entity has no content stream.
	 */
	private Boolean dowloadFile(String urlDefecto, String fileName, List<String> params,
			String user, String pass, ProgressDialog mProgressDialog) throws InterruptedException {

		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				urlDefecto += "/" + params.get(i);
			}
		}
		// crea el objeto get con la conexion idonea según la búsqueda
		BasicHttpParams httpParams = new BasicHttpParams();
		int timeoutConnection = Constantes.SERVER_TIME;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = Constantes.SERVER_TIME;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		HttpClient httpclient = new MyHttpClient(this.activity);
		HttpGet get = new HttpGet(urlDefecto);

		// The request carries Basic credentials only when both user and pass are non-null.
		if (user != null && pass != null) {
			addSpringSecurity(get, user, pass);
		}

		try {
			HttpResponse response = httpclient.execute(get);
			// Any status other than 200 returns before the file is touched, so an earlier file of
			// the same name stays in place.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}

			if (response.getHeaders("Content-Type").length > 0) {
				String contentType = response.getHeaders("Content-Type")[0].getValue();
				if ("text/html".equals(contentType)) {
					// error en la respuesta
				} else if ("image/jpg".equals(contentType)) {
				}
			}

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			// Vamos a guardar al ZIP
			File dirImagen = new File(activity.getFilesDir() + "/" + "audesc" + "/");
			// mkdirs creates filesDir/audesc on first use and simply returns false when it already
			// exists.
			dirImagen.mkdirs();
			File imagenASalvo = new File(dirImagen, fileName);
			// Si ya existe un fichero con el mismo nombre, lo borramos
			if (imagenASalvo.exists()) {
				imagenASalvo.delete();
			}

			FileOutputStream fos = new FileOutputStream(imagenASalvo);
			// A null content stream returns false after the output file has already been created
			// empty; ProductDownload deletes it on that result.
			if (is != null) {
				long cantidadBytesImagen = entity.getContentLength();
				long bytesImagenLeidos = 0;
				byte[] buffer = new byte[1024];
				int c;
				try {
					while ((c = is.read(buffer)) != -1) {
						// cancel(true) on the task interrupts this thread; the flag is checked for
						// each 1024-byte chunk, the streams are closed and InterruptedException
						// propagates to ProductDownload, which handles the partial file.
						if (Thread.interrupted()) {
							fos.flush();
							fos.close();
							is.close();
							throw new InterruptedException();
						}
						bytesImagenLeidos += c;
						fos.write(buffer, 0, c);
						if (mProgressDialog != null) {
							// Percentage of the announced length, e.g. 512 of 2048 bytes gives 25;
							// the multiplication is done in long before the int cast.
							mProgressDialog.setProgress((int) ((bytesImagenLeidos * 100) / cantidadBytesImagen));
						}
					}
					fos.flush();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class ProductDownload extends AsyncTask<Double, Integer, String> {

		private ProductoBO productoBO;
		private ProgressDialog dialog;
		private Boolean todoOk = false;
		private CategoriaBO categoria;
		private TituloBO tittle;
		private FormatoBO formato;

		public ProductDownload(ProductoBO productoBO, CategoriaBO categoria, TituloBO tittle,
				FormatoBO formato) {
			this.productoBO = productoBO;
			this.categoria = categoria;
			this.tittle = tittle;
			this.formato = formato;
		}

		@Override
		protected void onPreExecute() {
			// Inicializar el ProgressDialog
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.espere));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(R.string.descargando);
			dialog.setCancelable(true);
			// The negative button only cancels the dialog; the cancel listener below does the
			// actual stop, so a back-button cancel takes the same path.
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					activity.getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProductDownload.this.dialog.cancel();
						}
					});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					cancelDowload();
					Util.showToast(activity, activity.getString(R.string.cancell_download));
				}

			});
			dialog.show();

			// Antes de empezar, mostramos el dialogo
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		/**
		 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog must
		 * be closed here as well.
		 */
		@Override
		protected void onCancelled(String result) {
			// Cerrar el diálogo al finalizar
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			// Cerrar el diálogo al finalizar
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(Double... arg0) {
			try {
				List<String> msg = new ArrayList<String>();
				// Path segments are the product id and the SDK level, e.g. 42 and Android_21.
				msg.add(String.valueOf(productoBO.getIdProducto()));
				msg.add("Android_" + String.valueOf(android.os.Build.VERSION.SDK_INT));

				// A logged-in user sends the configured prefix plus the nick, with the stored
				// password; otherwise the default credentials from Constantes are used.
				UsuarioBO usuario = Session.getUsuario(activity);
				if (usuario != null) {
					todoOk = dowloadFile(Constantes.URL_BASE + Constantes.URL_DESCARGA,
							productoBO.getNombreFile(), msg,
							Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
							Session.getPass(activity), dialog);
				} else {
					todoOk = dowloadFile(Constantes.URL_BASE + Constantes.URL_DESCARGA,
							productoBO.getNombreFile(), msg, Constantes.USUARIO_DEFECTO,
							Constantes.PASS_DEFECTO, dialog);
				}
				// Si el fichero se ha descargado de forma correcta
				if (todoOk && productoBO.getIdTipoProducto().intValue() != Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.intValue()) { 
					// The database is updated only when the whole file arrived. An audio
					// description is stored by the unzip task, once its files are in place.
					saveToDataBase(categoria, tittle, formato, productoBO);	
				}
				
				// Any failed download leaves no file behind in audesc.
				if(!todoOk){
					File dirImagen = new File(activity.getFilesDir()+"/" + "audesc" + "/");
					File imagenASalvo = new File(dirImagen, productoBO.getNombreFile());
					// Si el fichero se ha descargado de forma erronea lo borramos 
					if (imagenASalvo.exists()) {
						imagenASalvo.delete();
					}
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Runs only when productoDownload is already null, as cancelDowload leaves it; the
				// file is looked up under Constantes.RUTA_SAVE_PRODUCTOS.
				if (productoDownload == null) {
					File dirImagen = new File(activity.getFilesDir() + Constantes.RUTA_SAVE_PRODUCTOS);
					File imagenASalvo = new File(dirImagen, productoBO.getNombreFile());
					// Si la descarga se ha cancelado borramos el fichero
					// parcial
					if (imagenASalvo.exists()) {
						imagenASalvo.delete();
					}
				}
				todoOk = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * A successful audio description starts unpacking, which shows its own confirmation; any
		 * other success relabels the last pressed button and asks whether to play now. Failure
		 * restores the download label and shows a toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (todoOk) {
				if (productoBO.getIdTipoProducto().intValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION
						.intValue()) {
					productoUnzip = new UnziPinkTask(productoBO, categoria, tittle, formato);
					productoUnzip.execute();
				} else {
					btnInfo.setText(activity.getString(R.string.reproducir));
					// Alert para reproducir
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getString(R.string.correcto));
					builder.setMessage(activity
							.getString(R.string.succes_producto_download_reproduce));
					builder.setPositiveButton("Sí",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int item) {
									new LoadHuellasAsyncTask(productoBO).execute();
								}

							});
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									// Nada
								}
							});
					builder.show();
				}
			} else {
				btnInfo.setText(activity.getString(R.string.descargar));
				Util.showToast(activity, activity.getString(R.string.error_producto_download));
			}
			// Cleared so that a later cancel, or the unzip cleanup, sees no running download.
			productoDownload = null;
			// Cerrar el diálogo al finalizar
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		/**
		 * Writes category, title, format and product in that order with createOrUpdate. Any
		 * exception is logged and returns false, leaving the rows already written in place.
		 */
		private Boolean saveToDataBase(CategoriaBO categoria, TituloBO titulo, FormatoBO formato, ProductoBO productoBO) {
			try {
				//Guardar categoria
				((BaseControllerActivity)activity).getHelper().getCategoriaDao().createOrUpdate(categoria);
				//Guardar titulo
				((BaseControllerActivity)activity).getHelper().getTituloDao().createOrUpdate(titulo);
				//Guardar formato
				((BaseControllerActivity)activity).getHelper().getFormatoDao().createOrUpdate(formato);
				//Guardar producto
				((BaseControllerActivity)activity).getHelper().getProductoDao().createOrUpdate(productoBO);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * cancel(true) interrupts the worker thread, which dowloadFile notices between chunks; the
	 * field is cleared at once so the interrupted task's cleanup branch runs.
	 */
	private void cancelDowload() {
		if (productoDownload != null) {
			productoDownload.cancel(true);
			productoDownload = null;
		}
	}

	public class UnziPinkTask extends AsyncTask<Void, Context, Void> {

		private ProgressDialog progressDialog;
		private ProductoBO producto;
		private Boolean todoCorrecto = false;
		private TituloBO tittle;
		private CategoriaBO categoria;
		private FormatoBO formato;

		private UnziPinkTask(ProductoBO producto, CategoriaBO categoria, TituloBO tittle,
				FormatoBO formato) {
			this.producto = producto;
			this.categoria = categoria;
			this.tittle = tittle;
			this.formato = formato;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.preparando),
					activity.getString(R.string.espere));
			// Cancelling the dialog stops the task through cancelUnzip and shows the same toast as
			// a cancelled download.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					cancelUnzip();
					Util.showToast(activity, activity.getString(R.string.cancell_download));
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {

			File dirImagen = new File(activity.getFilesDir() + "/" + "audesc" + "/");
			File zipFile = new File(dirImagen, producto.getNombreFile());
			// Destination example: 7_42.zip unpacks into filesDir/audesc/7_42/.
			String pathDirDes = activity.getFilesDir() + "/" + "audesc" + "/"
					+ producto.getNombreFile().replace(".zip", "") + "/";
			File destinationDir = new File(pathDirDes);

			// Clears any earlier extraction first; only the directory's direct entries are deleted
			// before the directory itself.
			if (destinationDir.exists() && destinationDir.isDirectory()) {
				String[] children = destinationDir.list();
				for (int i = 0; i < children.length; i++) {
					new File(destinationDir, children[i]).delete();
				}
				destinationDir.delete();
			}

			String zipFileName = pathDirDes;
			// Calling _dirChecker with an empty dir creates the destination again.
			_dirChecker("", zipFileName);
			try {
				FileInputStream fin = new FileInputStream(zipFile);
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// Checked for each entry and each 2048-byte chunk so that cancel(true) stops
					// the work; the InterruptedException lands in the catch below like any other
					// failure.
					if (Thread.interrupted()) {
						zin.close();
						fin.close();
						throw new InterruptedException();
					}
					System.out.println("Unzipping: " + ze.getName());
					// Se ignoran las entradas que salen del directorio de destino
					File outFile = new File(zipFileName + ze.getName());
					// Names such as ../x resolve outside the destination after canonicalisation
					// and are skipped; a name equal to the destination itself is skipped too,
					// because the check requires the trailing separator.
					if (!outFile.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator)) {
						continue;
					}
					int size;
					byte[] buffer = new byte[2048];
					FileOutputStream fout = new FileOutputStream(zipFileName + ze.getName());
					BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
					while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
						if (Thread.interrupted()) {
							bufferOut.flush();
							bufferOut.close();
							zin.close();
							fin.close();
							throw new InterruptedException();
						}
						bufferOut.write(buffer, 0, size);
					}
					bufferOut.flush();
					bufferOut.close();
				}
				zin.close();
				fin.close();

				// The zip is deleted only after every entry has been written; the product is
				// stored after that.
				if (zipFile.exists()) {
					zipFile.delete();
				}
				
				saveToDataBase(categoria, tittle, formato, producto);

				todoCorrecto = true;
				return null;
			} catch (Exception e) {
				// On any failure, including cancellation, the partial extraction is removed; the
				// zip is also deleted when no download is registered.
				if (destinationDir.exists() && destinationDir.isDirectory()) {
					String[] children = destinationDir.list();
					for (int i = 0; i < children.length; i++) {
						(new File(destinationDir, children[i])).delete();
					}
					destinationDir.delete();
				}

				if (productoDownload == null) {
					dirImagen = new File(activity.getFilesDir() + "/" + "audesc" + "/");
					zipFile = new File(dirImagen, producto.getNombreFile());
					if (zipFile.exists()) {
						zipFile.delete();
					}
				}
				todoCorrecto = false;
			}

			return null;
		}

		/**
		 * Nothing to close here: cancelling through the dialog has already dismissed it.
		 */
		@Override
		protected void onCancelled(Void result) {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Void result) {
			// Every failure is reported with the no-free-space message, whatever the cause.
			if (todoCorrecto) {
				btnInfo.setText(activity.getString(R.string.reproducir));
				// Alert para reproducir
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.informacion));
				builder.setMessage(activity
						.getString(R.string.succes_producto_download_reproduce));
				builder.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {
								new LoadHuellasAsyncTask(producto).execute();
							}

						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Nada
							}
						});
				builder.show();
			} else {
				btnInfo.setText(activity.getString(R.string.descargar));
				Util.showToast(activity, activity.getString(R.string.no_free_space_memory));
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Creates path+dir, with any missing parents, unless it already is a directory.
		 */
		private void _dirChecker(String dir, String path) {
			File f = new File(path + dir);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}
		
		/**
		 * Same write order and error handling as ProductDownload.saveToDataBase.
		 */
		private Boolean saveToDataBase(CategoriaBO categoria, TituloBO titulo, FormatoBO formato, ProductoBO productoBO) {
			try {
				//Guardar categoria
				((BaseControllerActivity)activity).getHelper().getCategoriaDao().createOrUpdate(categoria);
				//Guardar titulo
				((BaseControllerActivity)activity).getHelper().getTituloDao().createOrUpdate(titulo);
				//Guardar formato
				((BaseControllerActivity)activity).getHelper().getFormatoDao().createOrUpdate(formato);
				//Guardar producto
				((BaseControllerActivity)activity).getHelper().getProductoDao().createOrUpdate(productoBO);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Interrupts the unpacking thread and clears the field.
	 */
	private void cancelUnzip() {
		if (productoUnzip != null) {
			productoUnzip.cancel(true);
			productoUnzip = null;
		}
	}

	/**
	 * Asks the huella service about the title and optional format, then opens SubtitulosAct with a
	 * huella: directly when one comes back, through a chooser when several do. When none come back
	 * it shows an alert instead.
	 */
	public class LoadHuellasAsyncTask extends AsyncTask<Void, Context, Void> {

		private ProgressDialog progressDialog;
		private List<HuellaBO> listHuellas;
		private ProductoBO producto;

		private LoadHuellasAsyncTask(ProductoBO producto) {
			this.producto = producto;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(activity,
						activity.getString(R.string.cargando),
						activity.getString(R.string.espere));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<String> msg = new ArrayList<String>();
			// The segments are the adapter's title id and, when the product has a format, the
			// format id; the title comes from the adapter, not from the product.
			msg.add(titulo.getIdTitulo().toString());
			if (producto.getFormato() != null) {
				msg.add(producto.getFormato().getIdFormato().toString());
			}
			UsuarioBO usuario = Session.getUsuario(activity);
			Respuesta respuesta;
			if (usuario != null) {
				respuesta = CallServiceGet.callService(activity,
						Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
						Session.getPass(activity), Constantes.URL_BASE, Constantes.URL_HUELLA, msg,
						false, HuellaBO.class, 1, false);
			} else {
				respuesta = CallServiceGet.callService(activity, Constantes.USUARIO_DEFECTO,
						Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_HUELLA, msg,
						false, HuellaBO.class, 1, false);
			}

			// A null answer, a null list or an empty list leaves listHuellas null, which selects
			// the alert branch.
			if (respuesta != null && respuesta.getRespuesta() != null
					&& respuesta.getRespuesta().size() > 0) {
				listHuellas = ((List<HuellaBO>) respuesta.getRespuesta());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With more than one huella the user chooses; the chosen index maps back into
			// listHuellas, whose order matches the items.
			if (listHuellas != null && listHuellas.size() > 1) {
				List<CharSequence> list = new ArrayList<CharSequence>();
				for (HuellaBO item : listHuellas) {
					list.add(item.getInformacion());
				}
				// Selección de huella
				CharSequence[] items = list.toArray(new CharSequence[list.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.selec_huella));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// LISTADO PRODUCTOS de las diferentes huellas dactilares
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(Constantes.PARAMS_TITULO_BO, titulo);
						params.put(Constantes.PARAMS_HUELA, listHuellas.get(item));
						params.put(Constantes.PARAMS_PRODUCTO, producto);
						navigation.setAnimacion(NavigationController.Animation.slideTop);
						navigation.nextNavigation(activity, params, SubtitulosAct.class);
					}
				});
				builder.setNegativeButton(activity.getString(R.string.cancelar),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Nada
							}
						});
				builder.show();
			} else if (listHuellas != null && listHuellas.size() > 0) {
				// LISTADO PRODUCTOS de la huella dactilar
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(Constantes.PARAMS_TITULO_BO, titulo);
				params.put(Constantes.PARAMS_HUELA, listHuellas.get(0));
				params.put(Constantes.PARAMS_PRODUCTO, producto);
				navigation.setAnimacion(NavigationController.Animation.slideTop);
				navigation.nextNavigation(activity, params, SubtitulosAct.class);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.no_huellas_tittle));
				builder.setMessage(activity.getString(R.string.no_huellas));
				builder.setPositiveButton(activity.getString(R.string.aceptar),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
			// Cerrar el diálogo al finalizar
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Offers a single delete option, then a yes/no confirmation. While the audio or subtitle
	 * service runs, the confirmation is withheld with a toast if the product being played is among
	 * this title's stored products; otherwise it is shown, and Yes runs DeleteProductoTask.
	 */
	private void showDeleteMenu(final ProductoBO producto) {
		List<CharSequence> list = new ArrayList<CharSequence>();
		list.add(activity.getString(R.string.eliminar));
		// Menú de opciones del producto
		CharSequence[] choiceArray = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.select_option));
		builder.setItems(choiceArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
				myBuilder.setTitle(activity.getString(R.string.atencion));
				myBuilder.setMessage(activity.getString(R.string.borrar_titulo));
				myBuilder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteProductoTask(producto).execute();
						dialog.dismiss();
					}
				});
				myBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				if (((BaseControllerActivity) activity)
						.isMyServiceRunning(Constantes.AUDIO_SERVICE_NAME)
						|| ((BaseControllerActivity) activity)
								.isMyServiceRunning(Constantes.SUBTITULO_SERVICE_NAME)) {
					// The check uses contains, so it relies on ProductoBO equality between the
					// session product and the queried rows.
					if (((BaseControllerActivity) activity).getHelper()
									.getProductoDao().queryForEq("titulo", titulo)
							.contains(Session.getProductoActual(activity)
										.getProducto())) {
						Util.showToast(activity,
								activity.getString(R.string.error_delete_tittle));
					} else {
						myBuilder.show();
					}
				} else {
					myBuilder.show();
				}

			}
		});

		builder.setNegativeButton(activity.getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// NADA
					}
				});
		builder.show();
	}

	/**
	 * Removes the product's database rows and extracted folder in the background, then prunes an
	 * emptied title and category and updates both adapters and the navigation.
	 */
	public class DeleteProductoTask extends AsyncTask<Void, Context, Void> {

		private ProgressDialog progressDialog;
		private ProductoBO producto;

		private DeleteProductoTask(ProductoBO producto) {
			this.producto = producto;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(activity,
						activity.getString(R.string.cargando),
						activity.getString(R.string.espere));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			RuntimeExceptionDao<ProductoBO, Integer> prodDao = ((BaseControllerActivity) activity)
					.getHelper().getProductoDao();
			RuntimeExceptionDao<TituloBO, Integer> tituDao = ((BaseControllerActivity) activity)
					.getHelper().getTituloDao();
			RuntimeExceptionDao<FormatoBO, Integer> formaDao = ((BaseControllerActivity) activity)
					.getHelper().getFormatoDao();
			RuntimeExceptionDao<CategoriaBO, Integer> categDao = ((BaseControllerActivity) activity)
					.getHelper().getCategoriaDao();

			// Format rows matching the product's format id are deleted before the product row.
			if(producto.getFormato() != null && producto.getFormato().getIdFormato() != null){
				formaDao.delete(formaDao.queryForEq("idFormato", producto.getFormato().getIdFormato()));
			}
			prodDao.delete(producto);

			// Eliminamos el producto
			File zipFile = new File(activity.getFilesDir() + Constantes.RUTA_SAVE_PRODUCTOS, producto.getNombreFile()
					.replace(".zip", ""));
			// The folder is named after the file without .zip, e.g. 7_42, under
			// Constantes.RUTA_SAVE_PRODUCTOS; only its direct entries are removed before the
			// folder, and list() is null-checked because it returns null for a plain file.
			if (zipFile.exists() || zipFile.isDirectory()) {
				String[] entris = zipFile.list();
				if (entris != null) {
					for (int i = 0; i < entris.length; i++) {
						(new File(zipFile, entris[i])).delete();
					}
				}
				zipFile.delete();
			}

			// Eliminamos el titulo de la base de datos si no tiene ningun
			// producto asociado
			if (prodDao.queryForEq("titulo", producto.getTitulo()).size() == 0) {
				// A title is deleted only when no product row still references it, and its
				// category only when no title references it afterwards.
				tituDao.delete(producto.getTitulo());
				// ELIMINAR LA CATEGORIA SI ESTA VACIA
				if (tituDao.queryForEq("categoria", producto.getTitulo().getCategoria()).size() == 0) {
					categDao.delete(producto.getTitulo().getCategoria());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Removes the row from this section; when the section empties, its header is removed
			// from the outer adapter by product type: 1 the subtitulos header, 2
			// audio_descripciones, 3 audio_titulos, and other types keep theirs.
			data.remove(producto);
			notifyDataSetChanged();
			if (data.size() == 0) {
				switch (producto.getIdTipoProducto().intValue()) {
				case 1:
					adapter.getHeaders().deleteKey(activity.getString(R.string.subtitulos));
					break;
				case 2:
					adapter.getHeaders().deleteKey(
							activity.getString(R.string.audio_descripciones));
					break;
				case 3:
					adapter.getHeaders().deleteKey(activity.getString(R.string.audio_titulos));
					break;
				}
			}
			adapter.notifyDataSetChanged();

			// Cerrar el diálogo al finalizar
			if (progressDialog != null && progressDialog.isShowing()) {
				// Navigation only runs while the progress dialog is showing. If the title has no
				// products left and no category remains at all, it returns to the root; if only
				// the title is empty, it goes back two screens; otherwise the screen stays.
				RuntimeExceptionDao<CategoriaBO, Integer> categDao = ((BaseControllerActivity) activity)
						.getHelper().getCategoriaDao();
				RuntimeExceptionDao<ProductoBO, Integer> prodDao = ((BaseControllerActivity) activity)
						.getHelper().getProductoDao();
				// Si el título se queda sin productos volvemos atrás, hasta
				// la raíz si tampoco quedan categorías
				if (prodDao.queryForEq("titulo", titulo).size() == 0
						&& categDao.queryForAll().size() == 0) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(Constantes.PARAMS_ONLINE, false);
					navigation.setAnimacion(NavigationController.Animation.slideToLeft);
					navigation.backToRoot(activity, params);
				} else if (prodDao.queryForEq("titulo", titulo).size() == 0) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(Constantes.PARAMS_ONLINE, false);
					navigation.setAnimacion(NavigationController.Animation.slideToLeft);
					navigation.backNavigation(activity, 2, params, true);
				}
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds detached copies of the category, title, format and product, asks the server for the
	 * download size and, once the user confirms, starts ProductDownload with those copies.
	 */
	public class ServerConectionTask extends AsyncTask<Void, Context, Void> {

		private ProgressDialog progressDialog;
		private Respuesta respuesta;
		private ProductoBO productoBO;
		private CategoriaBO categoria;
		private TituloBO tittle;
		private FormatoBO formato;

		private ServerConectionTask(ProductoBO producto) {
			this.productoBO = producto;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(activity,
					activity.getString(R.string.cargando),
					activity.getString(R.string.espere));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The copies link together: the title copy references the category copy, and the
			// product copy references the title and format copies.
			categoria = new CategoriaBO(categoriaBO.getIdCategoria(), categoriaBO.getNombre(),
					categoriaBO.getUrlImagen());
			tittle = new TituloBO(titulo.getIdTitulo(), titulo.getTitulo(), titulo.getPais(),
					titulo.getDirector(), titulo.getActores(), titulo.getSinopsis(),
					titulo.getAnio(), titulo.getDuracion(), categoria, titulo.getGenero());
			formato = null;
			if (productoBO.getFormato() != null) {
				formato = new FormatoBO(productoBO.getFormato().getIdFormato(), productoBO.getFormato().getNombre());
			}

			// Audio descriptions get the .zip file name, e.g. 7_42.zip, and any earlier extraction
			// folder 7_42 is cleared; other products get 7_42, and a directory of that name is
			// cleared if present.
			if (productoBO.getIdTipoProducto().intValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION
					.intValue()) {
				productoBO = new ProductoBO(productoBO.getIdProducto(),
						productoBO.getIdTipoProducto(), productoBO.getIdioma(),
						productoBO.getTituloDatoVenta(), productoBO.getFechaActualizacion(),
						tittle, formato, productoBO.getIdPelicula() + "_"
								+ productoBO.getIdProducto() + ".zip");
				// The size request uses the same segments as the download: product id and Android_
				// plus the SDK level.
				List<String> msg = new ArrayList<String>();
				msg.add(String.valueOf(productoBO.getIdProducto()));
				msg.add("Android_" + String.valueOf(android.os.Build.VERSION.SDK_INT));
				UsuarioBO usuario = Session.getUsuario(activity);
				if (usuario != null) {
					respuesta = CallServiceGet.callService(activity, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
							Session.getPass(activity), Constantes.URL_BASE, Constantes.URL_TAMANIO,
							msg, false, Integer.class, 1, false);
				} else {
					respuesta = CallServiceGet.callService(activity, Constantes.USUARIO_DEFECTO,
							Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_TAMANIO,
							msg, false, Integer.class, 1, false);
				}

				File zipFile = new File(activity.getFilesDir()+"/"+"audesc"+"/", productoBO.getNombreFile().replace(".zip", ""));
				if (zipFile.exists() && zipFile.isDirectory()) {
					String[] entris = zipFile.list();
					for (int i = 0; i < entris.length; i++) {
						(new File(zipFile, entris[i])).delete();
					}
					zipFile.delete();
				}

			} else {
				productoBO = new ProductoBO(productoBO.getIdProducto(),
						productoBO.getIdTipoProducto(), productoBO.getIdioma(),
						productoBO.getTituloDatoVenta(), productoBO.getFechaActualizacion(),
						tittle, formato, productoBO.getIdPelicula() + "_"
								+ productoBO.getIdProducto());
				
				List<String> msg = new ArrayList<String>();
				msg.add(String.valueOf(productoBO.getIdProducto()));
				msg.add("Android_" + String.valueOf(android.os.Build.VERSION.SDK_INT));
				
				UsuarioBO usuario = Session.getUsuario(activity);
				if (usuario != null) {
					respuesta = CallServiceGet.callService(activity, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
							Session.getPass(activity), Constantes.URL_BASE, Constantes.URL_TAMANIO,
							msg, false, Integer.class, 1, false);
				} else {
					respuesta = CallServiceGet.callService(activity, Constantes.USUARIO_DEFECTO,
							Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_TAMANIO,
							msg, false, Integer.class, 1, false);
				}

				File zipFile = new File(activity.getFilesDir()+"/"+"audesc"+"/", productoBO.getNombreFile());
				if (zipFile.exists() && zipFile.isDirectory()) {
					String[] entris = zipFile.list();
					for (int i = 0; i < entris.length; i++) {
						(new File(zipFile, entris[i])).delete();
					}
					zipFile.delete();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The size is shown only for error code "0" with a String first element in the special
			// answer; it is appended to the info_download text as received.
			if (respuesta != null && respuesta.getError() != null
					&& respuesta.getError().getCodError().equalsIgnoreCase("0")
					&& respuesta.getRespuestaEsp() != null
					&& respuesta.getRespuestaEsp().size() > 0 && respuesta.getRespuestaEsp().get(0) instanceof String) {
				DecimalFormat df2 = new DecimalFormat( "0.00" );
				progressDialog.dismiss();
				// Confirmación de la descarga con su tamaño
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.informacion));
				builder.setMessage(activity.getString(R.string.info_download) + " "
						+ (String) respuesta.getRespuestaEsp().get(0));
				builder.setPositiveButton("Sí",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Stored in productoDownload so the progress dialog's cancel can
								// reach it.
								productoDownload = new ProductDownload(productoBO, categoria, tittle, formato);
								productoDownload.execute();
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Nada
							}
						});
				builder.show();
			} else {
				// Otherwise the server's error description is shown when there is one, or the
				// generic error0 text.
				if (respuesta != null && respuesta.getError() != null
						&& respuesta.getError().getDescripcion() != null) {
					progressDialog.dismiss();
					Util.defaultMessage(activity,
							activity.getString(R.string.error),
							respuesta.getError().getDescripcion(),
							activity.getString(R.string.cerrar));
					
				} else {
					progressDialog.dismiss();
					Util.defaultMessage(activity,
							activity.getString(R.string.error),
							activity.getString(R.string.error0),
							activity.getString(R.string.cerrar));
				}
			}
		}
	}
}
