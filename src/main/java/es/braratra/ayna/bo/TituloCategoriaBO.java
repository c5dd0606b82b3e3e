/*
 * Pairs a category with a title count in memory; unlike TituloBO it carries no ORMLite
 * annotations, so it is not mapped to any table by itself.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class TituloCategoriaBO extends BaseBO{

	private CategoriaBO tipotitulo;
	private Integer numTitulos;
	
	public TituloCategoriaBO() {
		super();
	}

	public TituloCategoriaBO(CategoriaBO tpotitulo, Integer repetidos) {
		super();
		this.tipotitulo = tpotitulo;
		this.numTitulos = repetidos;
	}

	public CategoriaBO getTipotitulo() {
		return tipotitulo;
	}

	public void setTipotitulo(CategoriaBO tipotitulo) {
		this.tipotitulo = tipotitulo;
	}

	public Integer getNumTitulos() {
		return numTitulos;
	}

	public void setNumTitulos(Integer numTitulos) {
		this.numTitulos = numTitulos;
	}
	
	
	
	
}
