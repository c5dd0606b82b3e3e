/*
 * Part of the stand-in for the content server (see ServidorContenidos). Audio-fingerprint matching
 * is not rebuilt here: each fingerprint has a reference made from its id, as long as its film, and
 * a recording is placed where it stands in that reference.
 */
package es.braratra.standin;

import java.util.Arrays;
import java.util.Random;

public final class HuellaSonora {

	/** Bytes of reference per second of film. */
	public static final int BYTES_POR_SEGUNDO = 200;
	/** Bytes at the start of a recording that are looked for in the reference. */
	private static final int VENTANA = 64;

	private HuellaSonora() {
	}

	/**
	 * The reference of a fingerprint: the same bytes for the same id and length.
	 */
	public static byte[] referencia(long idHuella, int segundos) {
		byte[] referencia = new byte[segundos * BYTES_POR_SEGUNDO];
		new Random(idHuella).nextBytes(referencia);
		return referencia;
	}

	/**
	 * The second of the film where the recording starts, or null when it matches nowhere.
	 */
	public static Double situar(byte[] referencia, byte[] grabacion) {
		if (grabacion.length < VENTANA) {
			return null;
		}
		for (int inicio = 0; inicio + grabacion.length <= referencia.length; inicio++) {
			if (Arrays.equals(referencia, inicio, inicio + grabacion.length, grabacion, 0, grabacion.length)) {
				return inicio / (double) BYTES_POR_SEGUNDO;
			}
		}
		return null;
	}
}
