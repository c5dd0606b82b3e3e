/*
 * Holds the app's shared constant values: REST endpoint names used with URL_BASE, keys for intent
 * extras and shared preferences, service class names and message codes, timing values, and
 * product-type and theme codes. Build-dependent values go through switchBuildType, which returns
 * its third argument, so each such constant takes its release value. Some constants in different
 * groups hold the same string, such as "check", "tipo", "titulo" and "con".
 */
package es.braratra.util;

public class Constantes {

    /**
     * All three variants are the same URL. The system property ayna.url_base, when set, takes its
     * place.
     */
    public static final String URL_BASE = System.getProperty("ayna.url_base", switchBuildType("https://service.example/AynaGest/rest/aynarest/",
            "https://service.example/AynaGest/rest/aynarest/",
            "https://service.example/AynaGest/rest/aynarest/"));

    /**
     * Endpoint names have no leading slash; URL_BASE ends with one.
     */
    public static final String URL_LOGIN = "login";

    public static final String URL_REQUIERE_LOGIN = "requiereLogin";

    public static final String URL_CATEGORIAS = "categorias";

    public static final String URL_FORMATOS = "formatos";

    public static final String URL_DESCARGA = "descarga";

    public static final String URL_GENEROS = "generos";

    public static final String URL_SINCRO = "peticion";

    public static final String URL_CHECK = "check";

    public static final String URL_TAMANIO = "tamanio";


    //Parametros
    public static final String PARAMS_INIT_GRAB = "inicio_grabacion";
    public static final String PARAMS_AUDIODESCRIPCION = "audiodescipcion";
    public static final String PARAMS_MODIFI = "modifi";
    public static final String PARAMS_ACTIVITY = "activity";
    public static final String PARAMS_TIEMPO_SINC = "tiempo_sincronizacion";
    public static final String PARAMS_SERVICE_SINC = "service_sinc";
    public static final String PARAMS_MAX_ITEM = "max_item";
    public static final String PARAMS_TITULOS_SIZE = "titulo_size";
    public static final String PARAMS_TITULO_BO = "titulo_bo";
    public static final String PARAMS_PRODUCTO = "producto";
    public static final String PARAMS_PRODUCTO_LIST = "producto_list";
    public static final String PARAMS_PRODUCTO_SIM = "producto_sim";
    /**
     * Same value as URL_CHECK.
     */
    public static final String PARAMS_CHECK = "check";
    public static final String PARAMS_TIPO = "tipo";
    public static final String PARAMS_CATEGORIA_BO = "categoria_bo";
    /**
     * Same value as URL_CON.
     */
    public static final String PARAMS_CON = "con";
    public static final String PARAMS_HUELA = "huella";
    public static final String PARAMS_TITULO_NAME = "titulo_name";
    public static final String PARAMS_BUSQUEDA_AVANZADA = "busqueda_avanzada";
    public static final String PARAMS_CERRAR_SESSION = "cerrarSession";
    public static final String PARAMS_NAVIGATION = "NAVIGATION";
    /**
     * AynaNotificationService sets this to true when it routes a detail push through SplashAct.
     */
    public static final String PARAMS_NOTIFICACION = "notificacion";
    public static final String PARAMS_ONLINE = "online";
    public static final String PARAMS_SUBTITULO = "subtitulo";
    /**
     * Key read from a push's data payload: its presence makes the push open the detail screen, and
     * its value is parsed as an int for the notification id. It is also the extra key for that
     * title and equals URL_TITULO.
     */
    public static final String PARAMS_TITULO = "titulo";

    //Shared preferences
    public static final String SP_PASS = "sp_pass";
    public static final String SP_USUARIO = "sp_usuario";
    public static final String SP_USUARIO_LOG = "sp_usuario_log";
    public static final String SP_USUARIO_OCTOPUS = "sp_usuario_octopus";
    public static final String SP_NOTIFICATION = "sp_notification";
    public static final String SP_ONLINE = "sp_online";
    public static final String SP_PASS_SESSION = "sp_pass_session";
    public static final String SP_REMEMBER = "sp_remember";
    public static final String SP_FULL_SCREEN = "sp_full_screen";
    public static final String SP_VIBRATION = "sp_vibration";
    public static final String SP_PRODUCTO_ACTUAL = "sp_producto_actual";
    public static final String SP_THEME = "sp_theme";
    public static final String NOTIFICATIONS_AT_STARTUP="notification_at_startup";

    /**
     * Service class names are held as plain strings, so renaming or moving those classes does not
     * update them.
     */
    public static final String SUBTITULO_SERVICE_NAME = "es.braratra.ayna.service.SubtituloService";

