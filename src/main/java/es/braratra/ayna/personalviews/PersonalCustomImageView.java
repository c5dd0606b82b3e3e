/*
 * Tints the image of a CustomImageView at inflation according to the saved theme preference, using
 * a multiply color filter. No attribute is read from the obtained TypedArray, so only the theme
 * decides the tint.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;
import es.braratra.widget.customimageview.CustomImageView;

public class PersonalCustomImageView extends CustomImageView{

	public PersonalCustomImageView(Context context) {
		super(context);
	}
	
	public PersonalCustomImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		inits(context, attrs);
	}
    
	public PersonalCustomImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		inits(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void inits(Context context, AttributeSet attrs) {
    	TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.button_type);
		
    	// A missing or -1 preference selects SYSTEM_THEME.
    	int theme = Constantes.SYSTEM_THEME;
		Integer container = (Integer) UtilPreferences.getPreferences(context, 
				Constantes.SP_THEME, Integer.class);
		
		if(container != null && container != -1)
			theme = container;
		
		// Each branch runs only when getImageView() and its drawable are both present.
		// SYSTEM_THEME filters the drawable object itself, while the other themes set the filter
		// on the ImageView. MULTIPLY keeps alpha and multiplies the color channels: black turns
		// opaque pixels black, white leaves them unchanged, and yellow drops the blue channel, so
		// (200,100,50) becomes (200,100,0).
		switch (theme) {
		case Constantes.SYSTEM_THEME:
			if(getImageView() != null && getImageView().getDrawable() != null)
				getImageView().getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
		break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if(getImageView() != null && getImageView().getDrawable() != null)
				getImageView().setColorFilter(Color.BLACK, Mode.MULTIPLY);
		break;
		case Constantes.BLACK_ON_WHITE_THEME:
			if(getImageView() != null && getImageView().getDrawable() != null)
				getImageView().setColorFilter(Color.WHITE, Mode.MULTIPLY);
		break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			if(getImageView() != null && getImageView().getDrawable() != null)
				getImageView().setColorFilter(Color.YELLOW, Mode.MULTIPLY);
		break;
		case Constantes.RED_THEME:
			if(getImageView() != null && getImageView().getDrawable() != null)
				getImageView().setColorFilter(Color.BLACK, Mode.MULTIPLY);
		break;
		}
		
		typed.recycle();
	}
}
