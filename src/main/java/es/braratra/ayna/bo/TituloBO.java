/*
 * Holds one title record, mapped by ORMLite to the titulos table and readable from JSON with Gson.
 * Identity rests on idTitulo alone: equals and hashCode ignore every other field, so two objects
 * with the same id compare equal even if their text differs. The category is stored as a foreign
 * key, while urlImagen exists only in memory and in JSON, with no column of its own.
 */
package es.braratra.ayna.bo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.braratra.base.BaseBO;

import java.lang.reflect.Type;
import java.util.List;

@DatabaseTable(tableName = "titulos")
public class TituloBO extends BaseBO{

	private static final long serialVersionUID = 1L;

	/**
	 * With id = true rather than generatedId, ORMLite expects the caller to set this key before
	 * create; the database does not assign it.
	 */
	@DatabaseField(id = true) 
	private Long idTitulo;
	@DatabaseField
	private String titulo;
	@DatabaseField
	private String pais;
	@DatabaseField
	private String director;
	@DatabaseField
	private String actores;
	@DatabaseField
	private String sinopsis;
	@DatabaseField
	private Integer anio;
	@DatabaseField
	private Long duracion;
	/**
	 * ORMLite writes only the referenced category's idCategoria value into column categoria; after
	 * a query, unless the category is refreshed, the loaded CategoriaBO carries just that key.
	 */
	@DatabaseField(columnName="categoria", foreign=true, foreignColumnName="idCategoria")
	private CategoriaBO categoria;
	@DatabaseField
	private String genero;
	
	/**
	 * Has no DatabaseField annotation, so ORMLite does not persist it, but Gson still fills it
	 * from JSON by field name.
	 */
	private String urlImagen;
	
	
	
    public TituloBO() {
    }
        
    public TituloBO(Long idTitulo) {
        this.idTitulo = idTitulo;
    }

    public TituloBO(Long idTitulo, String titulo, String pais, String director) {
        this.idTitulo = idTitulo;
        this.titulo = titulo;
        this.pais = pais;
        this.director = director;
    }
    
    public TituloBO(Long idTitulo, String titulo, String pais, String director,
    				String actores, String sinopsis, Integer anio, Long duracion,
    				CategoriaBO categoria, String genero) {
        this.idTitulo = idTitulo;
        this.titulo = titulo;
        this.pais = pais;
        this.director = director;
        this.actores = actores;
        this.sinopsis = sinopsis;
        this.anio = anio;
        this.duracion = duracion;
        this.categoria = categoria;
        this.genero = genero;
    }

    /**
     * The hash uses only idTitulo, matching equals; a null id hashes to 0, so all titles without
     * an id land in the same bucket.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idTitulo != null ? idTitulo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TituloBO)) {
            return false;
        }
        TituloBO other = (TituloBO) object;
        // Returns false for a null id against a non-null one, or for unequal non-null ids; two
        // null ids fall through and count as equal.
        if ((this.idTitulo == null && other.idTitulo != null) || (this.idTitulo != null && !this.idTitulo.equals(other.idTitulo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "es.braratra.ayna.rest.vo.Pelicula[ Titulo=" + titulo + " ]";
    }


	public Long getIdTitulo() {
		return idTitulo;
	}


	public void setIdTitulo(Long idTitulo) {
		this.idTitulo = idTitulo;
	}


	public String getTitulo() {
		return titulo;
	}


	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}


	public String getPais() {
		return pais;
	}


	public void setPais(String pais) {
		this.pais = pais;
	}


	public String getDirector() {
		return director;
	}


	public void setDirector(String director) {
		this.director = director;
	}


	public String getActores() {
		return actores;
	}


	public void setActores(String actores) {
		this.actores = actores;
	}


	public String getSinopsis() {
		return sinopsis;
	}


	public void setSinopsis(String sinopsis) {
		this.sinopsis = sinopsis;
	}


	public Integer getAnio() {
		return anio;
	}


	public void setAnio(Integer anio) {
		this.anio = anio;
	}


	public Long getDuracion() {
		return duracion;
	}


	public void setDuracion(Long duracion) {
		this.duracion = duracion;
	}


	public String getGenero() {
		return genero;
	}


	public void setGenero(String genero) {
		this.genero = genero;
	}

	/**
	 * Parses a JSON array of title objects into a list. The anonymous TypeToken subclass keeps the
	 * List<TituloBO> element type that erasure would drop, so Gson builds TituloBO instances
	 * rather than generic maps.
	 */
	public static List<TituloBO> getJSon(String json){
		Type pt = new TypeToken<List<TituloBO>>(){}.getType();
		return new Gson().fromJson(json, pt);
	}

	public void setCategoria(CategoriaBO categoria) {
		this.categoria = categoria;
	}

	public CategoriaBO getCategoria() {
		return categoria;
	}

	public String getUrlImagen() {
		return urlImagen;
	}

	public void setUrlImagen(String urlImagen) {
		this.urlImagen = urlImagen;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}


}
