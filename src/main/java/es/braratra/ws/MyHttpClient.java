package es.braratra.ws;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import es.braratra.util.Constantes;

/**
 * Cliente HTTP de Apache de la aplicación: espera como mucho Constantes.SERVER_TIME a conectar y a
 * cada lectura.
 */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient(Context context) {
		super();
		HttpConnectionParams.setConnectionTimeout(getParams(), Constantes.SERVER_TIME);
		HttpConnectionParams.setSoTimeout(getParams(), Constantes.SERVER_TIME);
	}
}
