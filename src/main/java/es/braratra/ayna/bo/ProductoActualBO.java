/*
 * Groups a HuellaBO, a ProductoBO and a TituloBO in one object, with no logic of its own.
 */
package es.braratra.ayna.bo;

public class ProductoActualBO {
	private HuellaBO huella;
	private ProductoBO producto;
	private TituloBO titulo;
	public ProductoActualBO (){		
	}
	
	/**
	 * The parameter named idHuella takes a whole HuellaBO, not an id, and it is stored as huella.
	 */
	public ProductoActualBO(HuellaBO idHuella, ProductoBO producto,
			TituloBO titulo) {
		super();
		this.huella = idHuella;
		this.producto = producto;
		this.titulo = titulo;
	}

	
	public HuellaBO getHuella() {
		return huella;
	}
	public void setHuella(HuellaBO idHuella) {
		this.huella = idHuella;
	}
	public ProductoBO getProducto() {
		return producto;
	}
	public void setProducto(ProductoBO producto) {
		this.producto = producto;
	}
	public TituloBO getTitulo() {
		return titulo;
	}
	public void setTitulo(TituloBO titulo) {
		this.titulo = titulo;
	}
	
}
