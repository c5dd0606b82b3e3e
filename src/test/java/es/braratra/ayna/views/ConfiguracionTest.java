/*
 * Checks the settings screen reached from the menu's rb_configuracion button. Choosing a theme row
 * stores it and reopens the screen in that theme, and back from there starts MenuAct with the
 * stack cleared above it. Inflated layouts take the colours of the stored theme. Each check box
 * writes its preference, and the notification box also subscribes to or unsubscribes from the news
 * topic in Firebase Messaging.
 */
package es.braratra.ayna.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.R;
import es.braratra.util.UtilPreferences;

/**
 * Settings and themes.
 */
public class ConfiguracionTest extends AppTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the configuration button of a running menu and returns the ConfiguracionAct it
	 * starts.
	 */
	private ConfiguracionAct abrir(MenuAct menu) {
		menu.findViewById(R.id.rb_configuracion).performClick();
		return siguiente(menu, ConfiguracionAct.class);
	}

	@Test
	public void aThemeRowStoresItsThemeReopensInItAndBackReturnsToTheRoot() {
		MenuAct menu = Robolectric.buildActivity(MenuAct.class).setup().get();
		ConfiguracionAct configuracion = abrir(menu);
		LinearLayout amarillo = configuracion.findViewById(R.id.ll_y_b_theme);

		// Clicking the ll_y_b_theme row stores sp_theme 4 and starts the settings screen again.
		amarillo.performClick();

		assertEquals(4, UtilPreferences.getPreferences(context, "sp_theme", Integer.class));
		ConfiguracionAct reabierta = siguiente(configuracion, ConfiguracionAct.class);
		LinearLayout seleccionado = reabierta.findViewById(R.id.ll_y_b_theme);
		// In the reopened screen the stored theme's row has focus. Its label's content
		// description, read by accessibility services, starts with the selected text, and it takes
		// the focused colour of selector_b_y.
		assertTrue(seleccionado.isFocused());
		assertEquals(context.getString(R.string.selected) + " " + context.getString(R.string.y_b_theme),
				seleccionado.getChildAt(1).getContentDescription().toString());
		assertEquals(context.getColorStateList(R.color.selector_b_y).getColorForState(new int[] {android.R.attr.state_focused}, 0),
				((TextView) seleccionado.getChildAt(1)).getCurrentTextColor());
		// Under this theme the view title is drawn in blue.
		assertEquals(context.getColor(R.color.blue), ((TextView) reabierta.findViewById(R.id.tv_titulo_vista)).getCurrentTextColor());

		// Back from settings starts MenuAct with FLAG_ACTIVITY_CLEAR_TOP, so the screens stacked
		// above an existing MenuAct are closed instead of returned to one by one.
		reabierta.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent raiz = shadowOf(reabierta).getNextStartedActivity();
		assertEquals(MenuAct.class.getName(), raiz.getComponent().getClassName());
		assertTrue((raiz.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void personalViewsTakeTheColoursOfTheStoredTheme() {
		// Each inflate reads the theme stored at that moment. Theme 2 gives a white background
		// with black text, and theme 4 gives yellow with blue.
		UtilPreferences.setPreferences(context, "sp_theme", 2);
		View negro = LayoutInflater.from(context).inflate(R.layout.row_header_productos, null);
		UtilPreferences.setPreferences(context, "sp_theme", 4);
		View amarillo = LayoutInflater.from(context).inflate(R.layout.row_header_productos, null);

		assertEquals(context.getColor(R.color.white), ((ColorDrawable) negro.getBackground()).getColor());
		assertEquals(context.getColor(R.color.black), ((TextView) negro.findViewById(R.id.tv_titulo)).getCurrentTextColor());
		assertEquals(context.getColor(R.color.yellow), ((ColorDrawable) amarillo.getBackground()).getColor());
		assertEquals(context.getColor(R.color.blue), ((TextView) amarillo.findViewById(R.id.tv_titulo)).getCurrentTextColor());
	}

	@Test
	public void boxesStoreVibrationInvertedFullScreenPlainAndTheNewsTopic() {
		// The notification permission is granted before the screen opens, since the notification
		// box is switched off and back on below.
		shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ConfiguracionAct configuracion = abrir(Robolectric.buildActivity(MenuAct.class).setup().get());
		CheckBox vibracion = configuracion.findViewById(R.id.cb_vibration);
		CheckBox pantallaCompleta = configuracion.findViewById(R.id.cb_patanlla_completa);
		CheckBox notificaciones = configuracion.findViewById(R.id.cb_notification);
		// Both boxes start checked, so the first click on each turns it off.
		assertTrue(vibracion.isChecked());
		assertTrue(notificaciones.isChecked());

		// Vibration is stored inverted: unchecking its box writes sp_vibration true. Full screen
		// writes its checked state as it is.
		vibracion.performClick();
		pantallaCompleta.performClick();
		// Unchecking notifications writes false and leaves the news topic; checking it again
		// writes true and subscribes again.
		notificaciones.performClick();

		assertEquals(true, UtilPreferences.getPreferences(context, "sp_vibration", Boolean.class));
		assertEquals(true, UtilPreferences.getPreferences(context, "sp_full_screen", Boolean.class));
		assertEquals(false, UtilPreferences.getPreferences(context, "sp_notification", Boolean.class));
		assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));

		notificaciones.performClick();

		assertEquals(true, UtilPreferences.getPreferences(context, "sp_notification", Boolean.class));
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
	}
}
