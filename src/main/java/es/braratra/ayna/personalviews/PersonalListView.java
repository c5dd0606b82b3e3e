/*
 * Gives a ListView declared in XML a theme-specific divider when its list_uniform_color attribute
 * is true, reading the theme from preferences once at construction. Without that flag, or when the
 * view is built from code, the ListView keeps its own divider.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

public class PersonalListView extends ListView{

	public PersonalListView(Context context) {
		super(context);
	}
	
	public PersonalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	public PersonalListView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.init(context, attrs);
	}
	
	private void init(Context context,AttributeSet fromXML){
		
		TypedArray style = context.obtainStyledAttributes(fromXML, R.styleable.list_view);
		boolean uniform_color = style.getBoolean(R.styleable.list_view_list_uniform_color, false);
		
		// A missing theme (null) or -1 falls back to the system theme.
		Integer tema = (Integer) UtilPreferences.getPreferences(context, Constantes.SP_THEME, Integer.class);
		
		if(tema == null || tema == -1){
			tema = Constantes.SYSTEM_THEME;
		}

		// Each theme only swaps the divider drawable. The height, Util.getDP(getContext(), 1), is
		// set after setDivider because setDivider resets the divider height to the drawable's
		// intrinsic height, and that height would otherwise win.
		switch (tema) {
		case Constantes.SYSTEM_THEME:
			if (uniform_color) {
				this.setDivider(this.getResources().getDrawable(R.drawable.separate_list_color));
                this.setDividerHeight(Util.getDP(getContext(), 1));
			}
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if (uniform_color) {
				this.setDivider(this.getResources().getDrawable(R.drawable.separate_list_color_white));
                this.setDividerHeight(Util.getDP(getContext(), 1));
			} 
			break;	
		case Constantes.BLACK_ON_WHITE_THEME:
			if (uniform_color) {
				this.setDivider(this.getResources().getDrawable(R.drawable.separate_list_color_black));
                this.setDividerHeight(Util.getDP(getContext(), 1));
			} 
			break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			if (uniform_color) {
				this.setDivider(this.getResources().getDrawable(R.drawable.separate_list_color_yellow));
                this.setDividerHeight(Util.getDP(getContext(), 1));
			} 
			break;
        case Constantes.RED_THEME:
            if (uniform_color) {
                setDivider(this.getResources().getDrawable(R.drawable.COLOR_GRIS));
                this.setDividerHeight(Util.getDP(getContext(), 1));
            }
            break;
		}
		
		// Recycled only after the single flag has been read.
		style.recycle();
		
	}
	
}
