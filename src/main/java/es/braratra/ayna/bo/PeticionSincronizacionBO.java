/*
 * Pairs a huella id, held as a String, with a b64File3gp payload for a synchronisation request;
 * this class does not extend BaseBO.
 */
package es.braratra.ayna.bo;

public class PeticionSincronizacionBO {

	private String idHuella;
	private String b64File3gp;
	
	public PeticionSincronizacionBO (){
		
	}
	public PeticionSincronizacionBO (String huella, String b64File3gp){
		this.idHuella = huella;
		this.b64File3gp = b64File3gp;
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
