package es.braratra.ayna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import es.braratra.ayna.views.MenuAct;
import es.braratra.ayna.views.SplashAct;

public class ArranqueTest extends AppTest {

	@Test
	public void splashWithoutNetworkShowsTheConnectionError() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Robolectric.buildActivity(SplashAct.class).setup();

		hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error3), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void offlineMenuWithAnEmptyLibraryShowsHeaderFooterAndEmptyView() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();

		hasta(() -> ((ListView) menu.findViewById(R.id.lv_listado_peliculas)).getAdapter() != null);
		assertEquals(menu.getString(R.string.mis_audesc), texto(menu, R.id.tv_titulo_vista));
		assertTrue(((android.widget.RadioButton) menu.findViewById(R.id.rb_mis_audesc)).isChecked());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_listado_peliculas).getVisibility());
		assertNotNull(menu.findViewById(R.id.rg_pie));
	}
}