    public static final String MY_SERVICE_NAME = "es.braratra.ayna.service.SincroniceService";

    public static final String SERVICE_SINCRONICE = "sincronice";
    public static final String SERVICE_START = "start";
    public static final String SERVICE_STOP = "stop";
    public static final String SERVICE_PARAMS_INFO = "params_service_info";
    public static final String SERVICE_PARAMS_MENSAGE = "params_service_mensage";
    public static final String SERVICE_PARAMS_OPCION = "params_service_opcion";
    public static final String SERVICE_PARAMS_TEXT = "params_service_text";
    public static final String SERVICE_PARAMS_VISIBILITY = "params_service_visibility";
    public static final String SERVICE_PARAMS_VISIBILITY_REPRODUCE = "params_service_visibility_reproduce";
    public static final String SERVICE_PARAMS_SIZE = "params_service_size";
    public static final String SERVICE_PARAMS_TIME = "params_service_time";
    public static final String SERVICE_PARAMS_TITULO = "params_service_titulo";
    public static final String SERVICE_PARAMS_VISIBILITY_SINCRO = "params_service_visibility_sincro";
    public static final String SERVICE_PARAMS_TEXT_SINCRO = "params_service_text_sincro";
    public static final String SERVICE_PARAMS_TEXT_REPRODUCE = "params_service_text_reproduce";
    public static final String PARAMS_SHOW_TOP_NOTIFICATION = "show_top_notification";

    /**
     * Message codes are distinct ints; the numbering skips 6 and 7.
     */
    public static final int SERVICE_SHOW_PDIALOG = 1;
    public static final int SERVICE_DISSMIS_PDIALOG = 2;
    public static final int SERVICE_SHOW_TOAST = 3;
    public static final int SERVICE_SHOW_DIALOG = 4;
    public static final int SERVICE_DISSMIS_DIALOG = 5;
    public static final int SERVICE_TV_INFO = 8;
    public static final int SERVICE_SET_SINCRONIZADO = 9;
    public static final int SERVICE_CRONOMETRO_START = 10;
    public static final int SERVICE_CRONOMETRO_STOP = 11;
    public static final int SERVICE_INFO_TIME = 12;
    public static final int SERVICE_FIN = 13;

    public static final String CATEGORIAS_TODAS = "Todas";

    public static final String URL_IMAGE = "https://service.example/AynaGest/resources/images/CategoriaTotal.png";

    public static final String URL_IMAGE_CAT_DEF = "https://service.example/AynaGest/resources/images/CategoriaDefault.png";

    public static final String URL_INFORMACION = switchBuildType("http://service.example/Help/indexAndroid.xhtml",
            "http://service.example/Help/indexAndroid.xhtml",
            "http://service.example/Help/indexAndroid.xhtml");

    /**
     * Resolves to CustomizeConstants.ENTIDAD_PRO, as switchBuildType returns its third argument.
     */
    public static final Integer ENTIDAD = switchBuildType(CustomizeConstants.ENTIDAD_DEV,
            CustomizeConstants.ENTIDAD_PRE,
            CustomizeConstants.ENTIDAD_PRO);

    public static final Integer NUM_PAG = 20;

    public static final String URL_NUM_RES = "numRes";
    public static final String URL_PROD = "prod";
    public static final String URL_PELI = "peli";

    public static final String URL_IND = "ind";

    public static final String URL_HUELLA = "huellas";

    /**
     * These two Integer values are copied by TIPO_PRODUCTO_SUBTITULO and
     * TIPO_PRODUCTO_AUDIODESCRIPCION below, so changing one here changes the matching product type
     * too.
     */
    public static final Integer SITE_AUDESC = 1;
    public static final Integer SITE_ONLINE = 2;

    public static final String URL_TITULO_CATEGORIA = "titulosCategorias";
    public static final String URL_TITULOS_TIPO = "titulosTipo";
    public static final String URL_ENTIDAD = "ent";
    public static final String URL_TIPO = "tipo";

    public static final String URL_TITULO = "titulo";
    public static final String URL_BUSQUEDA_TITULOS = "busquedaTitulos";

    /**
     * Same value as RUTA_SAVE_PRODUCTOS; the trailing slash lets a file name be appended directly.
     */
    public static final String DIR_PROYECT = "/audesc/";

    /**
     * The 3gp extension matches the THREE_GPP output format that AudioRecord sets.
     */
    public static final String TEMP_FILE_GRAB = "temp.3gp";

