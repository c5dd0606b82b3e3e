/*
 * Part of the stand-in for the content server (see ServidorContenidos): surefire runs this listener
 * before the tests and the start example. It starts the stand-in on this machine's loopback and
 * points the app at it through the ayna.url_base setting.
 */
package es.braratra.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;

public class ArrancaServidor extends RunListener {

	private static ServidorContenidos servidor;

	@Override
	public synchronized void testRunStarted(Description description) throws IOException {
		if (servidor == null) {
			servidor = new ServidorContenidos(new File("stubs/server/data"));
			System.setProperty("ayna.url_base", servidor.getUrlBase());
		}
	}
}
