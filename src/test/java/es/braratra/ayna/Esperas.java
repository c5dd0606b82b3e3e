package es.braratra.ayna;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * The app's AsyncTasks run on real background threads and post their results to the main looper,
 * which a Robolectric test runs by hand: this runs it until the condition holds.
 */
public final class Esperas {

	private Esperas() {
	}

	public static void hasta(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > limite) {
				fail("condition not reached in 20 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
