/*
 * Records synchronisation points and estimates playback speed from the first and last of them; the
 * points in between are kept but not used.
 */
package es.braratra.ayna.bo;

import es.braratra.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReproduccionBO {

	private List<SincronizacionBO> lista = new ArrayList<SincronizacionBO>();
	private Double velocidad = 1D;
	
	public void addSincronizacion(SincronizacionBO sincronizacion){
		lista.add(sincronizacion);		
	}
	
	public Double getVelocidad() {
		return velocidad;
	}
	public void setVelocidad(Double velocidad) {
		this.velocidad = velocidad;
	}	
	
	@Override
	public String toString() {
		return "Reproduccion [velocidad=" + velocidad + "]";
	}
	
	/**
	 * With fewer than two points, speed resets to 1. Otherwise it is the film seconds gained,
	 * times 1000, over the wall-clock ms elapsed, passed to Util.truncateDouble with 2. For
	 * example, (1000 ms, 10.0 s) to (3000 ms, 12.5 s) gives 2500/2000 = 1.25.
	 */
	public void recalcularVelocidad(){
		if (lista.size()<2)
			velocidad = 1D;
		else {
			Long milisTranscurridos = lista.get(lista.size()-1).getTiempoSincronizacion() -lista.get(0).getTiempoSincronizacion();
			Long milisReferencia = (long) ((lista.get(lista.size()-1).getTiempoPelicula() -lista.get(0).getTiempoPelicula())*1000);
			
			velocidad=(Util.truncateDouble((double) milisReferencia/milisTranscurridos,2));
			
		}
	}
}
