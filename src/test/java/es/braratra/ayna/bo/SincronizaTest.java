/*
 * Checks how parsed subtitle and audio-description data pick the index to resume at: it equals the
 * number of items that start before the given moment.
 */
package es.braratra.ayna.bo;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * Where playback resumes: the first line or clip that starts at or after the film's moment.
 */
public class SincronizaTest {

	@Test
	public void subtitlesResumeAtTheFirstLineThatStartsFromTheMoment() {
		SubtituloBO subtitulo = SubtituloBO.fromJson("{\"lineas\":[{\"start\":2.0,\"end\":3.0,\"text\":\"a\"},"
				+ "{\"start\":3.5,\"end\":4.5,\"text\":\"b\"},{\"start\":5.0,\"end\":6.5,\"text\":\"c\"}]}");

		// sincroniza takes milliseconds. 3400 is 3.4 s, which is past the start at 2.0 but before
		// 3.5, so it gives 1. Past the last start it gives the list size, 3.
		assertEquals(0, subtitulo.sincroniza(0));
		assertEquals(1, subtitulo.sincroniza(3400));
		assertEquals(2, subtitulo.sincroniza(3600));
		assertEquals(3, subtitulo.sincroniza(5100));
		// sincroniza2 takes seconds. 4.0 is past 2.0 and 3.5, so it gives 2. An empty list gives
		// 0.
		assertEquals(2, subtitulo.sincroniza2(4.0));
		assertEquals(3, subtitulo.sincroniza2(5.1));
		assertEquals(0, SubtituloBO.fromJson("{\"lineas\":[]}").sincroniza2(1.0));
	}

	@Test
	public void audioDescriptionResumesAtTheFirstClipThatStartsFromTheMoment() {
		AudioDescripcionesBO audios = new Gson().fromJson("{\"listAudios\":[{\"inicio\":2.0,\"fin\":3.0},{\"inicio\":6.0,\"fin\":8.0}]}",
				AudioDescripcionesBO.class);

		// In milliseconds, 2500 is past only the clip starting at 2.0, so it gives 1, and 6500 is
		// past both clips.
		assertEquals(0, audios.obtenerPosicionAudioActual(1500));
		assertEquals(1, audios.obtenerPosicionAudioActual(2500));
		assertEquals(2, audios.obtenerPosicionAudioActual(6500));
	}
}
