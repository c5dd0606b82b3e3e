/*
 * Walks the downloaded-library screens for title 1: the local detail, the fingerprint picker, the
 * local product list, and the deletion of titles and products. The @Before step saves a subtitle
 * and an audio product; detalle() reaches the detail screen through the menu's first category and
 * its first title, and productos() goes on through the first fingerprint to the product list.
 * Tests then assert on the screen opened next, on toasts and dialogs, and on Biblioteca's tables
 * and files, to check that deletes remove rows, files and categories left empty.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.Biblioteca;
import es.braratra.ayna.R;
import es.braratra.ayna.adapter.SeparatedListAdapterProductos;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.service.SubtituloService;
import es.braratra.util.Session;

/**
 * A downloaded title's detail and its products.
 */
public class TituloLocalTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Biblioteca biblioteca;
	private ProductoBO subtitulos;
	private ProductoBO audio;

	@Before
	public void descargado() throws IOException {
		biblioteca = new Biblioteca(context);
		// Both products belong to title 1, so the library holds one title under one category.
		subtitulos = biblioteca.guardar(1, 101);
		audio = biblioteca.guardar(1, 102);
	}

	/** Mis audesc, the title's category, then the title. */
	private DetallesPeliculaLocalAct detalle() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		filas(menu, R.id.lv_listado_peliculas).get(0).performClick();
		ListadoPeliculasLocalAct lista = siguiente(menu, ListadoPeliculasLocalAct.class);
		filas(lista, R.id.lv_listado_peliculas).get(0).performClick();
		DetallesPeliculaLocalAct detalle = siguiente(lista, DetallesPeliculaLocalAct.class);
		// The detail fills in after loading, so this waits until the director field has text.
		hasta(() -> texto(detalle, R.id.tv_director).length() > 0);
		return detalle;
	}

	/** Plays the title and picks one of its two fingerprints. */
	private void reproducir(DetallesPeliculaLocalAct detalle, int huella) {
		detalle.findViewById(R.id.btn_mas).performClick();
		AlertDialog huellas = ShadowAlertDialog.getLatestAlertDialog();
		// The picker must list both fingerprints; productos() takes index 0 into the product list,
		// while the first test takes index 1 straight into playback.
		assertEquals(2, huellas.getListView().getAdapter().getCount());
		shadowOf(huellas).clickOnItem(huella);
	}

	private ListadoProductosLocalAct productos() {
		DetallesPeliculaLocalAct detalle = detalle();
		reproducir(detalle, 0);
		return siguiente(detalle, ListadoProductosLocalAct.class);
	}

	@Test
	public void detailShowsTheTitleAndPlaysThroughTheChosenFingerprint() throws IOException {
		// A third product for the second fingerprint; picking index 1 opens playback of it with
		// the Inglés DVD fingerprint.
		ProductoBO dvd = biblioteca.guardar(1, 103);
		DetallesPeliculaLocalAct detalle = detalle();
		assertEquals("El faro del silencio", texto(detalle, R.id.tv_titulo));
		assertEquals("Estrenos", texto(detalle, R.id.tv_categoria));
		assertEquals("104 minutos", texto(detalle, R.id.tv_duracion));

		reproducir(detalle, 1);

		SubtitulosAct reproduccion = siguiente(detalle, SubtitulosAct.class);
		assertEquals(dvd, reproduccion.getIntent().getSerializableExtra("producto"));
		assertEquals("Inglés DVD", ((HuellaBO) reproduccion.getIntent().getSerializableExtra("huella")).getInformacion());
	}

	@Test
	public void withoutNetworkTheDetailShowsTheErrorAndClosesItsProgress() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		filas(menu, R.id.lv_listado_peliculas).get(0).performClick();
		ListadoPeliculasLocalAct lista = siguiente(menu, ListadoPeliculasLocalAct.class);
		// The network is removed only after the list has opened, so it is the detail's load that
		// fails.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		filas(lista, R.id.lv_listado_peliculas).get(0).performClick();
		siguiente(lista, DetallesPeliculaLocalAct.class);

		dialogo(context.getString(R.string.error3));
		// The error dialog is up, and no ProgressDialog may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void editButtonDeletesTheTitleItsFilesRowsAndEmptyCategory() {
		DetallesPeliculaLocalAct detalle = detalle();

		detalle.findViewById(R.id.btn_cabecera_editar).performClick();
		// Confirming the delete returns to MenuAct with online false; the title, both products,
		// their files and the category left empty are all gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		MenuAct menu = siguiente(detalle, MenuAct.class);
		assertFalse(menu.getIntent().getBooleanExtra("online", true));
		assertTrue(biblioteca.getHelper().getProductoDao().queryForAll().isEmpty());
		assertTrue(biblioteca.getHelper().getTituloDao().queryForAll().isEmpty());
		assertTrue(biblioteca.getHelper().getCategoriaDao().queryForAll().isEmpty());
		assertFalse(biblioteca.fichero(subtitulos.getNombreFile()).exists());
		assertFalse(biblioteca.fichero(audio.getNombreFile()).exists());
	}

	@Test
	public void deletingIsRefusedWhileAProductOfTheTitlePlays() {
		// SubtituloService is listed as running and the subtitle product is Session's current one,
		// so the delete button only shows error_delete_tittle and both product rows remain.
		ActivityManager.RunningServiceInfo servicio = new ActivityManager.RunningServiceInfo();
		servicio.service = new ComponentName(context, SubtituloService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(servicio));
		Session.setProductoActual(new ProductoActualBO(null, subtitulos, subtitulos.getTitulo()), context);
		DetallesPeliculaLocalAct detalle = detalle();

		detalle.findViewById(R.id.btn_cabecera_editar).performClick();

		assertEquals(context.getString(R.string.error_delete_tittle), ShadowToast.getTextOfLatestToast());
		assertEquals(2, biblioteca.getHelper().getProductoDao().queryForAll().size());
	}

	@Test
	public void productsPlayTheTickedSubtitleAndAudioTogether() {
		ListadoProductosLocalAct productos = productos();
		List<View> filas = filas(productos, R.id.lv_listado_productos);
		// Rows 0 and 2 are section headers; rows 1 and 3 are the subtitle and audio products.
		assertEquals(Arrays.asList("Subtítulos", "Audiodescripciones"), textos(Arrays.asList(filas.get(0), filas.get(2)), R.id.tv_titulo));

		productos.findViewById(R.id.btn_reproducir).performClick();
		// With nothing ticked, play refuses with min_product.
		assertEquals(context.getString(R.string.min_product), ShadowToast.getTextOfLatestToast());

		// Ticks the subtitle through its row area and the audio through its checkbox; the first
		// becomes producto and the second producto_sim.
		filas.get(1).findViewById(R.id.ll_click).performClick();
		filas.get(3).findViewById(R.id.cb_select).performClick();
		productos.findViewById(R.id.btn_reproducir).performClick();

		SubtitulosAct reproduccion = siguiente(productos, SubtitulosAct.class);
		assertEquals(subtitulos, reproduccion.getIntent().getSerializableExtra("producto"));
		assertEquals(audio, reproduccion.getIntent().getSerializableExtra("producto_sim"));
	}

	@Test
	public void longPressDeletesAProductItsHeaderAndTheLastOneGoesBack() {
		ListadoProductosLocalAct productos = productos();
		ListView lista = productos.findViewById(R.id.lv_listado_productos);

		// Deleting the audio row drops its header too, leaving only Subtítulos, one product and no
		// audio file; the screen stays open.
		borrar(filas(productos, R.id.lv_listado_productos).get(3));

		hasta(() -> ((SeparatedListAdapterProductos) lista.getAdapter()).getHeaders().getData().size() == 1);
		assertEquals(Collections.singletonList("Subtítulos"),
				((SeparatedListAdapterProductos) lista.getAdapter()).getHeaders().getData());
		assertEquals(1, biblioteca.getHelper().getProductoDao().queryForAll().size());
		assertFalse(biblioteca.fichero(audio.getNombreFile()).exists());
		assertNull(shadowOf(productos).getNextStartedActivity());

		// Deleting the last product also removes the title and its category and returns to MenuAct
		// with online false.
		borrar(filas(productos, R.id.lv_listado_productos).get(1));

		MenuAct raiz = siguiente(productos, MenuAct.class);
		assertFalse(raiz.getIntent().getBooleanExtra("online", true));
		assertTrue(biblioteca.getHelper().getTituloDao().queryForAll().isEmpty());
		assertTrue(biblioteca.getHelper().getCategoriaDao().queryForAll().isEmpty());
		assertFalse(biblioteca.fichero(subtitulos.getNombreFile()).exists());
	}

	/**
	 * A long press opens an options list whose item 0 starts the delete, which the positive button
	 * of the following dialog confirms.
	 */
	private static void borrar(View fila) {
		fila.findViewById(R.id.ll_click).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
