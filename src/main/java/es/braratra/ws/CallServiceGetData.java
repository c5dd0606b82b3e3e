/*
 * Downloads a resource with an HTTP GET into a file under the external storage directory and wraps
 * the outcome in a RespuestaData. The single static method builds the URL from a base and path
 * segments, sets connection and read timeouts, and adds Basic credentials through the private
 * helper when both are given. It then maps the status code and Content-Type to a result. The body
 * is streamed to disk in 1 KB chunks while an optional ProgressBar is updated, and failures are
 * printed and turned into an error response or null.
 */
package es.braratra.ws;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.widget.ProgressBar;

import es.braratra.util.Constantes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CallServiceGetData {
	
	/**
	 * Returns a login error on 401, a default error on any other non-200 status and null on a
	 * protocol error. On success it returns a response whose error code is "0" and which carries
	 * the file name and the mapped content type.
	 */
	public static RespuestaData callService(Activity activity, String mainUrl, String fileName, List<String> arraySegment, String user, String password, ProgressBar pbProgressBar) {	
		
		String dirMainUrl = mainUrl;
		
		if (arraySegment != null) {
			int tamLista = arraySegment.size();
			for(int pos=0; pos < tamLista;++pos) {
				dirMainUrl = dirMainUrl + "/" + arraySegment.get(pos);
			}
		}
		
	    BasicHttpParams httpParameters = new BasicHttpParams();

	    // Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used.
	    int timeoutConnection = Constantes.SERVER_TIME; // 15 Seg
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = Constantes.SERVER_TIME; //  15 Seg
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    HttpClient client = new MyHttpClient(activity); 		
						
		HttpGet get = new HttpGet(dirMainUrl);
		// The timeouts set above apply only because the parameters are attached to this request.
		get.setParams(httpParameters);
		if (user != null && password != null) {
			addSpringSecurity(get, user, password);
		}

		try {
		    // Execute HTTP Get Request
		    HttpResponse Respuesta = client.execute(get);
		    if (Respuesta.getStatusLine().getStatusCode() == 401) {
		    	return RespuestaData.getErrorLoginResp();
		    } else if (Respuesta.getStatusLine().getStatusCode() != 200) {
		    	return RespuestaData.getErrorDefaultResp();
		    }
	    	String contentType = null;
	    	// Only the first Content-Type header is read: "text/html" is treated as no type,
	    	// "image/jpg" becomes "jpg", and any other value is kept as it is.
	    	if (Respuesta.getHeaders("Content-Type").length > 0) {
		    	contentType = Respuesta.getHeaders("Content-Type")[0].getValue();
		    	if ("text/html".equals(contentType)) {
		    		contentType = null;
		    	} else if ("image/jpg".equals(contentType)){
		    		contentType = "jpg";
		    	}
	    	}
	    	
	    	HttpEntity entity = Respuesta.getEntity();
	        InputStream inputStream = entity.getContent();
            
            // Create the download directory
	    	File sdcard = Environment.getExternalStorageDirectory();
	    	File sdDir = new File(sdcard.getAbsolutePath() + Constantes.RUTA_SAVE_PRODUCTOS);
	    	// Creates any missing parent directories, and an existing directory is left untouched.
	    	sdDir.mkdirs();

            File file = new File(sdDir, fileName);
            // Opening the stream creates the file, or truncates an existing file with the same
            // name.
            FileOutputStream fos = new FileOutputStream(file);
            if (inputStream != null) {
                long tamFichero = entity.getContentLength();
                long tamDescargado = 0;

            	byte[] b = new byte[1024];
                int count;
                // Download errors are only logged; the response is still returned as successful
                try {
                    while ((count = inputStream.read(b)) != -1) {
                    	tamDescargado = tamDescargado + count;
                        fos.write(b, 0, count);
                        if (pbProgressBar != null) {
                        	// The percentage is bytes received over the declared length, so 512 of
                        	// 2048 bytes gives 25.
                        	pbProgressBar.setProgress((int) ((tamDescargado*100)/(tamFichero)));
                        }
                    }
                    fos.flush();
                    fos.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return RespuestaData.getErrorDefaultResp();
                }
            }
	    	// The default error response serves as the success container, and setting its code to
	    	// "0" below is what marks success.
	    	RespuestaData respuestaData = RespuestaData.getErrorDefaultResp();
	    	Data data = new Data();
	    	if (contentType != null) data.setContentType(contentType);
	    	if (fileName != null) data.setNombre(fileName);
	    	
	    	respuestaData.setRespuesta(data);
	    	
			respuestaData.getError().setCodError("0");
		    return respuestaData;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;	        	
		} catch (IOException e) {
			e.printStackTrace();
	    	try{
	    		if (client instanceof HttpsURLConnection && HttpsURLConnection.HTTP_UNAUTHORIZED == ((HttpsURLConnection)client).getResponseCode()) {
	    			return RespuestaData.getErrorLoginResp();
	    		}
	    	}catch(IOException ioe){
	    		ioe.printStackTrace();	        	
	    		RespuestaData respuestaData = RespuestaData.getErrorDefaultResp();
	    		if ("true".equals(respuestaData.getCodError())){
	    			respuestaData.getError().setCodError("0");
	    		} else if (!"401".equals(respuestaData.getCodError())){
	    			respuestaData.getError().setCodError("1");
	    		}
	    		return respuestaData;
	    	}
	            return null;
	    }
    				
  	}
	
	/**
	 * Sets the Authorization header for HTTP Basic and replaces any earlier value; user "u" and
	 * password "p" are joined as "u:p" before encoding.
	 */
	private static void addSpringSecurity(HttpGet get, String user, String password) {
		// Basic credentials take the standard alphabet, and NO_WRAP keeps the value on one line.
		String encoded = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
  		get.setHeader("Authorization", "Basic " + encoded);		
	}

}
