/*
 * Restyles the text of a TextView declared in XML from text_view boolean attributes and the theme
 * stored in preferences: its colour, and for one flag also its size and bold weight. init reads
 * the flags and the theme, then applies the first true flag for that theme, mostly through
 * setStyle. The selector flag instead loads a colour state list from an XML colour resource. Views
 * built from code are left unstyled.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;

public class PersonalTextView extends TextView{

	public PersonalTextView(Context context) {
		super(context);
	}
	
	public PersonalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	public PersonalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.init(context, attrs);
	}
	
	private void init(Context context,AttributeSet fromXML){
		
		TypedArray style = context.obtainStyledAttributes(fromXML, R.styleable.text_view);
		
		boolean _12or16_bold = style.getBoolean(R.styleable.text_view_text_12or16_bold, false);
		boolean _10_light = style.getBoolean(R.styleable.text_view_text_10_light, false);
		boolean selector = style.getBoolean(R.styleable.text_view_text_selector, false);
		boolean plain = style.getBoolean(R.styleable.text_view_text_plain, false);
		
		// A missing (null) theme or -1 falls back to the system theme.
		Integer tema = (Integer) UtilPreferences.getPreferences(context, Constantes.SP_THEME, Integer.class);
		
		if(tema == null || tema == -1){
			tema = Constantes.SYSTEM_THEME;
		}

		// The flags are tested in this order and the first true one wins: _12or16_bold, _10_light,
		// selector, plain.
		switch (tema) {
		case Constantes.SYSTEM_THEME:
			if (_12or16_bold) {
				// Worked case: setStyle(white, 16, false) sets the colour, a size of 16 sp and a
				// bold typeface; _10_light and plain pass null and true, so only the colour
				// changes.
				setStyle(getResources().getColor(R.color.white), 16, false);
			} else if(_10_light){
				setStyle(getResources().getColor(R.color.black), null, true);
			} else if(selector){
	        	try {
					// The colour resource is opened as XML and parsed into a ColorStateList, so
					// the text colour follows the view's state. If parsing throws, the stack trace
					// is printed and the text colour from XML stays.
					XmlResourceParser xml = getResources().getXml(R.color.selector_black_white);
					this.setTextColor(ColorStateList.createFromXml(getResources(),xml));
					xml.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if(plain){
	        	setStyle(getResources().getColor(R.color.white), null, true);
	        }
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
			if (_12or16_bold) {
				setStyle(getResources().getColor(R.color.black), 16, false);
			} else if(_10_light){
				setStyle(getResources().getColor(R.color.white), null, true);
			} else if(selector){
	        	try {
					XmlResourceParser xml = getResources().getXml(R.color.selector_white_black);
					this.setTextColor(ColorStateList.createFromXml(getResources(),xml));
					xml.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if(plain){
	        	setStyle(getResources().getColor(R.color.black), null, true);
	        }
			break;			
		case Constantes.BLACK_ON_WHITE_THEME:
			if (_12or16_bold) {
				setStyle(getResources().getColor(R.color.white), 16, false);
			} else if(_10_light){
				setStyle(getResources().getColor(R.color.black), null, true);
			} else if(selector){
	        	try {
					XmlResourceParser xml = getResources().getXml(R.color.selector_black_white);
					this.setTextColor(ColorStateList.createFromXml(getResources(),xml));
					xml.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if(plain){
	        	setStyle(getResources().getColor(R.color.white), null, true);
	        }
			break;	
		case Constantes.YELLOW_ON_BLUE_THEME:
			if (_12or16_bold) {
				setStyle(getResources().getColor(R.color.blue), 16, false);
			} else if(_10_light){
				setStyle(getResources().getColor(R.color.yellow), null, true);
			} else if(selector){
	        	try {
					XmlResourceParser xml = getResources().getXml(R.color.selector_b_y);
					this.setTextColor(ColorStateList.createFromXml(getResources(),xml));
					xml.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if(plain){
	        	setStyle(getResources().getColor(R.color.blue), null, true);
	        }
			break;	
        case Constantes.RED_THEME:
            if (_12or16_bold) {
                setStyle(getResources().getColor(R.color.white), 16, false);
            } else if(_10_light){
                setStyle(getResources().getColor(R.color.black), null, true);
            } else if(selector){
                try {
                    XmlResourceParser xml = getResources().getXml(R.color.selector_cat_row);
                    this.setTextColor(ColorStateList.createFromXml(getResources(),xml));
                    xml.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(plain){
                setStyle(getResources().getColor(R.color.white), null, true);
            }
            break;
		}
		
		// Recycled after all the flags have been read; the switch uses only the local booleans.
		style.recycle();
	}
	
	/**
	 * Applies a colour, an optional size in sp and optional bold. A null size keeps the current
	 * size; normal set to true leaves the typeface as it was rather than resetting it.
	 */
	private void setStyle(int color, Integer size, boolean normal){
		this.setTextColor(color);
		if(size != null){
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		}
		if(!normal){
			// A null family with Typeface.BOLD selects the default family in bold, so any font
			// family set earlier is replaced.
			this.setTypeface(null, Typeface.BOLD);
		}
	}
	
	
}
