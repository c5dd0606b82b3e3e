/*
 * Colors a check box's label at inflation from the saved theme preference and the cb_white or
 * cb_black attribute, following the same pattern as the button theming. Every branch installs the
 * same cb_selector button drawable, so themes differ only in text color.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;

public class PersonalCheckBox extends CheckBox{

	/**
	 * A check box built from code with no attributes skips init and keeps its default look.
	 */
	public PersonalCheckBox(Context context) {
		super(context);
	}
	
	public PersonalCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public PersonalCheckBox(Context context, AttributeSet attrs, int defSyle){
		super(context, attrs, defSyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.check_box);
		boolean typeWhite = typed.getBoolean(R.styleable.check_box_cb_white, false);
		boolean typeBlack = typed.getBoolean(R.styleable.check_box_cb_black, false);
		
		// A missing or -1 preference means SYSTEM_THEME; an unknown value matches no case and
		// leaves the box as inflated.
		int theme = Constantes.SYSTEM_THEME;
		Integer container = (Integer) UtilPreferences.getPreferences(context, 
				Constantes.SP_THEME, Integer.class);
		
		if(container != null && container != -1)
			theme = container;
		
		// cb_white is checked before cb_black, so it wins when both are set; with neither set,
		// neither color nor drawable changes. The flag does not fix the color: under
		// WHITE_ON_BLACK_THEME cb_white yields black text, and under YELLOW_ON_BLUE_THEME it
		// yields blue.
		switch (theme) {
		case Constantes.SYSTEM_THEME:
			if(typeWhite){
				setTextColor(getResources().getColor(R.color.white));
				setButtonDrawable(R.drawable.cb_selector);
			}
			else if(typeBlack){
				setTextColor(getResources().getColor(R.color.black));
				setButtonDrawable(R.drawable.cb_selector);
			}
		break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if(typeWhite){
				setTextColor(getResources().getColor(R.color.black));
				setButtonDrawable(R.drawable.cb_selector);
			}
			else if(typeBlack){
				setTextColor(getResources().getColor(R.color.white));
				setButtonDrawable(R.drawable.cb_selector);
			}
		break;
		case Constantes.BLACK_ON_WHITE_THEME:
			if(typeWhite){
				setTextColor(getResources().getColor(R.color.white));
				setButtonDrawable(R.drawable.cb_selector);
			}
			else if(typeBlack){
				setTextColor(getResources().getColor(R.color.black));
				setButtonDrawable(R.drawable.cb_selector);
			}
		break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			if(typeWhite){
				setTextColor(getResources().getColor(R.color.blue));
				setButtonDrawable(R.drawable.cb_selector);
			}
			else if(typeBlack){
				setTextColor(getResources().getColor(R.color.yellow));
				setButtonDrawable(R.drawable.cb_selector);
			}
		break;
		case Constantes.RED_THEME:
			if(typeWhite){
				setTextColor(getResources().getColor(R.color.white));
				setButtonDrawable(R.drawable.cb_selector);
			}
			else if(typeBlack){
				setTextColor(getResources().getColor(R.color.black));
				setButtonDrawable(R.drawable.cb_selector);
			}
		break;
		}
		
		// Both flags were read into locals first, so releasing the array here loses nothing.
		typed.recycle();
	}
	
}
