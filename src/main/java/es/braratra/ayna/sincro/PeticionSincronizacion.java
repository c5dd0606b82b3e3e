/*
 * Request body for the sync call: the fingerprint id as a string and the recorded audio as Base64
 * text, filled in through the setters by ManagerSincronizacion.preparaPeticion.
 */
package es.braratra.ayna.sincro;

public class PeticionSincronizacion{
	
	private String idHuella;
	private String b64File3gp;

	
	public PeticionSincronizacion(){
		
	}
	
	public PeticionSincronizacion(String idHuella, String b64File){
		this.idHuella = idHuella;
		this.b64File3gp = b64File;
	}
	
	public String getIdHuella() {
		return idHuella;
	}
	
	public void setIdHuella(String idHuella) {
		this.idHuella = idHuella;
	}
	
	public String getB64File3gp() {
		return b64File3gp;
	}
	
	public void setB64File3gp(String b64File3gp) {
		this.b64File3gp = b64File3gp;
	}

}
