/*
 * Wraps a single flag telling whether login is required; the no-arg constructor leaves it false.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class RequiereLoginBO extends BaseBO {

	private static final long serialVersionUID = 1L;
	private boolean requiere;
	

	public boolean isRequiere() {
		return requiere;
	}

	public void setRequiere(boolean requiere) {
		this.requiere = requiere;
	}

	public RequiereLoginBO(boolean requiere) {
		super();
		this.requiere = requiere;
	}

	public RequiereLoginBO() {
		super();
	}
}
