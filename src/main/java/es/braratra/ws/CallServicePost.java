package es.braratra.ws;

import android.content.Context;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import es.braratra.util.Util;

import java.util.List;

/**
 * Llamadas POST al servidor: la URL se forma como en CallServiceGet y el cuerpo es el objeto en
 * JSON.
 */
public class CallServicePost {

	/**
	 * Devuelve null si no se ha podido hablar con el servidor.
	 *
	 * @param modo 1 envía las credenciales user:pass como Basic, 0 no envía ninguna
	 */
	public static Respuesta callService(Context context, String user, String pass, String urlBase, String metodo,
			List<?> parametros, Object cuerpo, boolean oauthOn, int modo, Class<?> clazz) {
		HttpPost post = new HttpPost(CallServiceGet.url(urlBase, metodo, parametros));
		post.setEntity(new StringEntity(Util.getJsonObject(cuerpo), ContentType.APPLICATION_JSON));
		return CallServiceGet.ejecutar(context, post, user, pass, modo, clazz);
	}
}
