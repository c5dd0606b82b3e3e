/*
 * Runs three Util helpers under Robolectric: the identity-number check, the email builder with
 * image attachments, and decimal truncation under a locale that writes a decimal comma.
 */
package es.braratra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import es.braratra.ayna.AppTest;

public class UtilTest extends AppTest {

	@Test
	public void aNieWithItsLetterPassesTheIdentityCheckAndAWrongLetterFails() {
		assertTrue(Util.validarNIE_NIF_CIF("X1234567L"));
		// A lower-case prefix and letter still pass, so the check does not depend on case.
		assertTrue(Util.validarNIE_NIF_CIF("y1234567x"));
		// Same digits as the first case with a different final letter: the control letter is
		// checked, not only the format.
		assertFalse(Util.validarNIE_NIF_CIF("X1234567T"));
	}

	@Test
	public void anEmailSharesItsImagesByContentUri() throws IOException {
		// A set-up Activity lets the shadow record the intent that Util.email starts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File imagen = new File(activity.getFilesDir(), "captura.png");
		assertTrue(imagen.createNewFile());

		Util.email(activity, "a@b.es", null, "Asunto", "Texto", Collections.singletonList(imagen.getPath()));

		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
		// attachments are read from that inner intent.
		Intent enviar = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> adjuntos = enviar.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("content", adjuntos.get(0).getScheme());
		// Without the read grant, the app receiving the content URI could not open the image.
		assertTrue((enviar.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void truncatingADecimalWorksWhereTheLocaleWritesAComma() {
		Locale antes = Locale.getDefault();
		// Under es-ES, 3.14 is written as 3,14, so a result that went through locale formatting
		// could differ from 3.14.
		Locale.setDefault(new Locale("es", "ES"));
		try {
			assertEquals(3.14, Util.truncateDecimal("0.00", 3.14159), 0);
		} finally {
			// Restores the default locale so later tests in the same JVM are not affected.
			Locale.setDefault(antes);
		}
	}
}
