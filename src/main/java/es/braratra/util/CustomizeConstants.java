package es.braratra.util;

/**
 * Valores de esta versión de la aplicación que lee Constantes: entidad, credenciales por defecto y
 * qué partes están activas. Los valores dev, pre y pro son iguales.
 */
public class CustomizeConstants {

	public static final Integer ENTIDAD_DEV = 1;
	public static final Integer ENTIDAD_PRE = 1;
	public static final Integer ENTIDAD_PRO = 1;

	/**
	 * Prefijo del usuario en las llamadas de un usuario que ha hecho login.
	 */
	public static final String CABECERA_USUARIO_SPRING_SECURITY_DEV = "movil_";
	public static final String CABECERA_USUARIO_SPRING_SECURITY_PRE = "movil_";
	public static final String CABECERA_USUARIO_SPRING_SECURITY_PRO = "movil_";

	/**
	 * Credenciales de las llamadas que se hacen antes del login.
	 */
	public static final String USUARIO_DEFECTO_DEV = "invitado";
	public static final String USUARIO_DEFECTO_PRE = "invitado";
	public static final String USUARIO_DEFECTO_PRO = "invitado";
	public static final String PASS_DEFECTO_DEV = "invitado";
	public static final String PASS_DEFECTO_PRE = "invitado";
	public static final String PASS_DEFECTO_PRO = "invitado";

	// Productos: la pantalla de reproducción reproduce subtítulos y audiodescripción
	public static final Boolean SUBTITULO_ENABLED = true;
	public static final Boolean AUDIODESCRIPCION_ENABLED = true;
	public static final Boolean AUDIOTITULO_ENABLED = false;

	// Temas de configuración
	public static final boolean SYSTEM_THEME_ENABLED = true;
	public static final boolean WHITE_ON_BLACK_THEME_ENABLED = true;
	public static final boolean BLACK_ON_WHITE_THEME_ENABLED = true;
	public static final boolean YELLOW_ON_BLUE_THEME_ENABLED = true;
	public static final boolean RED_THEME_ENABLED = true;

	// Cabecera y pie
	public static final boolean HEADER_LOGO_ENABLED = true;
	public static final boolean INFORMATION_ENABLED = true;
	public static final boolean FOOTER_ICONS_ON_TINT_ENABLED = true;
	public static final boolean FOOTER_ICONS_OFF_TINT_ENABLED = true;
}
