/*
 * Exercises the offline library over three titles stored by Biblioteca before each test. The tests
 * cover the category menu with its counts and a title search, the list of every stored title,
 * deletion through a row's long-press menu, and the database upgrade. Each test drives MenuAct and
 * the screens it starts, then reads rows and database state back.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.Biblioteca;
import es.braratra.ayna.R;
import es.braratra.sqlite.DatabaseHelper;

/**
 * The downloaded titles, by category.
 */
public class BibliotecaLocalTest extends AppTest {

	/**
	 * The same application context is used by Biblioteca and by the activities, so both see one
	 * database and one files folder.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private Biblioteca biblioteca;

	@Before
	public void descargados() throws IOException {
		biblioteca = new Biblioteca(context);
		biblioteca.guardar(3, 301);
		biblioteca.guardar(4, 402);
		biblioteca.guardar(23, 2301);
	}

	@Test
	public void aDatabaseUpgradeRecreatesTheLibraryTables() {
		DatabaseHelper helper = biblioteca.getHelper();

		// The assertions require the upgrade from 1 to 2 to leave the product and title tables
		// empty, even though setup filled them.
		helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);

		assertTrue(helper.getProductoDao().queryForAll().isEmpty());
		assertTrue(helper.getTituloDao().queryForAll().isEmpty());
	}

	@Test
	public void categoriesOfDownloadedTitlesWithAllFirstAndASearchByTitle() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();

		List<View> filas = filas(menu, R.id.lv_listado_peliculas);
		// Todas comes first and counts all three titles; each other row counts only its own
		// category.
		assertEquals(Arrays.asList("Todas", "Estrenos", "Comedia"), textos(filas, R.id.tv_nombre_categoria));
		assertEquals(Arrays.asList("(3)", "(2)", "(1)"), textos(filas, R.id.tv_numero_elementos));

		((EditText) menu.findViewById(R.id.et_buscador)).setText("boda");
		menu.findViewById(R.id.btn_buscar).performClick();

		// Row views are fetched again after the search rather than reusing the earlier filas list.
		hasta(() -> textos(filas(menu, R.id.lv_listado_peliculas), R.id.tv_nombre_categoria).equals(Arrays.asList("Comedia")));
		assertEquals(Arrays.asList("(1)"), textos(filas(menu, R.id.lv_listado_peliculas), R.id.tv_numero_elementos));
	}

	@Test
	public void allListsEveryDownloadedTitleWithItsCategory() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		// Row 0 is Todas, which opens ListadoPeliculasLocalAct over every stored title.
		filas(menu, R.id.lv_listado_peliculas).get(0).performClick();

		ListadoPeliculasLocalAct lista = siguiente(menu, ListadoPeliculasLocalAct.class);

		List<View> titulos = filas(lista, R.id.lv_listado_peliculas);
		assertEquals(Arrays.asList("La sombra del olivo", "Marea baja", "Boda en Cuenca"), textos(titulos, R.id.tv_nombre_pelicula));
		// Each title row shows its own category, so Todas mixes Estrenos and Comedia.
		assertEquals(Arrays.asList("Estrenos", "Estrenos", "Comedia"), textos(titulos, R.id.tv_nombre_categoria));
	}

	@Test
	public void deletingTheLastTitleOfACategoryRemovesItAndGoesBack() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		// Row 2 is Comedia. Its only title is the one stored as id 23, as the checks after
		// deletion show.
		filas(menu, R.id.lv_listado_peliculas).get(2).performClick();
		ListadoPeliculasLocalAct lista = siguiente(menu, ListadoPeliculasLocalAct.class);
		View boda = filas(lista, R.id.lv_listado_peliculas).get(0);

		// A long press opens an options dialog whose item 1 is eliminar. Choosing it asks for
		// confirmation, which the positive button accepts.
		boda.performLongClick();
		AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.eliminar), opciones.getListView().getAdapter().getItem(1).toString());
		shadowOf(opciones).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Deleting the last Comedia title leaves the list empty, so the screen returns to MenuAct
		// with the online extra false.
		MenuAct vuelta = siguiente(lista, MenuAct.class);
		assertFalse(vuelta.getIntent().getBooleanExtra("online", true));
		// Deletion removes the title row, its now empty category 2 and the folder 23_2301, while
		// the two other titles stay.
		assertTrue(biblioteca.getHelper().getTituloDao().queryForEq("idTitulo", 23L).isEmpty());
		assertTrue(biblioteca.getHelper().getCategoriaDao().queryForEq("idCategoria", 2L).isEmpty());
		assertFalse(biblioteca.fichero("23_2301").exists());
		assertEquals(2, biblioteca.getHelper().getTituloDao().queryForAll().size());
	}
}
