/*
 * Describes a huella record linked to a film id, with a language and a format, and builds a short
 * display text from those two. Equality and hashing use only idHuella.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class HuellaBO extends BaseBO {

	private static final long serialVersionUID = 1L;

	private Long idHuella;

	private Long idPelicula;

	private String idioma;

	private FormatoBO formato;

	public HuellaBO() {
		super();
	}

	/**
	 * The hash is the idHuella hash, or 0 when it is null, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (this.idHuella != null ? this.idHuella.hashCode() : 0);
		return hash;
	}

	/**
	 * Two instances whose idHuella are both null count as equal, and idPelicula, idioma and
	 * formato never affect the result.
	 */
	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof HuellaBO)) {
			return false;
		}
		HuellaBO other = (HuellaBO) object;
		if ((this.idHuella == null && other.idHuella != null)
				|| (this.idHuella != null && !this.idHuella
						.equals(other.idHuella))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "es.braratra.ayna.rest.vo.Huella[ pKId=" + idHuella + " ]";
	}

	public Long getIdHuella() {
		return idHuella;
	}

	public void setIdHuella(Long idHuella) {
		this.idHuella = idHuella;
	}

	public void setIdPelicula(Long idPelicula) {
		this.idPelicula = idPelicula;
	}

	public Long getIdPelicula() {
		return idPelicula;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getIdioma() {
		return idioma;
	}

	public FormatoBO getFormato() {
		return formato;
	}

	public void setFormato(FormatoBO formato) {
		this.formato = formato;
	}
	
	/**
	 * Joins the language and the format name with a space, so "es" and "DVD" give "es DVD". A null
	 * or empty language gives just "DVD". A missing format or name leaves the language, or "" if
	 * that is null too.
	 */
	public String getInformacion() {
		String info = "";
		if (this.getIdioma()!=null){
			info = this.getIdioma();
		}
		if (this.getFormato()!=null && this.getFormato().getNombre()!=null && info.equalsIgnoreCase("")){
			info = this.getFormato().getNombre();
		} else if (this.getFormato()!=null && this.getFormato().getNombre()!=null) {
			info = info+ " "+this.getFormato().getNombre();
		}
		return info;
	}
}
