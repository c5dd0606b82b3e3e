package es.braratra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fechas {

	/**
	 * Da formato a la fecha con el patrón de SimpleDateFormat, por ejemplo "HH:mm:ss:SSS".
	 */
	public static String formatPersonalFecha(String patron, Date fecha) {
		return new SimpleDateFormat(patron, Locale.getDefault()).format(fecha);
	}
}
