package es.braratra.base;

import java.io.Serializable;

/**
 * Clase abstracta para que todos los objetos del modelo hereden de ella.
 *
 */
public abstract class BaseBO implements Serializable {

	public BaseBO() {
		super();
	}
}
