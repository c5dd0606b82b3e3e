/*
 * Copies one catalogue product into the app's local library the way a finished download would
 * leave it. guardar fetches the title and its product list through CallServiceGet and builds new
 * category, title, format and product objects from them. It upserts all four through the shared
 * DatabaseHelper, then writes the bytes Catalogo returns for the product to the place fichero
 * names. Audio products arrive as a zip and are unpacked into a folder; any other product is
 * written as one file. Tests read the stored rows back through getHelper.
 */
package es.braratra.ayna;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.FormatoBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.sqlite.DatabaseHelper;
import es.braratra.standin.Catalogo;
import es.braratra.util.Constantes;
import es.braratra.ws.CallServiceGet;

/**
 * Puts products of the content-server stand-in in the app's local library as a download leaves
 * them: rows in the database and files under filesDir/audesc.
 */
public final class Biblioteca {

	private final Context context;
	private final DatabaseHelper helper;

	public Biblioteca(Context context) {
		this.context = context;
		// OpenHelperManager hands out a shared helper, so a new Biblioteca reads the same database
		// as the activities under test.
		this.helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public DatabaseHelper getHelper() {
		return helper;
	}

	public ProductoBO guardar(long idTitulo, long idProducto) throws IOException {
		return guardar(idTitulo, idProducto, null);
	}

	/** With a date, the local copy carries it instead of the server's. */
	public ProductoBO guardar(long idTitulo, long idProducto, Long fechaActualizacion) throws IOException {
		// The title lookup returns a list, and only its first element is used.
		TituloBO titulo = (TituloBO) llamar("titulo", TituloBO.class, idTitulo).get(0);
		ProductoBO servidor = null;
		// Keeps the last product whose id matches. idProducto must be one of this title's
		// products.
		for (Object producto : llamar("prod", ProductoBO.class, idTitulo)) {
			if (((ProductoBO) producto).getIdProducto() == idProducto) {
				servidor = (ProductoBO) producto;
			}
		}
		// New category and title objects are built from the fetched fields instead of storing the
		// server's objects as they are.
		CategoriaBO categoria = new CategoriaBO(titulo.getCategoria().getIdCategoria(), titulo.getCategoria().getNombre(),
				titulo.getCategoria().getUrlImagen());
		TituloBO copia = new TituloBO(titulo.getIdTitulo(), titulo.getTitulo(), titulo.getPais(), titulo.getDirector(),
				titulo.getActores(), titulo.getSinopsis(), titulo.getAnio(), titulo.getDuracion(), categoria, titulo.getGenero());
		FormatoBO formato = new FormatoBO(servidor.getFormato().getIdFormato(), servidor.getFormato().getNombre());
		// Type 2 is handled as audio: its download is a zip and its name gets .zip. For example,
		// title 2 with product 202 gives 2_202.zip, while product 101 of title 1, if not audio,
		// gives 1_101.
		boolean audio = servidor.getIdTipoProducto() == 2;
		String nombre = idTitulo + "_" + idProducto + (audio ? ".zip" : "");
		// The caller's update time wins when given, so a test can store a copy whose date differs
		// from the catalogue's.
		ProductoBO producto = new ProductoBO(idProducto, servidor.getIdTipoProducto(), servidor.getIdioma(), servidor.getTituloDatoVenta(),
				fechaActualizacion != null ? fechaActualizacion : servidor.getFechaActualizacion(), copia, formato, nombre);
		// Parents are upserted before the product that refers to them. createOrUpdate lets a title
		// be saved again for its second product without a duplicate row.
		helper.getCategoriaDao().createOrUpdate(categoria);
		helper.getTituloDao().createOrUpdate(copia);
		helper.getFormatoDao().createOrUpdate(formato);
		helper.getProductoDao().createOrUpdate(producto);

		// The bytes are read from Catalogo over the stubs/server/data folder, not over the
		// network.
		byte[] fichero = new Catalogo(new File("stubs/server/data"), "").descarga(String.valueOf(idProducto));
		File destino = fichero(nombre);
		// Creates audesc under filesDir, so the write or mkdirs below works on a fresh install.
		destino.getParentFile().mkdirs();
		if (!audio) {
			Files.write(destino.toPath(), fichero);
		} else {
			destino.mkdirs();
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fichero))) {
				// Each entry is written straight into the product folder under its entry name.
				// Only that folder exists, so entries must be plain file names.
				for (ZipEntry entrada = zip.getNextEntry(); entrada != null; entrada = zip.getNextEntry()) {
					Files.write(new File(destino, entrada.getName()).toPath(), zip.readAllBytes());
				}
			}
		}
		return producto;
	}

	/** Where a product's file or folder stands. */
	public File fichero(String nombreFile) {
		// Example: 2_202.zip maps to filesDir/audesc/2_202, the unpacked folder, and 23_2301 maps
		// to filesDir/audesc/23_2301.
		return new File(context.getFilesDir(), "audesc/" + nombreFile.replace(".zip", ""));
	}

	/**
	 * Passes the id as the only parameter, together with the default user, password and base URL
	 * from Constantes, and returns the response list decoded as clase.
	 */
	private List<?> llamar(String metodo, Class<?> clase, long id) {
		return CallServiceGet.callService(context, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, metodo,
				Arrays.asList(String.valueOf(id)), false, clase, 1, false).getRespuesta();
	}
}
