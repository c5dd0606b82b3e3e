/*
 * Drives the online side of the app, with the sp_online preference set before each test. The tests
 * cover the category menu and quick search, and the advanced search screen with its cancel button.
 * They also page through a category's titles into a detail screen and open a detail straight from
 * a title id passed in the starting intent. Expected counts and texts are those of the catalogue
 * data the server serves.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.R;
import es.braratra.util.UtilPreferences;

/**
 * The online catalogue, advanced search, title list and title detail, also opened by title id as a
 * notification does, against the content-server stand-in.
 */
public class CatalogoOnlineTest extends AppTest {

	private MenuAct menu;

	@Before
	public void catalogoOnline() {
		// The preference is set before MenuAct is built. Without it the menu opens on the local
		// library, as InicioSesionTest shows.
		UtilPreferences.setPreferences(RuntimeEnvironment.getApplication(), "sp_online", true);
		menu = Robolectric.buildActivity(MenuAct.class).setup().get();
	}

	@Test
	public void categoriesComeWithTheirCountsAndAQuickSearchNarrowsThem() {
		List<View> filas = filas(menu, R.id.lv_listado_peliculas);
		// Counts are server totals. Estrenos holds 21 titles, one more than the first page of 20
		// checked further down.
		assertEquals(Arrays.asList("Estrenos", "Comedia", "Animación", "Documental"), textos(filas, R.id.tv_nombre_categoria));
		assertEquals(Arrays.asList("(21)", "(2)", "(1)", "(1)"), textos(filas, R.id.tv_numero_elementos));

		((EditText) menu.findViewById(R.id.et_buscador)).setText("FARO");
		menu.findViewById(R.id.btn_buscar).performClick();

		// The narrowed list is awaited by its size of 2 before its rows are read again.
		hasta(() -> filas(menu, R.id.lv_listado_peliculas).size() == 2);
		filas = filas(menu, R.id.lv_listado_peliculas);
		assertEquals(Arrays.asList("Estrenos", "Animación"), textos(filas, R.id.tv_nombre_categoria));
		assertEquals(Arrays.asList("(1)", "(1)"), textos(filas, R.id.tv_numero_elementos));
	}

	@Test
	public void advancedSearchByCategoryReachesTheCatalogueAndCancelResetsIt() {
		Button avanzada = menu.findViewById(R.id.btn_busqueda_avanzada);
		filas(menu, R.id.lv_listado_peliculas);
		avanzada.performClick();
		BusquedaAvanzadaAct busqueda = siguiente(menu, BusquedaAvanzadaAct.class);
		Spinner categorias = busqueda.findViewById(R.id.sp_categoria);
		// The category spinner is filled after the screen opens, so its adapter is awaited before
		// the counts of 5 categories, 3 formats and 7 genres are checked.
		hasta(() -> categorias.getAdapter() != null);
		assertEquals(5, categorias.getAdapter().getCount());
		assertEquals(3, ((Spinner) busqueda.findViewById(R.id.sp_formato)).getAdapter().getCount());
		assertEquals(7, ((Spinner) busqueda.findViewById(R.id.sp_genero)).getAdapter().getCount());

		// Choosing position 2 in both category and genre narrows the result to Comedia alone.
		categorias.setSelection(2);
		((Spinner) busqueda.findViewById(R.id.sp_genero)).setSelection(2);
		busqueda.findViewById(R.id.btn_buscar).performClick();

		// The search returns to a new MenuAct, and its advanced-search button now reads cancelar.
		MenuAct resultado = siguiente(busqueda, MenuAct.class);
		assertEquals(Arrays.asList("Comedia"), textos(filas(resultado, R.id.lv_listado_peliculas), R.id.tv_nombre_categoria));
		Button cancelar = resultado.findViewById(R.id.btn_busqueda_avanzada);
		assertEquals(resultado.getString(R.string.cancelar), cancelar.getText().toString());

		// Cancel brings back all four categories and sets the label back to avanzada.
		cancelar.performClick();

		hasta(() -> filas(resultado, R.id.lv_listado_peliculas).size() == 4);
		assertEquals(resultado.getString(R.string.avanzada), cancelar.getText().toString());
	}

	@Test
	public void titleListPagesUntilTheCategoryCountAndOpensADetail() {
		filas(menu, R.id.lv_listado_peliculas).get(0).performClick();
		ListadoPeliculasAct lista = siguiente(menu, ListadoPeliculasAct.class);
		Button mas = lista.findViewById(R.id.btn_mas);
		// The first page holds 20 titles while Estrenos counts 21, so mas stays enabled.
		assertEquals(20, filas(lista, R.id.lv_listado_peliculas).size());
		assertTrue(mas.isEnabled());

		// One more page adds the 21st title. With the category count reached, mas turns disabled
		// and reads no_items.
		mas.performClick();

		hasta(() -> filas(lista, R.id.lv_listado_peliculas).size() == 21);
		assertFalse(mas.isEnabled());
		assertEquals(lista.getString(R.string.no_items), mas.getText().toString());

		// Row 2 opens its detail. The title text is awaited before the director and duration are
		// checked.
		filas(lista, R.id.lv_listado_peliculas).get(2).performClick();
		DetallesPeliculaAct detalle = siguiente(lista, DetallesPeliculaAct.class);
		hasta(() -> texto(detalle, R.id.tv_titulo).length() > 0);
		assertEquals("La sombra del olivo", texto(detalle, R.id.tv_titulo));
		assertEquals("Carmen Ruiz", texto(detalle, R.id.tv_director));
		assertEquals("112 minutos", texto(detalle, R.id.tv_duracion));
	}

	@Test
	public void aTitleIdOpensItsDetailFromTheServer() {
		// The notificacion extra with titulo 5 makes MenuAct start DetallesPeliculaAct for that
		// title at once.
		Intent notificacion = new Intent(RuntimeEnvironment.getApplication(), MenuAct.class)
				.putExtra("notificacion", true).putExtra("titulo", "5");
		MenuAct desdeNotificacion = Robolectric.buildActivity(MenuAct.class, notificacion).setup().get();

		DetallesPeliculaAct detalle = siguiente(desdeNotificacion, DetallesPeliculaAct.class);

		TextView categoria = detalle.findViewById(R.id.tv_categoria);
		// The category text fills in after the detail loads, so it is awaited before any field is
		// read.
		hasta(() -> categoria.getText().length() > 0);
		assertEquals("Las cartas de Valparaíso", texto(detalle, R.id.tv_titulo));
		assertEquals("Estrenos", categoria.getText().toString());
		assertEquals("Romance", texto(detalle, R.id.tv_genero));
	}
}
