package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class GeneroBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	private Long idGenero;
	private String nombre;

	public Long getIdGenero() {
		return idGenero;
	}

	public String getNombre() {
		return nombre;
	}
}
