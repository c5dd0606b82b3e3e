/*
 * Interface for a custom image view, giving its image, progress bar and default drawable plus
 * standard View queries such as getParent and getWidth.
 */
package es.braratra.widget.customimageview;

import android.graphics.drawable.Drawable;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface ICustomImageView {

    ViewParent getParent();

    int getVisibility();

    Drawable getResourceDefault();

    ImageView getImageView();

    ProgressBar getProgressBar();

    boolean isShown();

    int getHeight();

    int getWidth();

}