    public static final String AUDIO_SERVICE_NAME = "es.braratra.ayna.service.AudioService";

    public static final String RUTA_SAVE_PRODUCTOS = "/audesc/";

    /**
     * Starts with a slash, so it is appended to a directory path that has none at its end.
     */
    public static final String AUDIO_JSON_NAME = "/audios.json";

    /**
     * Like USUARIO_DEFECTO and PASS_DEFECTO below, this takes the CustomizeConstants value whose
     * name ends in PRO.
     */
    public static final String CABECERA_USUARIO_SPRING_SECURITY = switchBuildType(CustomizeConstants.CABECERA_USUARIO_SPRING_SECURITY_DEV,
            CustomizeConstants.CABECERA_USUARIO_SPRING_SECURITY_PRE,
            CustomizeConstants.CABECERA_USUARIO_SPRING_SECURITY_PRO);

    /**
     * switchBuildType does not read these build type names; they are only available to other code.
     */
    public static final String BUILD_TYPE_DEV = "debug";
    public static final String BUILD_TYPE_DEV_REL = "";
    public static final String BUILD_TYPE_DEV_PRE = "DEV";
    public static final String BUILD_TYPE_PRE = "preproduction";
    public static final String BUILD_TYPE_PRE_PRE = "PRE";
    public static final String BUILD_TYPE_REL = "release";

    public static final int SERVER_TIME = 15000; //tiempo max para realizar una consulta

    public static final int SYNCRO_TIME = 300000; //tiempo para que se realice una sincronizacion

    /**
     * AudioRecord passes this to MediaRecorder.setMaxDuration, which takes milliseconds, so 6000
     * means 6 seconds.
     */
    public static final int RECORD_TIME = 6000; //tiempo para grabar

    public static final String URL_CON = "con";

    public static final String TEXT_CARACTERES_SUBTITULOS = "ABCDEFGHYJKLMNÑOQRSTUVWYZABCDEFGHYJKLMN";

    public static final String USUARIO_DEFECTO = switchBuildType(CustomizeConstants.USUARIO_DEFECTO_DEV,
            CustomizeConstants.USUARIO_DEFECTO_PRE,
            CustomizeConstants.USUARIO_DEFECTO_PRO);

    public static final String PASS_DEFECTO = switchBuildType(CustomizeConstants.PASS_DEFECTO_DEV,
            CustomizeConstants.PASS_DEFECTO_PRE,
            CustomizeConstants.PASS_DEFECTO_PRO);

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, so the 24-hour comment holds when the value is read as
     * milliseconds; it is a long, unlike the int timing values above.
     */
    public static final long WS_LOCAL = 86400000; //24 horas

    public static final String SQLITE_TABLE = "SQLITE_TABLE";

    public static final String SQLITE_PRIMARY_KEY = "PRIMARY_KEY";

    /**
     * Distinct from PARAMS_TITULO, whose value is "titulo".
     */
    public static final String ID_TITULO = "idTitulo";

    public static final String PARAMS_NOTIFICATION_TOPICS="news";

    /**
     * These three flags are copied from CustomizeConstants when the class is initialized.
     */
    public static final Boolean TIPO_PRODUCTOS_SUB = CustomizeConstants.SUBTITULO_ENABLED;
    public static final Boolean TIPO_PRODUCTOS_AUDIODESC = CustomizeConstants.AUDIODESCRIPCION_ENABLED;
    public static final Boolean TIPO_PRODUCTOS_AUDIOTITULO = CustomizeConstants.AUDIOTITULO_ENABLED;

    /**
     * Subtitle is 1 and audiodescription is 2, the same values as SITE_AUDESC and SITE_ONLINE;
     * audiotitle is 3 and has no site counterpart. Being Integer objects, these should be compared
     * with equals rather than ==.
     */
    public static final Integer TIPO_PRODUCTO_SUBTITULO = SITE_AUDESC;
    public static final Integer TIPO_PRODUCTO_AUDIODESCRIPCION = SITE_ONLINE;
    public static final Integer TIPO_PRODUCTO_AUDIOTITULO = 3;

    /**
     * Theme codes run from 1 to 5 and are distinct.
     */
    public static final int SYSTEM_THEME = 1;
    public static final int WHITE_ON_BLACK_THEME = 2;
    public static final int BLACK_ON_WHITE_THEME = 3;
    public static final int YELLOW_ON_BLUE_THEME = 4;
    public static final int RED_THEME = 5;

    // values in order: dev, pre, rel; always the rel value is used
    public static <T> T switchBuildType(T dev, T pre, T rel) {
        return rel;
    }

}
