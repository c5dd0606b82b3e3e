/*
 * Restyles a button at inflation from the saved theme preference and the boolean XML attributes of
 * the button_type styleable. The constructors that receive attributes call init, which picks a
 * theme, finds the first true flag, and hands a background, text color, horizontal padding and
 * text size to setStyleCabecera. A button built in code with only a Context skips all of this and
 * keeps the platform look.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

public class PersonalButton extends Button{

	public PersonalButton(Context context) {
		super(context);
	}
	
	public PersonalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public PersonalButton(Context context, AttributeSet attrs, int defST){
		super (context, attrs, defST);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.button_type);
		boolean typeProfile = typed.getBoolean(R.styleable.button_type_btn_profile, false);
		boolean typeHeader = typed.getBoolean(R.styleable.button_type_btn_header, false);
		boolean typeBlue = typed.getBoolean(R.styleable.button_type_btn_blue, false);
		boolean typeWhite = typed.getBoolean(R.styleable.button_type_btn_white, false);
		boolean typeShape = typed.getBoolean(R.styleable.button_type_btn_shape, false);
		
		// Falls back to SYSTEM_THEME when the preference is missing or stored as -1; any other
		// stored value is used as is, and a value that matches no case below leaves the button
		// unstyled.
		int theme = Constantes.SYSTEM_THEME;
		Integer container = (Integer) UtilPreferences.getPreferences(context, 
				Constantes.SP_THEME, Integer.class);
		
		if(container != null && container != -1)
			theme = container;
		
		// Within each theme the flags are tested in a fixed order (profile, header, blue, white,
		// shape), so only the first true one applies: a button flagged both header and blue in the
		// system theme gets btn_header, white text, padding 5 and 16 sp. With no flag set, nothing
		// is changed.
		switch (theme) {
			case Constantes.SYSTEM_THEME:
				if(typeProfile){
					setStyleCabecera(R.drawable.trasnparent, getResources().getColor(R.color.grey_font), 0, 16);
				}
				else if(typeHeader){
					setStyleCabecera(R.drawable.btn_header, getResources().getColor(R.color.white), 5, 16);
				}
				else if(typeBlue){
					setStyleCabecera(R.drawable.btn_default, getResources().getColor(R.color.white), 5, 20);
				}
				else if(typeWhite){
					setStyleCabecera(R.drawable.btn_default, getResources().getColor(R.color.white), 5, 14);
				}
				else if(typeShape){
					setStyleCabecera(R.drawable.shape_btn_avz, getResources().getColor(R.color.white), 5, 14);
				}
			break;
			case Constantes.WHITE_ON_BLACK_THEME:
				if(typeProfile){
					setStyleCabecera(R.drawable.trasnparent, getResources().getColor(R.color.black), 0, 16);
				}
				else if(typeHeader){
					setStyleCabecera(R.drawable.btn_default_nb, getResources().getColor(R.color.black), 2, 16);
				}
				else if(typeBlue){
					setStyleCabecera(R.drawable.btn_default_nb, getResources().getColor(R.color.black), 5, 20);
				}
				else if(typeWhite){
					setStyleCabecera(R.drawable.btn_default_nb, getResources().getColor(R.color.black), 5, 14);
				}
				else if(typeShape){
					setStyleCabecera(R.drawable.shape_btn_avz_bn, getResources().getColor(R.color.black), 5, 14);
				}
			break;
			case Constantes.BLACK_ON_WHITE_THEME:
				if(typeProfile){
					setStyleCabecera(R.drawable.trasnparent, getResources().getColor(R.color.white), 0, 16);
				}
				else if(typeHeader){
					setStyleCabecera(R.drawable.btn_header_b_n, getResources().getColor(R.color.white), 5, 16);
				}
				else if(typeBlue){
					setStyleCabecera(R.drawable.btn_default_bn, getResources().getColor(R.color.white), 5, 20);
				}
				else if(typeWhite){
					setStyleCabecera(R.drawable.btn_default_bn, getResources().getColor(R.color.white), 5, 14);
				}
				else if(typeShape){
					setStyleCabecera(R.drawable.shape_btn_avz, getResources().getColor(R.color.white), 5, 14);
				}
			break;
			case Constantes.YELLOW_ON_BLUE_THEME:
				if(typeProfile){
					setStyleCabecera(R.drawable.trasnparent, getResources().getColor(R.color.blue), 0, 16);
				}
				else if(typeHeader){
					setStyleCabecera(R.drawable.btn_header_y_b, getResources().getColor(R.color.blue), 5, 16);
				}
				else if(typeBlue){
					setStyleCabecera(R.drawable.btn_default_yb, getResources().getColor(R.color.blue), 5, 20);
				}
				else if(typeWhite){
					setStyleCabecera(R.drawable.btn_default_yb, getResources().getColor(R.color.blue), 5, 14);
				}
				else if(typeShape){
					setStyleCabecera(R.drawable.shape_btn_avz_yb, getResources().getColor(R.color.blue), 5, 14);
				}
			break;
			
			// Unlike the other themes, the profile variant here gets a filled drawable
			// (COLOR_ROJO) and the header variant gets the transparent one.
			case Constantes.RED_THEME:
				if(typeProfile){
					setStyleCabecera(R.drawable.COLOR_ROJO, getResources().getColor(R.color.white), 0, 16);
				}
				else if(typeHeader){
					setStyleCabecera(R.drawable.trasnparent, getResources().getColor(R.color.white), 5, 16);
				}
				else if(typeBlue){
					setStyleCabecera(R.drawable.btn_default_cat, getResources().getColor(R.color.white), 5, 20);
				}
				else if(typeWhite){
					setStyleCabecera(R.drawable.btn_default_cat, getResources().getColor(R.color.white), 5, 14);
				}
				else if(typeShape){
					setStyleCabecera(R.drawable.shape_btn_avz_cat, getResources().getColor(R.color.white), 5, 14);
				}
			break;
		}
		
		// The flags were copied into locals above, so the TypedArray can be released after the
		// switch without losing anything.
		typed.recycle();
	}
	
	/**
	 * Padding goes through Util.getDP with the view's context and is applied to the left and right
	 * sides only; top and bottom are forced to 0. Size is read in sp units, so it follows the
	 * user's font scale.
	 */
	private void setStyleCabecera(int bg, int color, int padding, int size){
		int paddingSpace = Util.getDP(getContext(), padding);
		setBackgroundResource(bg);
		setTextColor(color);
		setPadding(paddingSpace, 0, paddingSpace, 0);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
}
