/*
 * Carries the criteria of an advanced search as plain fields, filled either all at once through
 * the full constructor or one by one through the setters. Nothing here validates or combines the
 * values.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

import java.util.List;

public class BusquedaAvanzadaBO extends BaseBO {

	private Long idEntidad;
	private String titulo;
	private String director;
	private String actor;
	private String descripcion;
	/**
	 * As an int, anio reads 0 when never set, while the Long ids read null, so an unset year
	 * cannot be told apart from year 0 here.
	 */
	private int anio;
	private Long idCategoria;
	private Long idFormato;
	private Long idGenero;
	/**
	 * Defaults to false when the no-arg constructor is used.
	 */
	private boolean check;
	private String consulta;
	private int indice;
	private int numRes;
	
	/**
	 * Stored by reference in both the constructor and setTipoProductos, so later changes to the
	 * caller's list show through this object.
	 */
	private List<Integer> tipoProductos;

	/**
	 * Leaves every reference field null and the numeric and boolean fields at 0 and false.
	 */
	public BusquedaAvanzadaBO() {
		
	}
	
	/**
	 * Takes the values in the order the fields are declared. Because indice and numRes are
	 * adjacent int parameters, swapping them still compiles.
	 */
	public BusquedaAvanzadaBO(Long idEntidad, String titulo, String director,
			String actor, String descripcion, int anio, Long idCategoria,
			Long idFormato, Long idGenero, boolean check, String consulta, int indice, 
			int numRes, List<Integer> tipoProductos) {
		super();
		this.idEntidad = idEntidad;
		this.titulo = titulo;
		this.director = director;
		this.actor = actor;
		this.descripcion = descripcion;
		this.anio = anio;
		this.idCategoria = idCategoria;
		this.idFormato = idFormato;
		this.idGenero = idGenero;
		this.check = check;
		this.consulta = consulta;
		this.indice = indice;
		this.numRes = numRes;
		this.tipoProductos = tipoProductos;
	}

	public Long getIdEntidad() {
		return idEntidad;
	}

	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	
	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getAnio() {
		return anio;
	}

	public void setAnio(int anio) {
		this.anio = anio;
	}

	public Long getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(Long idCategoria) {
		this.idCategoria = idCategoria;
	}

	public Long getIdFormato() {
		return idFormato;
	}

	public void setIdFormato(Long idFormato) {
		this.idFormato = idFormato;
	}
	public Long getIdGenero() {
		return idGenero;
	}

	public void setIdGenero(Long idGenero) {
		this.idGenero = idGenero;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	
	public String getConsulta() {
		return consulta;
	}

	public void setConsulta(String consulta) {
		this.consulta = consulta;
	}
	
	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public int getNumRes() {
		return numRes;
	}

	public void setNumRes(int numRes) {
		this.numRes = numRes;
	}

	public List<Integer> getTipoProductos() {
		return tipoProductos;
	}

	public void setTipoProductos(List<Integer> tipoProductos) {
		this.tipoProductos = tipoProductos;
	}
}
