package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

public class UsuarioBO extends BaseBO {
	private static final long serialVersionUID = 1L;

	private String nick;

	public String getNick() {
		return nick;
	}
}
