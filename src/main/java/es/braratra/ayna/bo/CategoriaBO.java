package es.braratra.ayna.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.braratra.base.BaseBO;

/**
 * Categoría de títulos. TituloBO la guarda por su idCategoria.
 */
@DatabaseTable(tableName = "categorias")
public class CategoriaBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Long idCategoria;
	@DatabaseField
	private String nombre;
	@DatabaseField
	private String urlImagen;

	public CategoriaBO() {
		super();
	}

	public CategoriaBO(Long idCategoria, String nombre, String urlImagen) {
		super();
		this.idCategoria = idCategoria;
		this.nombre = nombre;
		this.urlImagen = urlImagen;
	}

	public Long getIdCategoria() {
		return idCategoria;
	}

	public String getNombre() {
		return nombre;
	}

	public String getUrlImagen() {
		return urlImagen;
	}
}
