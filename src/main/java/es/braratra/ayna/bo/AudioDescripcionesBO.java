/*
 * Wraps a list of audio descriptions and finds the first one whose start, in seconds, lies at or
 * after a playback time in milliseconds.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

import java.util.List;

public class AudioDescripcionesBO extends BaseBO {

	/**
	 * Has no initializer, so setListaAudios must run before numAudios, getAudio, add or the
	 * search, or they throw NullPointerException.
	 */
	private List<AudioDescripcionBO> listAudios;
	
	public List<AudioDescripcionBO> getListaAudios() {
		return listAudios;
	}

	public void setListaAudios(List<AudioDescripcionBO> listAudios) {
		this.listAudios = listAudios;
	}

	public int numAudios(){		
		return this.listAudios.size();			
	}
	public AudioDescripcionBO getAudio(int indice){
		return listAudios.get(indice);
	}
	public void add(AudioDescripcionBO linea){
		listAudios.add(linea);
	}	
	
	/**
	 * Scans from index 0, and at indices 0, 15, 30 and so on adds the milliseconds spent searching
	 * to milis. Starts 2.0, 4.5 and 5.2 with milis 5000 give 2 (5200 ≥ 5000), and no match gives
	 * the list size.
	 */
	public int obtenerPosicionAudioActual(double milis){				
		long inicio =  System.currentTimeMillis();
		int numLineas = 0;
		boolean encontrado = false;
		numLineas = 0;
		while (!encontrado && numLineas<listAudios.size()){
			if (numLineas%15 ==0){
				milis += (System.currentTimeMillis() - inicio);
				inicio =  System.currentTimeMillis();
			}
			 
			if (listAudios.get(numLineas).getInicio()*1000>= milis ){
				encontrado = true;			
			}
			else
				numLineas++;
		}
		return numLineas;
	}
}
