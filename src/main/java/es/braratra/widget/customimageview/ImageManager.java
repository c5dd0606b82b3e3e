/*
 * Keeps one shared Universal Image Loader, configured lazily on the first request with memory and
 * disk caching, EXACTLY scaling and an AuthImageDownloader. The properties given on that first
 * call decide whether the downloader authenticates. Later calls return the same loader and ignore
 * their arguments.
 */
package es.braratra.widget.customimageview;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

public class ImageManager {

	/** ImageLoader imageLoader value */
	private static ImageLoader imageLoader = null;

	/**
	 * getImageLoader(Context context)
	 * 
	 * @return ImageLoader
	 */
	public static ImageLoader getImageLoader(Context context) {
		return getImageLoader(context, null);
	}

	/**
	 * getImageLoader(Context context, Map<String, Object> properties)
	 * 
	 * @return ImageLoader
	 */
	public static ImageLoader getImageLoader(Context context, Map<String, Object> properties) {
		if (imageLoader == null) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoaderConfiguration configuration = null;
			if (properties!=null) {
				// 30 * 1000 and 60 * 1000 are the connect and read timeouts in milliseconds, which
				// the downloader sets on each connection.
				configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).imageDownloader(new AuthImageDownloader(context, 30 * 1000, 60 * 1000, properties)).build();
			} else {
				configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).imageDownloader(new AuthImageDownloader(context, 30 * 1000, 60 * 1000)).build();
			}
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(configuration);
			imageLoader.handleSlowNetwork(true);
		}

		return imageLoader;
	}

}
