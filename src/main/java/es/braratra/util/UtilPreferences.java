/*
 * Writes, reads and removes values in the preferences file "preferencias", each method building
 * its own ObscuredSharedPreferences wrapper around it. String, Boolean, Integer, Long and Float
 * values use the matching typed setter and getter. Any other object is stored as the JSON text
 * from Util.getJsonObject and read back through a Gson built by GsonUtil. A key must be read with
 * the type it was written with, because the requested type alone picks the getter.
 */
package es.braratra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class UtilPreferences {

	/**
	 * setPreferences(Context context, String nameObject, Object object)
	 */
	public static void setPreferences(final Context context, final String nameObject, final Object object) {
		final SharedPreferences settings = new ObscuredSharedPreferences(context, context.getSharedPreferences("preferencias", Context.MODE_PRIVATE));
		final SharedPreferences.Editor prefsPrivateEditor = settings.edit();

		if (object instanceof String) {
			prefsPrivateEditor.putString(nameObject, (String) object);
		} else if (object instanceof Boolean) {
			prefsPrivateEditor.putBoolean(nameObject, (Boolean) object);
		} else if (object instanceof Integer) {
			prefsPrivateEditor.putInt(nameObject, (Integer) object);
		} else if (object instanceof Long) {
			prefsPrivateEditor.putLong(nameObject, (Long) object);
		} else if (object instanceof Float) {
			prefsPrivateEditor.putFloat(nameObject, (Float) object);
		} else {
			prefsPrivateEditor.putString(nameObject, Util.getJsonObject(object));
		}
		// commit() writes synchronously on the calling thread.
		prefsPrivateEditor.commit();
	}

	/**
	 * getPreferences(Context context, String nombreStorage, Type nombrePojo)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object getPreferences(final Context context, final String nombreStorage, final Type nombrePojo) {

		final SharedPreferences settings = new ObscuredSharedPreferences(context, context.getSharedPreferences("preferencias", Context.MODE_PRIVATE));

		try {
			// A missing key gives a default: an empty string, false, or -1 for Integer, Long and
			// Float.
			if (nombrePojo.equals(String.class)) {
				return settings.getString(nombreStorage, "");
			} else if (nombrePojo.equals(Boolean.class)) {
				return settings.getBoolean(nombreStorage, false);
			} else if (nombrePojo.equals(Integer.class)) {
				return settings.getInt(nombreStorage, -1);
			} else if (nombrePojo.equals(Long.class)) {
				return settings.getLong(nombreStorage, -1);
			} else if (nombrePojo.equals(Float.class)) {
				return settings.getFloat(nombreStorage, -1);
			} else {
				final GsonUtil gson = new GsonUtil();

				final GsonBuilder builder = gson.getBuilder();
				final Gson gsonC = builder.create();
				final String jsonString = settings.getString(nombreStorage, "");
				// For a missing key jsonString is empty, and Gson's fromJson returns null for
				// empty input.
				return gsonC.fromJson(jsonString, nombrePojo);

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Reached only when reading or parsing throws, so callers get null instead of an
		// exception.
		return null;
	}

	public static void removePreference(final Context context, final String key) {
		final SharedPreferences settings = new ObscuredSharedPreferences(context, context.getSharedPreferences("preferencias", Context.MODE_PRIVATE));
		final SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.remove(key);
		prefsPrivateEditor.commit();
	}
}
