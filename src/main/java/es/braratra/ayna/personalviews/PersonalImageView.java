/*
 * Tints an ImageView's drawable at inflation with a multiply filter chosen by the saved theme
 * preference. The filter is set once in the constructor, so an image assigned later is not tinted
 * by this code.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.widget.ImageView;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;

public class PersonalImageView extends ImageView{

	public PersonalImageView(Context context) {
		super(context);
	}
	
	public PersonalImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
    
	public PersonalImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs) {
    	TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.button_type);
		
    	// A missing or -1 preference selects SYSTEM_THEME; a value that matches no case leaves the
    	// drawable untinted.
    	int theme = Constantes.SYSTEM_THEME;
		Integer container = (Integer) UtilPreferences.getPreferences(context, 
				Constantes.SP_THEME, Integer.class);
		
		if(container != null && container != -1)
			theme = container;
		
		// a view declared without an image has nothing to tint
		if(getDrawable() != null) {
		// The SYSTEM, WHITE_ON_BLACK and RED themes all multiply by black, which turns opaque
		// pixels black and keeps their alpha. White leaves colors as they are, and yellow zeroes
		// the blue channel.
		switch (theme) {
		case Constantes.SYSTEM_THEME:
			
			getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
		
			getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
			break;
		case Constantes.BLACK_ON_WHITE_THEME:
		
			getDrawable().setColorFilter(Color.WHITE, Mode.MULTIPLY);
			break;
		case Constantes.YELLOW_ON_BLUE_THEME:
		
			getDrawable().setColorFilter(Color.YELLOW, Mode.MULTIPLY);
			break;
		case Constantes.RED_THEME:
		
			getDrawable().setColorFilter(Color.BLACK, Mode.MULTIPLY);
			break;
		}
		}
		
		typed.recycle();
	}
}
