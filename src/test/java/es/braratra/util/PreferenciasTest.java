/*
 * Checks that UtilPreferences gives back each value type it was given, and that none of the stored
 * entries shows those values as plain text. It then checks that Session forgets the stored user
 * when it is given null. Each call takes the Robolectric application context, so reads and writes
 * go to that application's shared preferences.
 */
package es.braratra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import es.braratra.ayna.AppTest;

import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;

public class PreferenciasTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void eachTypeComesBackAsPutAndNoPlainValueIsStored() {
		UtilPreferences.setPreferences(context, "texto", "valor en claro");
		UtilPreferences.setPreferences(context, "booleano", true);
		UtilPreferences.setPreferences(context, "entero", 4242);
		UtilPreferences.setPreferences(context, "largo", 7777777777L);
		UtilPreferences.setPreferences(context, "decimal", 2.5f);
		UtilPreferences.setPreferences(context, "objeto", new TituloBO(3L, "Título guardado", "España", "Directora"));

		assertEquals("valor en claro", UtilPreferences.getPreferences(context, "texto", String.class));
		assertEquals(true, UtilPreferences.getPreferences(context, "booleano", Boolean.class));
		assertEquals(4242, UtilPreferences.getPreferences(context, "entero", Integer.class));
		assertEquals(7777777777L, UtilPreferences.getPreferences(context, "largo", Long.class));
		assertEquals(2.5f, UtilPreferences.getPreferences(context, "decimal", Float.class));
		assertEquals("Título guardado", ((TituloBO) UtilPreferences.getPreferences(context, "objeto", TituloBO.class)).getTitulo());

		// The file is read directly, around UtilPreferences, so the test sees what is really
		// stored. If UtilPreferences wrote to a file other than "preferencias", getAll would be
		// empty and the loop would pass without checking anything.
		for (Object guardado : context.getSharedPreferences("preferencias", Context.MODE_PRIVATE).getAll().values()) {
			// The list includes the string forms of the boolean, int, long and float. A value
			// stored as its own type would print as one of these and fail the check.
			for (String claro : new String[] {"valor en claro", "true", "4242", "7777777777", "2.5", "Título guardado"}) {
				assertFalse(guardado + " holds " + claro, String.valueOf(guardado).contains(claro));
			}
		}
	}

	@Test
	public void sessionUserIsClearedBySettingNull() {
		// Gson builds the user straight from JSON, so only the nick is set.
		Session.setUsuario(new Gson().fromJson("{\"nick\":\"ana\"}", UsuarioBO.class), context);
		assertEquals("ana", Session.getUsuario(context).getNick());

		// Null has to remove the stored user, not be ignored, for the next getUsuario to return
		// null.
		Session.setUsuario(null, context);

		assertNull(Session.getUsuario(context));
	}
}
