/*
 * Checks how CallServiceGet.callService turns each kind of server answer into a Respuesta. A JSON
 * array becomes a list of parsed objects in getRespuesta. A single object becomes a one-element
 * list. Plain text goes to getRespuestaEsp, with getRespuesta left null. An error fills only
 * getError. An HTTP failure shows its status as the error code, and when no server answers, the
 * call returns null with no Respuesta at all. The get helper fixes every argument except
 * credentials, method name, target class and path parameters.
 */
package es.braratra.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import es.braratra.ayna.AppTest;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.util.Constantes;

/**
 * How the ws client reads the server's answers, against the content-server stand-in.
 */
public class ClienteServidorTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Respuesta get(String user, String pass, String metodo, Class<?> clase, String... parametros) {
		return CallServiceGet.callService(context, user, pass, Constantes.URL_BASE, metodo, Arrays.asList(parametros), false, clase, 1, false);
	}

	@Test
	public void payloadsAreReadAsArrayObjectTextOrNothing() {
		Respuesta array = get(Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, "categorias", CategoriaBO.class, "1");
		assertEquals("0", array.getError().getCodError());
		// The four categories come back as separate CategoriaBO objects, in the server's order,
		// with the fourth being Documental.
		assertEquals(4, array.getRespuesta().size());
		assertEquals("Documental", ((CategoriaBO) array.getRespuesta().get(3)).getNombre());

		Respuesta objeto = get(Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, "titulo", TituloBO.class, "24");
		assertEquals(1, objeto.getRespuesta().size());
		// The category nested inside the title object is parsed as well.
		assertEquals("Animación", ((TituloBO) objeto.getRespuesta().get(0)).getCategoria().getNombre());

		Respuesta texto = get(Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, "tamanio", Integer.class, "201", "Android_35");
		assertNull(texto.getRespuesta());
		// The size is text in the Spanish format, with a decimal comma, so it is kept as a string
		// instead of being parsed into Integer.
		assertEquals(Collections.singletonList("0,4 KB"), texto.getRespuestaEsp());

		Respuesta nada = CallServiceGet.callService(context, null, null, Constantes.URL_BASE, "login",
				Arrays.asList("1", "ana", "0000"), false, UsuarioBO.class, 0, false);
		// The login answer carries error code "1", and neither list is filled.
		assertEquals("1", nada.getError().getCodError());
		assertNull(nada.getRespuesta());
		assertNull(nada.getRespuestaEsp());
	}

	@Test
	public void wrongCredentialsGiveA401() {
		// A user built from the prefix and a nick, with a password that does not match, gives HTTP
		// 401. That status comes back as the error code, with no payload.
		Respuesta respuesta = get(Constantes.CABECERA_USUARIO_SPRING_SECURITY + "ana", "no-es-su-md5", "categorias", CategoriaBO.class, "1");

		assertEquals("401", respuesta.getError().getCodError());
		assertNull(respuesta.getRespuesta());
	}

	@Test
	public void aDeadServerGivesNoAnswer() throws IOException {
		int puerto;
		// Port 0 makes the system pick a free port. Closing the socket at once leaves nothing
		// listening there, so the call below is refused.
		try (ServerSocket libre = new ServerSocket(0)) {
			puerto = libre.getLocalPort();
		}

		// A failed connection gives null instead of a Respuesta carrying an error.
		assertNull(CallServiceGet.callService(context, null, null, "http://127.0.0.1:" + puerto + "/", "requiereLogin",
				Collections.singletonList("1"), false, Object.class, 0, false));
	}
}
