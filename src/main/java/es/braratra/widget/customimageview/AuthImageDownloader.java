/*
 * Universal Image Loader downloader that opens HTTP or HTTPS connections and can add a Basic
 * Authorization header. The optional properties map supplies "param_mode" (Integer 1 turns
 * authentication on) plus "param_user" and "param_pass". The constructor's timeouts are stored
 * here and set on each connection. getStreamFromNetwork returns null instead of throwing when the
 * stream cannot be opened.
 */
package es.braratra.widget.customimageview;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AuthImageDownloader extends BaseImageDownloader {

    /** Variable que contiene TAG */
    public static final String TAG = AuthImageDownloader.class.getName();

    /** Variable que contiene el mode */
    private Integer mode = 0;

    /** Variable que contiene el properties */
    private Map<String, Object> properties = new HashMap<String, Object>();

    /** Variable que contiene el connectTimeout */
    private int connectTimeout;

    /** Variable que contiene el readTimeout */
    private int readTimeout;

    /**
     * Constructor por defecto, que invoca la superclase
     */
    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
	super(context, connectTimeout, readTimeout);
	this.connectTimeout = connectTimeout;
	this.readTimeout = readTimeout;
    }

    /**
     * Constructor que invoca la superclase con sus propiedades
     */
    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout, Map<String, Object> properties) {
	super(context, connectTimeout, readTimeout);
	this.connectTimeout = connectTimeout;
	this.readTimeout = readTimeout;
	if (properties == null) {
	    mode = 0;
	} else {
	    this.properties = properties;
	    // The cast requires an Integer. Any other type stored under "param_mode" makes the
	    // constructor throw ClassCastException.
	    Integer modeProp = (Integer) properties.get("param_mode");
	    if (modeProp != null) {
		mode = modeProp;
	    }
	}

    }

    /*
     * (non-Javadoc)
     * @see com.nostra13.universalimageloader.core.download.BaseImageDownloader#getStreamFromNetwork(java.lang.String, java.lang.Object)
     */
    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object bmOptions) throws IOException {
	URL url = null;
	HttpURLConnection con = null;
	InputStream is = null;

	try {
	    url = new URL(imageUri);
	} catch (MalformedURLException e) {
	    Log.e(TAG, e.getMessage(), e);
	}
	try {
	    // A malformed URI leaves url null. The exception this raises is caught below, and the
	    // method returns null.
	    if (url.getProtocol().toLowerCase().equals("https")) {
		HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
		con = https;
	    } else {
		con = (HttpURLConnection) url.openConnection();
	    }

	    // Si es autenticado
	    if (mode == 1) {

		// If either credential is missing or empty, it is only logged, and the request goes out
		// without an Authorization header.
		String user = (String) properties.get("param_user");
		String pass = (String) properties.get("param_pass");
		if ((user == null) || user.equalsIgnoreCase("") || (pass == null) || pass.equalsIgnoreCase("")) {
		    Log.e(TAG, "Usuario y password no definidas");
		} else {
		    addSpringSecurity(con, user, pass);
		}

	    }
	    // Both timeouts are set before getInputStream, which is the call that connects and reads.
	    con.setConnectTimeout(connectTimeout);
	    con.setReadTimeout(readTimeout);
	    is = con.getInputStream();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return is;
    }

    /**
     * Metodo que envio los parametros en las cabecera necesarios para hacer las llamadas.
     */
    private void addSpringSecurity(HttpURLConnection con, String user, String password) {
	String authorization = user + ":" + password;
	// NO_WRAP keeps the encoded value on one line, as a header needs. For user "a" and password
	// "b", the header is "Basic " followed by the Base64 of "a:b".
	String authStringEnc = "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
	con.setRequestProperty("Authorization", authStringEnc);

    }
}
