package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

/**
 * Una línea de subtítulo: empieza y acaba en segundos de la película.
 */
public class LineaBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	private double start;
	private double end;
	private String text;

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}

	/**
	 * Segundos que la línea está en pantalla.
	 */
	public double getDuration() {
		return end - start;
	}
}
