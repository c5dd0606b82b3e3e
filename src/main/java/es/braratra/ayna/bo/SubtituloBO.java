/*
 * Holds subtitle lines and finds the first line starting at or after a playback time; it can also
 * be built from JSON through Gson.
 */
package es.braratra.ayna.bo;

import com.google.gson.Gson;

import es.braratra.base.BaseBO;

import java.util.ArrayList;
import java.util.List;

public class SubtituloBO extends BaseBO {

	/**
	 * Starts as an empty list so add works at once. setLineas may replace it, and a null list
	 * there makes every other method throw.
	 */
	private List<LineaBO> lineas = new ArrayList<LineaBO>();
	
	public List<LineaBO> getLineas() {
		return lineas;
	}

	public void setLineas(List<LineaBO> lineas) {
		this.lineas = lineas;
	}

	
	public void add(LineaBO linea){
		lineas.add(linea);
	}
	public LineaBO getLinea(int i){
		return lineas.get(i);
	}
	public int numLineas(){
		return lineas.size();
	}
	
	
	/**
	 * Compares getStart() with milis directly, without the ×1000 scaling or the search-time
	 * adjustment that sincroniza applies. Gives numLineas() if no line starts at or after milis.
	 */
	public int sincroniza2 (double milis){
		long inicio =  System.currentTimeMillis();
		int numLineas = 0;
		boolean encontrado = false;
		numLineas =0;
		while (!encontrado && numLineas < this.numLineas()){
			if (this.getLinea(numLineas).getStart()>= milis ){
				encontrado = true;			
			}
			else
				numLineas++;
		}
		return numLineas;
	}
	
	/**
	 * Uses the same search as AudioDescripcionesBO: getStart() is taken in seconds and scaled by
	 * 1000, and every 15 lines the time spent searching is added to milis. Returns numLineas()
	 * when no line qualifies.
	 */
	public int sincroniza (double milis){
		
		long inicio =  System.currentTimeMillis();
		int numLineas = 0;
		boolean encontrado = false;
		numLineas = 0;
		while (!encontrado && numLineas<lineas.size()){
			if (numLineas%15 ==0){
				milis += (System.currentTimeMillis() - inicio);
				inicio =  System.currentTimeMillis();
			}
			 
			if (lineas.get(numLineas).getStart()*1000>= milis ){
				encontrado = true;			
			}
			else
				numLineas++;
		}
		return numLineas;
	}

	/**
	 * Gson runs the default constructor first, so a JSON text without a lineas key keeps the empty
	 * list.
	 */
	public static SubtituloBO fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,SubtituloBO.class);
	}
}
