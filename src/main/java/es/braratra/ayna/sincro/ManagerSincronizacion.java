/*
 * Sends the recorded audio to the sync web service in the background and hands the reply to
 * SubtitulosAct. doInBackground first calls preparaPeticion, which reads the temporary recording
 * into memory and Base64-encodes it together with the fingerprint id. It then calls sendPeticion,
 * which posts the request and passes the first result to the activity. Cancellation is checked
 * before each step and again before the reply is delivered.
 */
package es.braratra.ayna.sincro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.ayna.views.SubtitulosAct;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServicePost;
import es.braratra.ws.Respuesta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ManagerSincronizacion extends AsyncTask<SubtitulosAct, Void, RespuestaSincronizacion>{
	
	private Context context;
	private HuellaBO huella;
	private SubtitulosAct activity;

	public ManagerSincronizacion(SubtitulosAct activity, Context context, HuellaBO huella){
		this.context = context;
		this.huella = huella;
		this.activity = activity;
	}
	
	public PeticionSincronizacion preparaPeticion(){
		File res = new File(Util.getTempFilename(context));
		
		// Lee el fichero en un array de bytes
		byte[] fileBytes = new byte[(int) res.length()];
		try {
			FileInputStream fileInputStream = new FileInputStream(res);
			fileInputStream.read(fileBytes);
			fileInputStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//Convierte a b64
		String b64File3gp = Base64.encodeToString(fileBytes, Base64.DEFAULT);

		PeticionSincronizacion pet = new PeticionSincronizacion();
		pet.setB64File3gp(b64File3gp);
		pet.setIdHuella(String.valueOf(huella.getIdHuella()));
		
		return pet;
	}
	
	private RespuestaSincronizacion sendPeticion(PeticionSincronizacion pet){

		Boolean oauthOn = false;
		ArrayList cabecerasAdicionales = new ArrayList();
		
		
		Respuesta respuesta = null;
		
		UsuarioBO usuario = Session.getUsuario(context);
		// A logged-in user is sent as a prefixed nick with the stored password; otherwise fixed
		// default credentials are used.
		if (usuario!=null){
			respuesta = CallServicePost.callService(context, Constantes.CABECERA_USUARIO_SPRING_SECURITY+usuario.getNick(), Session.getPass(context), 
					Constantes.URL_BASE, Constantes.URL_SINCRO, cabecerasAdicionales, pet, oauthOn, 1, RespuestaSincronizacion.class);
		}else{
			respuesta = CallServicePost.callService(context, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, 
					Constantes.URL_BASE, Constantes.URL_SINCRO, cabecerasAdicionales, pet, oauthOn, 1, RespuestaSincronizacion.class);
		}
		RespuestaSincronizacion salida = null;
		// Only an error code of "0" with a non-empty result list yields a reply; in every other
		// case the activity receives null.
		if (respuesta!=null && respuesta.getError()!=null && respuesta.getError().getCodError().equalsIgnoreCase("0")){
			if (respuesta!=null && respuesta.getRespuesta()!=null && respuesta.getRespuesta().size()>0){
				salida = (RespuestaSincronizacion) respuesta.getRespuesta().get(0);
			}
		}
		
		if(!isCancelled()){
			// tratamientoResp runs here on the worker thread, not in onPostExecute, which adds
			// nothing to the default behavior.
			activity.tratamientoResp(salida);
		}
		
		return salida;
	}
	
	@Override
	protected RespuestaSincronizacion doInBackground(SubtitulosAct... params) {
		PeticionSincronizacion peticion = null;
		if(!isCancelled()){
			peticion = preparaPeticion();
		}
		if(!isCancelled() && peticion != null){
			return sendPeticion(peticion);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(RespuestaSincronizacion result) {
		super.onPostExecute(result);
	}
	
}
