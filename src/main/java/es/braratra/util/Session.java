package es.braratra.util;

import android.content.Context;

import es.braratra.ayna.bo.ProductoActualBO;
import es.braratra.ayna.bo.UsuarioBO;

/**
 * Datos de la sesión guardados en las preferencias: el usuario que ha hecho login, el md5 de su
 * contraseña y el producto que se está reproduciendo. Guardar null deja la clave vacía, y un
 * objeto vacío se lee como null.
 */
public class Session {

	public static UsuarioBO getUsuario(Context context) {
		return (UsuarioBO) UtilPreferences.getPreferences(context, Constantes.SP_USUARIO_LOG, UsuarioBO.class);
	}

	public static void setUsuario(UsuarioBO usuario, Context context) {
		UtilPreferences.setPreferences(context, Constantes.SP_USUARIO_LOG, usuario);
	}

	public static String getPass(Context context) {
		return (String) UtilPreferences.getPreferences(context, Constantes.SP_PASS_SESSION, String.class);
	}

	public static void setPass(String pass, Context context) {
		UtilPreferences.setPreferences(context, Constantes.SP_PASS_SESSION, pass);
	}

	public static ProductoActualBO getProductoActual(Context context) {
		return (ProductoActualBO) UtilPreferences.getPreferences(context, Constantes.SP_PRODUCTO_ACTUAL, ProductoActualBO.class);
	}

	public static void setProductoActual(ProductoActualBO productoActual, Context context) {
		UtilPreferences.setPreferences(context, Constantes.SP_PRODUCTO_ACTUAL, productoActual);
	}
}
