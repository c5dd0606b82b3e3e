/*
 * Holds one audio-description clip with its start and end positions and a b64File3gp payload, and
 * turns a JSON array into a list of such clips.
 */
package es.braratra.ayna.bo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.braratra.base.BaseBO;

import java.lang.reflect.Type;
import java.util.List;

public class AudioDescripcionBO extends BaseBO {
	
	private Integer id;
	private Double inicio;
	private Double fin;
	private String b64File3gp;
		
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Double getInicio() {
		return inicio;
	}
	
	public void setInicio(Double inicio) {
		this.inicio = inicio;
	}
	
	public Double getFin() {
		return fin;
	}
	
	public void setFin(Double fin) {
		this.fin = fin;
	}
	
	public String getB64File3gp() {
		return b64File3gp;
	}
	public void setB64File3gp(String b64File3gp) {
		this.b64File3gp = b64File3gp;
	}
	/**
	 * Both inicio and fin must be set, or unboxing throws NullPointerException; inicio 10.0 and
	 * fin 12.5 give 2.5.
	 */
	public Double getDuracion(){
		return this.fin-this.inicio;
	}
			
	public static List<AudioDescripcionBO> getJSon(String s){
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// AudioDescripcionBO objects rather than generic maps.
		Type listType = new TypeToken<List<AudioDescripcionBO>>() {}.getType();
		Gson gson = new Gson();
		List<AudioDescripcionBO> l = gson.fromJson(s, listType);
		return l;
	}
}
