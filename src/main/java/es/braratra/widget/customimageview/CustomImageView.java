/*
 * Compound view that inflates a layout holding an ImageView and three ProgressBars, and loads an
 * image into it through Universal Image Loader. XML attributes parsed in init(Context,
 * AttributeSet) store a progress style code in PB_SELECTED and set the image width, maximum height
 * and scale type. displayImage resolves a name to a loader URI, checking assets, then external
 * storage, then internal files, then a valid URL, and passes it to the shared loader from
 * ImageManager. The anonymous listener switches visibility between the progress bar and the image
 * as a load starts, fails or completes.
 */
package es.braratra.widget.customimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CustomImageView extends RelativeLayout implements ICustomImageView {

    /** PB_NONE */
    public static final String PB_NONE = "4";

    /** PB_SMALL */
    public static final String PB_SMALL = "1";

    /** PB_MEDIUM */
    public static final String PB_MEDIUM = "2";

    /** PB_LARGE */
    public static final String PB_LARGE = "3";

    /** PB_SELECTED */
    protected String PB_SELECTED;

    /** Drawable resourceDefault value */
    protected Drawable resourceDefault;

    /** Context context value */
    protected Context context;

    /** View vista value */
    protected View vista;

    /** ImageView imageView value */
    protected ImageView imageView;

    /** ProgressBar progressBarLarge value */
    protected ProgressBar progressBarLarge;

    /** ProgressBar progressBarMedium value */
    protected ProgressBar progressBarMedium;

    /** ProgressBar progressBarSmall value */
    protected ProgressBar progressBarSmall;

    /** LightingColorFilter filter value */
    protected LightingColorFilter filter;

    /** Valor para recojer el ancho maximo de la imagen */
    protected int maxWidth = -1;

    /** Valor para recojer el alto maximo de la imagen */
    protected int maxHeight = -1;

    /**
     * Set on each displayImage call and read only by onLoadingStarted.
     */
    private boolean showProgress = false;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	    // getProgressBar maps PB_NONE to the medium bar, so this hides that bar only when progress
	    // is requested with the PB_NONE style. In every case the image stays hidden until the load
	    // ends.
	    if (showProgress && PB_NONE.equals(PB_SELECTED)) {
		getProgressBar().setVisibility(View.GONE);
	    }
	    imageView.setVisibility(View.GONE);
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
	    // With no default drawable, a failed load leaves the image hidden.
	    if (resourceDefault != null) {
		imageView.setImageDrawable(resourceDefault);
		imageView.setVisibility(View.VISIBLE);
	    }
	    getProgressBar().setVisibility(View.GONE);
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    getProgressBar().setVisibility(View.GONE);
	    imageView.setVisibility(View.VISIBLE);
	    // The stored filter is reapplied after each successful load, so a filter set through
	    // setFilter before the image arrives still takes effect.
	    if (filter != null) {
		imageView.setColorFilter(filter);
	    }
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {}
    };

    /**
     * Constructor por defecto
     */
    public CustomImageView(Context context) {
	super(context);
	// This constructor skips attribute parsing, so PB_SELECTED stays null and getProgressBar falls
	// back to the medium bar.
	init(context);
    }

    /**
     * Constructor por defecto
     */
    public CustomImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs);
    }

    /**
     * Constructor por defecto
     */
    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context, attrs);
    }

    /**
     * getResourceDefault
     * 
     * @return Drawable
     */
    @Override
    public Drawable getResourceDefault() {
	return resourceDefault;
    }

    /**
     * setResourceDefault
     */
    public void setResourceDefault(Drawable resourceDefault) {
	this.resourceDefault = resourceDefault;
    }

    /**
     * init(Context context)
     */
    protected void init(Context context) {
	this.context = context;
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Inflating with no parent drops the layout root's own params, so addView gives it
	// RelativeLayout's default wrap-content params.
	vista = inflater.inflate(R.layout.webimageview, null, false);
	addView(vista);
	imageView = (ImageView) vista.findViewById(R.id.iv_imagen);
	progressBarLarge = (ProgressBar) vista.findViewById(R.id.pb_loading_large);
	progressBarMedium = (ProgressBar) vista.findViewById(R.id.pb_loading_medium);
	progressBarSmall = (ProgressBar) vista.findViewById(R.id.pb_loading_small);
	progressBarLarge.setVisibility(View.INVISIBLE);
	progressBarMedium.setVisibility(View.INVISIBLE);
	progressBarSmall.setVisibility(View.INVISIBLE);
    }

    /**
     * init(Context context, AttributeSet attrs)
     */
    protected void init(Context context, AttributeSet attrs) {
	init(context);
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebImageView);
	// Only attributes present in the XML are visited, so absent ones keep the defaults set in
	// init(Context).
	final int N = a.getIndexCount();
	for (int i = 0; i < N; ++i) {
	    int attr = a.getIndex(i);
	    if (attr == R.styleable.WebImageView_pb_style) {
		// pb_style is read as a string and compared with the PB_ codes. Any unrecognised value,
		// like "2", shows the medium bar.
		PB_SELECTED = a.getString(attr);
		if (PB_NONE.equals(PB_SELECTED)) {
		    progressBarLarge.setVisibility(View.INVISIBLE);
		    progressBarMedium.setVisibility(View.INVISIBLE);
		    progressBarSmall.setVisibility(View.INVISIBLE);
		} else if (PB_SMALL.equals(PB_SELECTED)) {
		    progressBarLarge.setVisibility(View.INVISIBLE);
		    progressBarMedium.setVisibility(View.INVISIBLE);
		    progressBarSmall.setVisibility(View.VISIBLE);
		} else if (PB_LARGE.equals(PB_SELECTED)) {
		    progressBarLarge.setVisibility(View.VISIBLE);
		    progressBarMedium.setVisibility(View.INVISIBLE);
		    progressBarSmall.setVisibility(View.INVISIBLE);
		} else {
		    progressBarLarge.setVisibility(View.INVISIBLE);
		    progressBarMedium.setVisibility(View.VISIBLE);
		    progressBarSmall.setVisibility(View.INVISIBLE);
		}
	    } else if (attr == R.styleable.WebImageView_default_img) {

	    } else if (attr == R.styleable.WebImageView_max_widht) {
		// A non-negative value fixes the image width to that many pixels and makes its height
		// match the parent. The default -1 leaves the layout params as inflated.
		maxWidth = a.getInt(attr, -1);
		if (maxWidth >= 0) {
		    imageView.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, LayoutParams.MATCH_PARENT));
		}
	    } else if (attr == R.styleable.WebImageView_max_height) {
		maxHeight = a.getInt(attr, -1);
		if (maxHeight >= 0) {
		    // setMaxHeight limits the height only when the ImageView's adjustViewBounds is
		    // enabled.
		    imageView.setMaxHeight(maxHeight);
		}
	    } else if (attr == R.styleable.WebImageView_scale_type) {
		// The string must exactly match a ScaleType constant name such as CENTER_CROP. Otherwise
		// valueOf throws IllegalArgumentException during inflation.
		imageView.setScaleType(ImageView.ScaleType.valueOf(a.getString(attr)));
	    }
	}
	a.recycle();
    }

    /*
     * (non-Javadoc)
     * @see es.braratra.widget.customimageview.ICustomImageView#getImageView()
     */
    @Override
    public ImageView getImageView() {
	return imageView;
    }

    /*
     * (non-Javadoc)
     * @see es.braratra.widget.customimageview.ICustomImageView#getProgressBar()
     */
    @Override
    public ProgressBar getProgressBar() {
	// PB_NONE, null and unknown codes all return the medium bar.
	if (PB_LARGE.equals(PB_SELECTED)) {
	    return progressBarLarge;
	} else if (PB_SMALL.equals(PB_SELECTED)) {
	    return progressBarSmall;
	}
	return progressBarMedium;
    }

    /**
     * displayImage(String imageUri, Context context)
     */
    public void displayImage(String imageUri, Context context) {
	displayImage(imageUri, context, null, true);
    }

    /**
     * displayImage(String imageUri, Context context, Map<String, Object> properties)
     */
    public void displayImage(String imageUri, Context context, Map<String, Object> properties) {
	displayImage(imageUri, context, properties, true);
    }

    /**
     * displayImage(String imageUrl, Context context, Map<String, Object> properties, boolean showProgress)
     */
    public void displayImage(String imageUrl, Context context, Map<String, Object> properties, boolean showProgress) {

	this.showProgress = showProgress;
	String imageUri = imageUrl;
	String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	String root_ip = context.getFilesDir().getAbsolutePath();
	String root = null;
	try {
	    if (imageUri != null) {
		// One leading separator is removed, so "/img/a.png" becomes "img/a.png". That form works
		// both as an asset path and appended after a storage root.
		if (imageUri.startsWith(File.separator)) {
		    imageUri = imageUri.replaceFirst(File.separator, "");
		}
	    }
	    File sd = new File(root_sd + File.separator + imageUri);
	    File phone_memory = new File(root_ip + File.separator + imageUri);
	    InputStream in = null;
	    // Opening the asset is the existence test, and any exception counts as not found.
	    try {
		in = context.getResources().getAssets().open(imageUri);
	    } catch (Exception ex) {
		in = null;
	    }

	    if (in != null) {
		root = "assets://" + imageUri;
		in.close();
	    } else if (sd.exists()) {
		root = "file://" + sd.getAbsolutePath();
	    } else if (phone_memory.exists()) {
		root = "file://" + phone_memory.getAbsolutePath();
	    } else if (URLUtil.isValidUrl(imageUri)) {
		root = imageUri;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}

	ImageLoader loader = null;
	// The properties matter only for the first loader created in the process, because ImageManager
	// builds its loader once and reuses it.
	if (properties != null) {
	    loader = ImageManager.getImageLoader(context, properties);
	} else {
	    loader = ImageManager.getImageLoader(context);
	}
	loader.displayImage(root, imageView, imageLoadingListener);
    }

    /**
         * <p>
         * Metodo que establece el filtro de tipo LightingColorFilter
         * </p>
         * 
         * @param filter
         *            parametro tipo {@link LightingColorFilter}
         */
    public void setFilter(LightingColorFilter filter) {
	// Only stores the filter for the next successful load. setFilterColor also applies it to the
	// current image.
	this.filter = filter;
    }

    /**
     * <p>
     * Metodo que devuelve al filtro con tipo
     * </p>
     * 
     * @return {@link LightingColorFilter}
     */
    public LightingColorFilter getFilter() {
	return this.filter;
    }

    /**
     * <p>
     * Metodo que me inserta filtro al ImageView
     * </p>
     * 
     * @param filter
     *            tipo {@link LightingColorFilter}
     */
    public void setFilterColor(LightingColorFilter filter) {
	this.filter = filter;
	imageView.setColorFilter(filter);
    }

}
