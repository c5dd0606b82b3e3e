/*
 * Applies a themed background, and padding for the bar looks, to a RelativeLayout declared in XML,
 * using the linear_background styleable and the theme stored in preferences. The flow matches
 * PersonalLinearLayout: read the flags, read the theme, apply the first true flag for that theme,
 * then recycle the attributes.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

public class PersonalRelativeLayout extends RelativeLayout{

	/**
	 * A view built from code skips init and keeps its default background and padding.
	 */
	public PersonalRelativeLayout(Context context) {
		super(context);
	}
	
	/**
	 * defStyle is dropped here; the two-argument super constructor is used.
	 */
	public PersonalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public PersonalRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.init(context, attrs);
	}
	
	private void init(Context context,AttributeSet fromXML){
		
		TypedArray style = context.obtainStyledAttributes(fromXML, R.styleable.linear_background);

		boolean uniform_color = style.getBoolean(R.styleable.linear_background_bg_uniform_color, false);
		boolean shadow = style.getBoolean(R.styleable.linear_background_bg_shadow, false);
		boolean top_bar = style.getBoolean(R.styleable.linear_background_bg_top_bar, false);
		// Unlike PersonalLinearLayout, this class reads bg_inset_bar and ignores the searchbar,
		// separate_list, selector and btn_header flags.
		boolean inset_bar = style.getBoolean(R.styleable.linear_background_bg_inset_bar, false);
		
		Integer tema = (Integer) UtilPreferences.getPreferences(context, Constantes.SP_THEME, Integer.class);
		
		// A null value or -1 means no theme has been chosen, so the system theme is used.
		if(tema == null || tema == -1){
			tema = Constantes.SYSTEM_THEME;
		}

		// When flags conflict, the test order decides: uniform_color, then shadow, then top_bar,
		// then inset_bar. Within each theme, top_bar and inset_bar use the same drawable and
		// differ only in padding on every side: Util.getDP(context, 5) for top_bar and
		// Util.getDP(context, 2) for inset_bar.
		switch (tema) {
		case Constantes.SYSTEM_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.white));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			} else if(top_bar){
                this.setBackgroundResource(R.drawable.shape_top_bar);
                // setPadding replaces any padding given in the XML.
                int padding = Util.getDP(context, 5);
                this.setPadding(padding, padding, padding, padding);
			} else if(inset_bar){
                this.setBackgroundResource(R.drawable.shape_top_bar);
                int padding = Util.getDP(context, 2);
                this.setPadding(padding, padding, padding, padding);
			}
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.black));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			}  else if(top_bar){
                this.setBackgroundResource(R.drawable.shape_white);
                int padding = Util.getDP(context, 5);
                this.setPadding(padding, padding, padding, padding);
			}else if(inset_bar){
                this.setBackgroundResource(R.drawable.shape_white);
                int padding = Util.getDP(context, 2);
                this.setPadding(padding, padding, padding, padding);
			}
			break;	
		case Constantes.BLACK_ON_WHITE_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.white));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			}  else if(top_bar){
                setBackgroundResource(R.drawable.shape_top_bar_b_n);
                int padding = Util.getDP(context, 5);
                this.setPadding(padding, padding, padding, padding);
			}else if(inset_bar){
                setBackgroundResource(R.drawable.shape_top_bar_b_n);
                int padding = Util.getDP(context, 2);
                this.setPadding(padding, padding, padding, padding);
			}
			break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			if (uniform_color) {
				setBackgroundColor(getResources().getColor(R.color.blue));
			} else if(shadow){
				setBackgroundResource(R.drawable.shape_shadow_cabecera);
			}  else if(top_bar){
                setBackgroundResource(R.drawable.shape_top_bar_y_b);
                int padding = Util.getDP(context, 5);
                this.setPadding(padding, padding, padding, padding);
			}else if(inset_bar){
                setBackgroundResource(R.drawable.shape_top_bar_y_b);
                int padding = Util.getDP(context, 2);
                this.setPadding(padding, padding, padding, padding);
			}
			break;
        case Constantes.RED_THEME:
            if (uniform_color) {
                setBackgroundColor(getResources().getColor(R.color.white));
            } else if(shadow){
                setBackgroundResource(R.drawable.shape_shadow_cabecera);
            }  else if(top_bar){
                setBackgroundResource(R.drawable.BARRA_DE_NAVEGACION);
                int padding = Util.getDP(context, 5);
                this.setPadding(padding, padding, padding, padding);
            }else if(inset_bar){
                setBackgroundResource(R.drawable.BARRA_DE_NAVEGACION);
                int padding = Util.getDP(context, 2);
                this.setPadding(padding, padding, padding, padding);
            }
            break;
		}
		
		// Recycled after the last attribute read; a theme value that matches no case still reaches
		// this point with nothing applied.
		style.recycle();
	}

}
