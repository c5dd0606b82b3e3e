/*
 * Maps a product to the ORMLite table "productos" and also carries extra fields that are never
 * stored. Only fields marked @DatabaseField become columns: idProducto is the primary key, and
 * titulo and formato are foreign references. Equality and hashing go by idProducto alone, as in
 * HuellaBO.
 */
package es.braratra.ayna.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import es.braratra.base.BaseBO;

import java.math.BigInteger;

@DatabaseTable(tableName = "productos")
public class ProductoBO extends BaseBO {

	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes this the table key, so ORMLite reads, updates and deletes rows by it. It is
	 * also the sole input of equals and hashCode.
	 */
	@DatabaseField(id = true)
	private Long idProducto;

	private Long idPelicula;

	private ArchivoBO contMovil;

	private BigInteger auxInt;

	private byte[] auxBlob;

	private String auxChar;
	
	@DatabaseField
	private Long idTipoProducto;
	
	@DatabaseField
	private String idioma;
	
	@DatabaseField
	private String tituloDatoVenta;
	
	/**
	 * Held as a Long rather than a date type, so it is stored as a plain number column.
	 */
	@DatabaseField
	private Long fechaActualizacion;
	
	/**
	 * foreign = true stores only the referenced title's key in column "titulo", and
	 * foreignColumnName names the TituloBO field to use. A loaded product therefore has a TituloBO
	 * with only that field filled unless it is refreshed.
	 */
	@DatabaseField(foreign = true, foreignColumnName = "idTitulo", columnName = "titulo")
	private TituloBO titulo;
	
	/**
	 * Works the same way as titulo, but for the format key in column "formato".
	 */
	@DatabaseField(foreign = true, foreignColumnName = "idFormato", columnName = "formato")
	private FormatoBO formato;
	
	@DatabaseField
	private String nombreFile;

	/**
	 * Sets every persisted field at once, while the non-persisted fields stay null.
	 */
	public ProductoBO(Long idProducto, Long idTipoProducto, String idioma,
			String tituloDatoVenta, Long fechaActualizacion, TituloBO titulo, FormatoBO formato, String nombreFile) {
		super();
		this.idProducto = idProducto;
		this.idTipoProducto = idTipoProducto;
		this.idioma = idioma;
		this.tituloDatoVenta = tituloDatoVenta;
		this.fechaActualizacion = fechaActualizacion;
		this.titulo = titulo;
		this.formato = formato;
		this.nombreFile = nombreFile;
	}

	/**
	 * ORMLite needs a no-argument constructor to build the objects it reads from the table.
	 */
	public ProductoBO() {
		super();
	}

	public ProductoBO(Long idProducto) {
		super();
		this.idProducto = idProducto;
	}

	public ProductoBO(Long idProducto, ArchivoBO contMovil) {
		super();
		this.idProducto = idProducto;
		this.contMovil = contMovil;
	}

	public Long getIdProducto() {
		return idProducto;
	}

	public void setIdProducto(Long idProducto) {
		this.idProducto = idProducto;
	}

	public Long getIdPelicula() {
		return idPelicula;
	}

	public void setIdPelicula(Long idPelicula) {
		this.idPelicula = idPelicula;
	}

	public ArchivoBO getContMovil() {
		return contMovil;
	}

	public void setContMovil(ArchivoBO contMovil) {
		this.contMovil = contMovil;
	}

	public BigInteger getAuxInt() {
		return auxInt;
	}

	public void setAuxInt(BigInteger auxInt) {
		this.auxInt = auxInt;
	}

	public byte[] getAuxBlob() {
		return auxBlob;
	}

	public void setAuxBlob(byte[] auxBlob) {
		this.auxBlob = auxBlob;
	}

	public String getAuxChar() {
		return auxChar;
	}

	public void setAuxChar(String auxChar) {
		this.auxChar = auxChar;
	}

	public Long getIdTipoProducto() {
		return idTipoProducto;
	}

	public void setIdTipoProducto(Long idTipoProducto) {
		this.idTipoProducto = idTipoProducto;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getTituloDatoVenta() {
		return tituloDatoVenta;
	}

	public void setTituloDatoVenta(String tituloDatoVenta) {
		this.tituloDatoVenta = tituloDatoVenta;
	}

	public Long getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Long fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	public TituloBO getTitulo() {
		return titulo;
	}

	public void setTitulo(TituloBO titulo) {
		this.titulo = titulo;
	}

	public FormatoBO getFormato() {
		return formato;
	}

	public void setFormato(FormatoBO formato) {
		this.formato = formato;
	}

	public String getNombreFile() {
		return nombreFile;
	}
	
	public void setNombreFile(String nombreFile) {
		this.nombreFile = nombreFile;
	}
	
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (this.idProducto != null ? this.idProducto.hashCode() : 0);
		return hash;
	}

	/**
	 * A ProductoBO with a null idProducto equals any other ProductoBO whose id is also null.
	 */
	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof ProductoBO)) {
			return false;
		}
		ProductoBO other = (ProductoBO) object;
		if ((this.idProducto == null && other.idProducto != null)
				|| (this.idProducto != null && !this.idProducto
						.equals(other.idProducto))) {
			return false;
		}
		return true;
	}
	
}
