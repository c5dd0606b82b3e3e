/*
 * Gives a LinearLayout declared in XML a themed background, and in one case padding, based on
 * boolean attributes from the linear_background styleable and the app theme stored in preferences.
 * Construction from XML runs init, which reads the flags, reads the theme, applies the look of the
 * first true flag for that theme, then recycles the attributes. The theme is read only at
 * construction, so a later change to the stored theme shows only on views inflated afterwards.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

public class PersonalLinearLayout extends LinearLayout{

	/**
	 * A view built from code skips init, so it keeps the plain LinearLayout background and
	 * padding.
	 */
	public PersonalLinearLayout(Context context) {
		super(context);
	}
	
	/**
	 * The defStyle argument is not passed on; the two-argument super constructor is used, so this
	 * behaves like the constructor below.
	 */
	public PersonalLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public PersonalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.init(context, attrs);
	}
	
	/**
	 * init runs after the superclass has applied the standard XML attributes, so a background set
	 * here replaces any android:background from the layout; when no flag is true, the XML
	 * background stays.
	 */
	private void init(Context context,AttributeSet fromXML){
		
		// bg_inset_bar is not read here.
		TypedArray style = context.obtainStyledAttributes(fromXML, R.styleable.linear_background);

		// Each flag is false when it is absent from the XML.
		boolean uniform_color = style.getBoolean(R.styleable.linear_background_bg_uniform_color, false);
		boolean shadow = style.getBoolean(R.styleable.linear_background_bg_shadow, false);
		boolean top_bar = style.getBoolean(R.styleable.linear_background_bg_top_bar, false);
		boolean searchbar = style.getBoolean(R.styleable.linear_background_bg_searchbar, false);
		boolean separate_list = style.getBoolean(R.styleable.linear_background_bg_separate_list, false);
		boolean selector = style.getBoolean(R.styleable.linear_background_bg_selector, false);
		boolean btn_header = style.getBoolean(R.styleable.linear_background_bg_btn_header, false);
		
		// The theme key may be missing, giving null, or may hold -1; both fall back to the system
		// theme below, so the unboxing in the switch never sees null.
		Integer tema = (Integer) UtilPreferences.getPreferences(context, Constantes.SP_THEME, Integer.class);
		
		if(tema == null || tema == -1){
			tema = Constantes.SYSTEM_THEME;
		}

		// Within each theme the flags are tested in a fixed order and only the first true one
		// applies; with both uniform_color and shadow set, for example, only the uniform colour is
		// used. A stored theme value that matches no case leaves the view untouched.
		switch (tema) {
		case Constantes.SYSTEM_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.white));
			} else if(shadow){
				// shape_shadow_cabecera is the same drawable under every theme.
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			} else if(top_bar){
				this.setBackgroundResource(R.drawable.shape_top_bar);
			} else if(searchbar){
				this.setBackgroundColor(getResources().getColor(R.color.grey_buscador));
			} else if(separate_list){
				this.setBackgroundColor(getResources().getColor(R.color.separate_list_color));
			} else if(selector){
				// Selector is the only look in this class that also changes padding: all four
				// sides get Util.getDP(context, 10), which replaces any padding from XML.
				this.setBackgroundResource(R.drawable.selector_white_black);
                int padding = Util.getDP(context, 10);
                this.setPadding(padding, padding, padding, padding);
			} else if(btn_header){
                setBackgroundResource(R.drawable.shape_btn_header_inf);
			}
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.black));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			} else if(top_bar){
                setBackgroundResource(R.drawable.shape_white);
			} else if(searchbar){
                this.setBackgroundColor(getResources().getColor(R.color.white));
			} else if(separate_list){
                this.setBackgroundColor(getResources().getColor(R.color.white));
			} else if(selector){
                this.setBackgroundResource(R.drawable.selector_black_white);
                int padding = Util.getDP(context, 10);
                this.setPadding(padding, padding, padding, padding);
			} else if(btn_header){
                setBackgroundResource(R.drawable.shape_white_border);
			}
			break;	
		case Constantes.BLACK_ON_WHITE_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.white));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			} else if(top_bar){
                setBackgroundResource(R.drawable.shape_top_bar_b_n);
			} else if(searchbar){
                this.setBackgroundColor(getResources().getColor(R.color.black));
			} else if(separate_list){
                this.setBackgroundColor(getResources().getColor(R.color.black));
			} else if(selector){
                this.setBackgroundResource(R.drawable.selector_white_black);
                int padding = Util.getDP(context, 10);
                this.setPadding(padding, padding, padding, padding);
			} else if(btn_header){
                setBackgroundResource(R.drawable.shape_btn_header_b_n);
			}
			break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.blue));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			} else if(top_bar){
                setBackgroundResource(R.drawable.shape_top_bar_y_b);
			} else if(searchbar){
                this.setBackgroundColor(getResources().getColor(R.color.yellow));
			} else if(separate_list){
                this.setBackgroundColor(getResources().getColor(R.color.yellow));
			} else if(selector){
                this.setBackgroundResource(R.drawable.selector_y_b);
                int padding = Util.getDP(context, 10);
                this.setPadding(padding, padding, padding, padding);
			} else if(btn_header){
                setBackgroundResource(R.drawable.shape_btn_header_inf_y_b);
			}
			break;
        case Constantes.RED_THEME:
            if (uniform_color) {
                setBackgroundColor(getResources().getColor(R.color.white));
            } else if(shadow){
                setBackgroundResource(R.drawable.shape_shadow_cabecera);
            } else if(top_bar){
                this.setBackgroundResource(R.drawable.BARRA_DE_NAVEGACION);
            } else if(searchbar){
                this.setBackgroundColor(getResources().getColor(R.color.SEARCHBAR));
            } else if(separate_list){
                this.setBackgroundColor(getResources().getColor(R.color.COLOR_GRIS));
            } else if(selector){
                this.setBackgroundResource(R.drawable.selector_cat);
                int padding = Util.getDP(context, 10);
                this.setPadding(padding, padding, padding, padding);
            } else if(btn_header){
                this.setBackgroundResource(R.drawable.BARRA_DE_NAVEGACION);
            }
            break;
		}
		
		// The TypedArray goes back to the framework only after every getBoolean call, because it
		// must not be read once it has been recycled.
		style.recycle();
	}
	

}
