/*
 * Bundles the outcome of a login: an error code, its description and the user returned.
 */
package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class LoginBO extends BaseBO {
	
	private int codError;
	private String descError;	
	private UsuarioBO usuario;
	
	/**
	 * This is the only constructor, so every instance needs all three values up front; the setters
	 * can change them afterwards.
	 */
	public LoginBO(int codError, String descError, UsuarioBO usuario) {
		super();
		this.codError = codError;
		this.descError = descError;
		this.usuario = usuario;
	}


	public int getCodError() {
		return codError;
	}


	public String getDescError() {
		return descError;
	}


	public UsuarioBO getUsuario() {
		return usuario;
	}


	public void setCodError(int codError) {
		this.codError = codError;
	}


	public void setDescError(String descError) {
		this.descError = descError;
	}


	public void setUsuario(UsuarioBO usuario) {
		this.usuario = usuario;
	}	


}
