package es.braratra.util;

import com.google.gson.GsonBuilder;

/**
 * Builder de Gson para leer y escribir los objetos de la aplicación.
 */
public class GsonUtil<T> {

	public GsonBuilder getBuilder() {
		return new GsonBuilder();
	}
}
