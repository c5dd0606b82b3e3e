/*
 * Extends the platform Chronometer so time accumulates across stop and start, and styles its text
 * from the saved theme. msElapsed holds the total counted so far: start shifts the base back by
 * that amount, and stop reads the total back from the base.
 */
package es.braratra.ayna.personalviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Chronometer;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.UtilPreferences;

public class PersonalChronometer extends Chronometer{

	public boolean isRunning = false;
	public int msElapsed;
	
	public PersonalChronometer(Context context) {
		super(context);
	}
	
	public PersonalChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		
	}
	
	public PersonalChronometer(Context context, AttributeSet attrs, int defSt){
		super(context, attrs, defSt);
		init(context, attrs);
	}
	
	
	public int getMsElapsed() {
		return msElapsed;
	}


	/**
	 * Moves the current base earlier by the given amount, measured from the existing base and not
	 * from now, then records the amount as the accumulated total.
	 */
	public void setMsElapsed(int msElapsed) {
		setBase(getBase() - msElapsed);
		this.msElapsed = msElapsed;
	}


	private void init(Context context, AttributeSet attrs) {
		TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.text_view);
		
		int theme = Constantes.SYSTEM_THEME;
		Integer container = (Integer) UtilPreferences.getPreferences(context, 
				Constantes.SP_THEME, Integer.class);
		
		if(container != null && container != -1)
			theme = container;
		
		switch (theme) {
		case Constantes.SYSTEM_THEME:
			setStyle(getResources().getColor(R.color.black), 16, false);
			break;
		case Constantes.WHITE_ON_BLACK_THEME:
			setStyle(getResources().getColor(R.color.white), 16, false);
			break;
		case Constantes.BLACK_ON_WHITE_THEME:
			setStyle(getResources().getColor(R.color.black), 16, false);
			break;
		case Constantes.YELLOW_ON_BLUE_THEME:
			setStyle(getResources().getColor(R.color.yellow), 16, false);
			break;
		case Constantes.RED_THEME:
			setStyle(getResources().getColor(R.color.black), 16, false);
			break;
		}
		
		typed.recycle();
	}
	
	@Override
	public void start(){
		super.start();
		// Placing the base msElapsed in the past makes the display resume where it stopped: after
		// 3000 ms counted, a restart shows three seconds and keeps counting from there.
		setBase(SystemClock.elapsedRealtime() - msElapsed);
		isRunning = true;
	}
	
	@Override
	public void stop(){
		super.stop();
		// Only a running chronometer updates the total, so calling stop without start keeps the
		// old value. Because the base already includes earlier time, a further 2000 ms run makes
		// msElapsed 5000; the long difference is narrowed to int.
		if (isRunning) {
			msElapsed = (int) (SystemClock.elapsedRealtime() - getBase());
		}
		isRunning = false;
	}

	
	/**
	 * Every call in this file passes size 16 and false, so themed text is always bold at 16 sp.
	 */
	private void setStyle(int color, Integer textSize, boolean typeface){
		setTextColor(color);
		if(textSize != null)
			setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		if(!typeface)
			setTypeface(null, Typeface.BOLD);
	}
}
