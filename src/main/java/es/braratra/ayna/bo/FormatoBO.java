package es.braratra.ayna.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.braratra.base.BaseBO;

/**
 * Formato de un producto o de una huella. ProductoBO lo guarda por su idFormato.
 */
@DatabaseTable(tableName = "formatos")
public class FormatoBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Long idFormato;
	@DatabaseField
	private String nombre;

	public FormatoBO() {
		super();
	}

	public FormatoBO(Long idFormato, String nombre) {
		super();
		this.idFormato = idFormato;
		this.nombre = nombre;
	}

	public Long getIdFormato() {
		return idFormato;
	}

	public String getNombre() {
		return nombre;
	}
}
