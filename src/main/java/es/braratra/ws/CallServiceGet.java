package es.braratra.ws;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonParseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

import es.braratra.ayna.bo.ErrorBO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Llamadas GET al servidor: urlBase + método + un segmento de ruta por parámetro.
 */
public class CallServiceGet {

	private static final String TAG = "CallService";

	/**
	 * Devuelve null si no se ha podido hablar con el servidor.
	 *
	 * @param modo 1 envía las credenciales user:pass como Basic, 0 no envía ninguna
	 * @param debug escribe en el log la URL llamada
	 */
	public static Respuesta callService(Context context, String user, String pass, String urlBase, String metodo,
			List<?> parametros, boolean oauthOn, Class<?> clazz, int modo, boolean debug) {
		String url = url(urlBase, metodo, parametros);
		if (debug) {
			Log.d(TAG, "GET " + url);
		}
		return ejecutar(context, new HttpGet(url), user, pass, modo, clazz);
	}

	static String url(String urlBase, String metodo, List<?> parametros) {
		StringBuilder url = new StringBuilder(urlBase).append(metodo);
		try {
			for (Object parametro : parametros) {
				url.append('/').append(URLEncoder.encode(String.valueOf(parametro), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/**
	 * Un 401 da una Respuesta con el error "401"; cualquier otra respuesta se lee como RespuestaBO.
	 */
	static Respuesta ejecutar(Context context, HttpRequestBase peticion, String user, String pass, int modo,
			Class<?> clazz) {
		if (modo == 1) {
			String credenciales = Base64.encodeToString((user + ":" + pass).getBytes(), Base64.NO_WRAP);
			peticion.setHeader("Authorization", "Basic " + credenciales);
		}
		try {
			HttpResponse response = new MyHttpClient(context).execute(peticion);
			String cuerpo = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				return new Respuesta(new ErrorBO("401", response.getStatusLine().getReasonPhrase()), null, null);
			}
			return Respuesta.leer(cuerpo, clazz);
		} catch (IOException | JsonParseException e) {
			Log.e(TAG, "Error llamando a " + peticion.getURI(), e);
			return null;
		}
	}
}
