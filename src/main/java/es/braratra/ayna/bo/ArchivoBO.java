package es.braratra.ayna.bo;

import es.braratra.base.BaseBO;

/**
 * Fichero de un producto para el móvil (ProductoBO.contMovil).
 */
public class ArchivoBO extends BaseBO {
	private static final long serialVersionUID = 1L;
}
