package es.braratra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

import es.braratra.ayna.AppTest;

public class UtilTest extends AppTest {

	@Test
	public void aNieWithItsLetterPassesTheIdentityCheckAndAWrongLetterFails() {
		assertTrue(Util.validarNIE_NIF_CIF("X1234567L"));
		assertTrue(Util.validarNIE_NIF_CIF("y1234567x"));
		assertFalse(Util.validarNIE_NIF_CIF("X1234567T"));
	}

	@Test
	public void truncatingADecimalWorksWhereTheLocaleWritesAComma() {
		Locale antes = Locale.getDefault();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			assertEquals(3.14, Util.truncateDecimal("0.00", 3.14159), 0);
		} finally {
			Locale.setDefault(antes);
		}
	}
}
