package es.braratra.ayna.bo;

/**
 * Estado de una respuesta del servidor: el código "0" es éxito.
 */
public class ErrorBO {
	private String codError;
	private String descripcion;

	public ErrorBO(String codError, String descripcion) {
		this.codError = codError;
		this.descripcion = descripcion;
	}

	public String getCodError() {
		return codError;
	}

	public String getDescripcion() {
		return descripcion;
	}
}
