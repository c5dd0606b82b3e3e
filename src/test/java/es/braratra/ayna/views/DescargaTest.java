/*
 * Drives a title's product list through downloads from the server. The tests cover the confirm
 * dialog, storing the product, unzipping audio descriptions and offering playback, and choosing
 * the action label from what is already stored. They also cover cancel, a failed save, refused
 * credentials, a broken zip, a zip entry that leaves its folder, and category images. The
 * standin.bytesPorSegundo property slows transfers so a test can act while a file is still
 * arriving, and it is cleared after each test. Stored state is checked through a new Biblioteca on
 * the same context.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.Biblioteca;
import es.braratra.ayna.R;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.standin.Catalogo;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

/**
 * Products and download, and category images, against the content-server stand-in.
 */
public class DescargaTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void redRapida() {
		// Clearing the property keeps a slowed rate from carrying into the next test's downloads.
		System.clearProperty("standin.bytesPorSegundo");
	}

	/**
	 * Clicks the action button of the given row and confirms the info_download dialog. It returns
	 * that button so its label can be checked afterwards.
	 */
	private Button descargar(ListadoProductosAct productos, int fila) {
		Button accion = filas(productos, R.id.lv_listado_productos).get(fila).findViewById(R.id.btn_accion);
		accion.performClick();
		dialogo(context.getString(R.string.info_download)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return accion;
	}

	@Test
	public void anAudioDescriptionPackIsDownloadedUnzippedStoredAndOffered() {
		ListadoProductosAct productos = productosOnline("2");
		List<View> filas = filas(productos, R.id.lv_listado_productos);
		// Rows 0 and 2 carry the section titles. Row 3 is the audio-description product, which is
		// not yet downloaded.
		assertEquals(Arrays.asList("Subtítulos", "Audiodescripciones"), textos(Arrays.asList(filas.get(0), filas.get(2)), R.id.tv_titulo));
		assertEquals(context.getString(R.string.descargar), texto(filas.get(3), R.id.btn_accion));

		Button accion = descargar(productos, 3);

		// The download ends in a dialog that offers playback.
		AlertDialog reproducir = dialogo(context.getString(R.string.succes_producto_download_reproduce));
		Biblioteca biblioteca = new Biblioteca(context);
		// Product 202 of title 2 is unpacked into audesc/2_202, holding its json and two clips,
		// and the downloaded zip itself is gone.
		File carpeta = biblioteca.fichero("2_202");
		assertEquals(Arrays.asList("audios.json", "clip1.amr", "clip2.amr"), Arrays.asList(carpeta.list()).stream().sorted().toList());
		assertFalse(new File(carpeta.getPath() + ".zip").exists());
		// This is the only download in the test, so the first row of each table belongs to it.
		assertEquals("Un minuto en Lavapiés", biblioteca.getHelper().getTituloDao().queryForAll().get(0).getTitulo());
		assertEquals("Estrenos", biblioteca.getHelper().getCategoriaDao().queryForAll().get(0).getNombre());
		assertEquals("Cine", biblioteca.getHelper().getFormatoDao().queryForAll().get(0).getNombre());
		assertEquals(context.getString(R.string.reproducir), accion.getText().toString());

		// Accepting starts SubtitulosAct with huella id 21 and the product, whose stored name
		// keeps the .zip suffix.
		reproducir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SubtitulosAct reproduccion = siguiente(productos, SubtitulosAct.class);
		assertEquals(21L, (long) ((HuellaBO) reproduccion.getIntent().getSerializableExtra("huella")).getIdHuella());
		assertEquals("2_202.zip", ((ProductoBO) reproduccion.getIntent().getSerializableExtra("producto")).getNombreFile());
	}

	@Test
	public void theButtonOffersUpdateForAnOlderCopyAndPlayForACurrentOne() throws IOException {
		Biblioteca biblioteca = new Biblioteca(context);
		// Product 101 keeps the server's date. Product 102 gets a fixed date, which this test
		// expects the list to treat as older than the server's copy.
		biblioteca.guardar(1, 101);
		biblioteca.guardar(1, 102, 1704067200000L);

		List<View> filas = filas(productosOnline("1"), R.id.lv_listado_productos);

		// The expected labels are reproducir for a current copy, descargar for a product never
		// stored, and actualizar for the older copy.
		assertEquals(Arrays.asList(context.getString(R.string.reproducir), context.getString(R.string.descargar), context.getString(R.string.actualizar)),
				textos(filas, R.id.btn_accion));
	}

	@Test
	public void cancellingTheDownloadLeavesNoPartialFile() {
		// At 200 bytes per second the zip is still arriving when the cancel button is pressed.
		System.setProperty("standin.bytesPorSegundo", "200");
		ListadoProductosAct productos = productosOnline("2");
		File zip = new File(context.getFilesDir(), "audesc/2_202.zip");

		descargar(productos, 3);
		hasta(() -> zip.length() > 0);
		// Once some bytes are on disk, the negative button cancels. The partial zip must then
		// disappear, a cancel toast shows and no product row exists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		hasta(() -> !zip.exists());
		assertEquals(context.getString(R.string.cancell_download), ShadowToast.getTextOfLatestToast());
		assertTrue(new Biblioteca(context).getHelper().getProductoDao().queryForAll().isEmpty());
	}

	@Test
	public void aFailedDownloadShowsTheError() throws IOException {
		// A plain file named audesc takes the place of the download folder, so saving the product
		// fails.
		assertTrue(new File(context.getFilesDir(), "audesc").createNewFile());
		ListadoProductosAct productos = productosOnline("2");

		Button accion = descargar(productos, 1);

		hasta(() -> context.getString(R.string.error_producto_download).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the button still reads descargar and nothing is stored.
		assertEquals(context.getString(R.string.descargar), accion.getText().toString());
		assertTrue(new Biblioteca(context).getHelper().getProductoDao().queryForAll().isEmpty());
	}

	@Test
	public void aDownloadTheServerRefusesShowsTheErrorAndStoresNothing() {
		Session.setUsuario(new Gson().fromJson("{\"nick\":\"ana\"}", UsuarioBO.class), context);
		Session.setPass(Util.md5("faro2026"), context);
		ListadoProductosAct productos = productosOnline("2");
		Button accion = filas(productos, R.id.lv_listado_productos).get(1).findViewById(R.id.btn_accion);
		accion.performClick();
		AlertDialog confirmar = dialogo(context.getString(R.string.info_download));
		// The session password is changed after the confirm dialog is open, so the download goes
		// out with credentials the server refuses.
		Session.setPass(Util.md5("otra"), context);

		confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		hasta(() -> context.getString(R.string.error_producto_download).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(context.getString(R.string.descargar), accion.getText().toString());
		assertTrue(new Biblioteca(context).getHelper().getProductoDao().queryForAll().isEmpty());
	}

	@Test
	public void anAudioDescriptionThatFailsToUnzipIsNotStored() throws IOException {
		System.setProperty("standin.bytesPorSegundo", "200");
		ListadoProductosAct productos = productosOnline("2");
		File zip = new File(context.getFilesDir(), "audesc/2_202.zip");

		descargar(productos, 3);
		hasta(() -> zip.length() > 0);
		// The partial file is replaced by only the first 60 bytes of the full zip, which cannot be
		// unpacked. The app shows no_free_space_memory and stores no product.
		byte[] entero = new Catalogo(new File("stubs/server/data"), "").descarga("202");
		assertTrue(zip.delete());
		Files.write(zip.toPath(), Arrays.copyOf(entero, 60));

		hasta(() -> context.getString(R.string.no_free_space_memory).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new Biblioteca(context).getHelper().getProductoDao().queryForAll().isEmpty());
	}

	@Test
	public void aZipEntryThatLeavesItsFolderIsSkipped() throws IOException {
		System.setProperty("standin.bytesPorSegundo", "200");
		ListadoProductosAct productos = productosOnline("2");
		File zip = new File(context.getFilesDir(), "audesc/2_202.zip");

		descargar(productos, 3);
		hasta(() -> zip.length() > 0);
		assertTrue(zip.delete());
		// The zip is replaced by one holding a valid audios.json and an entry named ../fuera.txt.
		// The download still succeeds, the json lands in the product folder, and nothing is
		// written next to it in audesc.
		try (ZipOutputStream otro = new ZipOutputStream(new FileOutputStream(zip))) {
			otro.putNextEntry(new ZipEntry("audios.json"));
			otro.write("{\"listAudios\":[]}".getBytes(StandardCharsets.UTF_8));
			otro.putNextEntry(new ZipEntry("../fuera.txt"));
			otro.write("fuera".getBytes(StandardCharsets.UTF_8));
		}

		dialogo(context.getString(R.string.succes_producto_download_reproduce));
		assertTrue(new File(new Biblioteca(context).fichero("2_202"), "audios.json").exists());
		assertFalse(new File(context.getFilesDir(), "audesc/fuera.txt").exists());
	}

	@Test
	public void categoryRowsShowTheImageTheServerNames() {
		UtilPreferences.setPreferences(context, "sp_online", true);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		View estrenos = filas(menu, R.id.lv_listado_peliculas).get(0);
		ImageView imagen = estrenos.findViewById(R.id.iv_imagen);

		hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

		// The top-left pixel is compared with the colour of the image the server names for
		// Estrenos.
		assertEquals(Color.rgb(21, 101, 192), ((BitmapDrawable) imagen.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void aUserWhoseCredentialsEncodeWithASlashSeesImagesAndDownloads() {
		// Per the test name, these credentials encode with a slash. Both the category image and a
		// download must still work for them.
		Session.setUsuario(new Gson().fromJson("{\"nick\":\"toño\"}", UsuarioBO.class), context);
		Session.setPass(Util.md5("brisa"), context);
		UtilPreferences.setPreferences(context, "sp_online", true);
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		ImageView imagen = filas(menu, R.id.lv_listado_peliculas).get(0).findViewById(R.id.iv_imagen);
		hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

		descargar(productosOnline("2"), 1);

		dialogo(context.getString(R.string.succes_producto_download_reproduce));
	}
}
