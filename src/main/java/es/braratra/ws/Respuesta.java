package es.braratra.ws;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import es.braratra.ayna.bo.ErrorBO;
import es.braratra.ayna.bo.RespuestaBO;
import es.braratra.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Respuesta del servidor ya leída: el error, y el contenido como lista de objetos de la clase
 * pedida (getRespuesta) o, si es un texto o un número, como lista con ese texto
 * (getRespuestaEsp). Sin contenido, las dos listas son null.
 */
public class Respuesta {

	private final ErrorBO error;
	private final List respuesta;
	private final List respuestaEsp;

	Respuesta(ErrorBO error, List respuesta, List respuestaEsp) {
		this.error = error;
		this.respuesta = respuesta;
		this.respuestaEsp = respuestaEsp;
	}

	/**
	 * Lee el JSON de un RespuestaBO. Un array da un objeto de clazz por elemento, un objeto da una
	 * lista de uno.
	 */
	static Respuesta leer(String json, Class<?> clazz) {
		Gson gson = new GsonUtil<RespuestaBO>().getBuilder().create();
		RespuestaBO respuestaBO = gson.fromJson(json, RespuestaBO.class);
		JsonElement contenido = respuestaBO.getRespuesta() == null ? null : JsonParser.parseString(respuestaBO.getRespuesta());
		if (contenido == null || contenido.isJsonNull()) {
			return new Respuesta(respuestaBO.getError(), null, null);
		}
		if (contenido.isJsonPrimitive()) {
			return new Respuesta(respuestaBO.getError(), null, Collections.singletonList(contenido.getAsString()));
		}
		List<Object> lista = new ArrayList<Object>();
		if (contenido.isJsonArray()) {
			for (JsonElement elemento : contenido.getAsJsonArray()) {
				lista.add(gson.fromJson(elemento, clazz));
			}
		} else {
			lista.add(gson.fromJson(contenido, clazz));
		}
		return new Respuesta(respuestaBO.getError(), lista, null);
	}

	public ErrorBO getError() {
		return error;
	}

	public List getRespuesta() {
		return respuesta;
	}

	public List getRespuestaEsp() {
		return respuestaEsp;
	}
}
