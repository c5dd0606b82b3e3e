/*
 * Sync result from the web service: the matched film id, the film position, the computing time and
 * the similarity score, plus a start index, an error code and a repeat flag. It is read from the
 * first element of the service's reply list. The four-argument constructor leaves the start index,
 * error code and repeat flag unset.
 */
package es.braratra.ayna.sincro;

import es.braratra.base.BaseBO;

public class RespuestaSincronizacion extends BaseBO{
	
	private String idPelicula;
	/**
	 * toString labels this value as the second of the film and tiempoComputo as the milliseconds
	 * spent syncing.
	 */
	private double tiempoResultado;
	private double tiempoComputo;
	private double similitud;
	private Integer indiceInicio;
	private Integer error;
	private boolean repetir;
	
	
	public Integer getIndiceInicio() {
		return indiceInicio;
	}

	public void setIndiceInicio(Integer indiceInicio) {
		this.indiceInicio = indiceInicio;
	}

	public Integer getError() {
		return error;
	}

	public void setError(Integer error) {
		this.error = error;
	}

	public boolean isRepetir() {
		return repetir;
	}

	public void setRepetir(boolean repetir) {
		this.repetir = repetir;
	}
	
	public RespuestaSincronizacion() {
	}


	public RespuestaSincronizacion(String idPelicula, double resultado, double computo, double similitud){
		this.idPelicula = idPelicula;
		this.tiempoResultado = resultado;
		this.tiempoComputo = computo;
		this.similitud = similitud;
	}
	
	public String getIdPelicula() {
		return idPelicula;
	}
	
	public void setIdPelicula(String idPelicula) {
		this.idPelicula = idPelicula;
	}
	
	public double getTiempoResultado() {
		return tiempoResultado;
	}
	
	public void setTiempoResultado(double tiempo) {
		this.tiempoResultado = tiempo;
	}
	
	public double getTiempoComputo() {
		return tiempoComputo;
	}
	
	public void setTiempoComputo(double tiempoComputo) {
		this.tiempoComputo = tiempoComputo;
	}
	
	public double getSimilitud() {
		return similitud;
	}
	
	public void setSimilitud(double similitud) {
		this.similitud = similitud;
	}
	
	@Override
	public String toString() {
		// Multi-line Spanish summary; a null idPelicula is printed as null.
		return "Película: " + idPelicula + "\n" + "Milisegundos en sincronizar: " + tiempoComputo + "\n" + "Segundo de película: " + tiempoResultado + "\n" + "Similitud: " + similitud;
	}
	
}
