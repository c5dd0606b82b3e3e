/*
 * Pairs a film position, in seconds, with the wall-clock time at which it was recorded;
 * ReproduccionBO compares these pairs to estimate speed.
 */
package es.braratra.ayna.bo;

public class SincronizacionBO {

	private Long tiempoSincronizacion;
	private Double tiempoPelicula;
	
	/**
	 * The timestamp is taken here, so the object should be built at the moment the position is
	 * read, or the speed estimate shifts by the delay.
	 */
	public SincronizacionBO (Double tiempoReproduccion){
		this.tiempoPelicula = tiempoReproduccion;
		this.tiempoSincronizacion = System.currentTimeMillis();
	}
	
	public Long getTiempoSincronizacion() {
		return tiempoSincronizacion;
	}
	public void setTiempoSincronizacion(Long tiempoSincronizacion) {
		this.tiempoSincronizacion = tiempoSincronizacion;
	}
	public Double getTiempoPelicula() {
		return tiempoPelicula;
	}
	public void setTiempoPelicula(Double tiempoPelicula) {
		this.tiempoPelicula = tiempoPelicula;
	}

	@Override
	public String toString() {
		return "Sincronizacion [tiempoSincronizacion=" + tiempoSincronizacion
				+ ", tiempoPelicula=" + tiempoPelicula + "]";
	}
}
