/*
 * Static helpers for files in the app's private storage: they write a string or a byte array to a
 * named file, resolve a private file name to a File, show an image file in an ImageView, and copy
 * one open file stream into another through NIO channels. The methods share no state. The write
 * helpers catch I/O exceptions and return false. copyFile lets IOException reach its caller.
 */
package es.braratra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class UtilFile {

	/**
	 * setImageFromFile(File file, ImageView imageView)
	 */
	public static void setImageFromFile(final File file, final ImageView imageView) {
		final Bitmap bitmap = Util.convertFileToBitmap(file);
		// A null bitmap leaves whatever the ImageView already shows.
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

	/**
	 * createFilePublicStorage(Activity activity, String path, String textdata)
	 */
	public static Boolean createFilePublicStorage(final Activity activity, final String path, final String textdata) {
		try {
			activity.getApplicationContext();
			// MODE_PRIVATE truncates an existing file of the same name, so each call replaces its
			// contents. The name is resolved inside the app's files directory and must be a plain
			// file name.
			final FileOutputStream fos = activity.openFileOutput(path, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset, so the bytes written depend on that
			// setting.
			fos.write(textdata.getBytes());
			fos.close();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * createFilePrivateStorage(Activity activity, String nombreFichero, byte[] data)
	 */
	public static Boolean createFilePrivateStorage(final Activity activity, final String nombreFichero, final byte[] data) {
		try {
			activity.getApplicationContext();
			final FileOutputStream os = activity.openFileOutput(nombreFichero, Context.MODE_PRIVATE);

			os.write(data);
			os.close();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * createFilePrivateStorage(Activity activity, String nombreFichero, String data)
	 */
	public static Boolean createFilePrivateStorage(final Activity activity, final String nombreFichero, final String data) {
		try {
			activity.getApplicationContext();
			final FileOutputStream fos = activity.openFileOutput(nombreFichero, Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.close();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * getFilePrivateStorage(Activity activity, String nombreFichero)
	 */
	public static File getFilePrivateStorage(final Activity activity, final String nombreFichero) {
		if (nombreFichero != null) {
			// getFileStreamPath returns the path inside the files directory whether or not the
			// file exists, so check exists() before reading.
			return activity.getFileStreamPath(nombreFichero);
		}
		return null;
	}

	/**
	 * copyFile(FileInputStream fromFile, FileOutputStream toFile)
	 */
	public static void copyFile(final FileInputStream fromFile, final FileOutputStream toFile) throws IOException {
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			fromChannel = fromFile.getChannel();
			toChannel = toFile.getChannel();
			// Copies from byte 0 up to the source size measured at this moment, writing at the
			// destination channel's current position.
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			// Nested finally blocks close the destination channel even when closing the source
			// throws. Closing a stream's channel also closes that stream.
			try {
				if (fromChannel != null) {
					fromChannel.close();
				}
			} finally {
				if (toChannel != null) {
					toChannel.close();
				}
			}
		}
	}

}
