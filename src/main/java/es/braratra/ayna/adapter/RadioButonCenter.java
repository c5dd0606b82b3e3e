/*
 * Radio button that draws its button image centred horizontally instead of at the start. The
 * constructor saves the drawable from the android:button attribute, tints it in init from the
 * saved theme and online preferences, then swaps the real button for a transparent one so only
 * onDraw paints the saved drawable. init must run after the drawable is read, because it sets that
 * object's colour filter.
 */
package es.braratra.ayna.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import es.braratra.ayna.R;
import es.braratra.util.Constantes;
import es.braratra.util.CustomizeConstants;
import es.braratra.util.UtilPreferences;

public class RadioButonCenter extends RadioButton {

    /**
     * Drawable taken from android:button, tinted by init and drawn by onDraw; when null, onDraw
     * draws nothing extra.
     */
    Drawable buttonDrawable;

    public RadioButonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keeps the CompoundButton drawable read from XML before it is replaced below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);

        buttonDrawable = a.getDrawable(R.styleable.CompoundButton_android_button);

        init(context, attrs);

        // Hides the standard button so the image is not painted twice; the saved drawable keeps
        // its tint.
        setButtonDrawable(android.R.color.transparent);

        // The TypedArray is released only after its drawable has been taken and tinted.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable buttonDrawable = this.buttonDrawable;

        if (buttonDrawable != null) {
            // Copies the button's checked and pressed state into the drawable so state-list images
            // follow the button.
            buttonDrawable.setState(getDrawableState());

            // Only the vertical part of the gravity is used: bottom, centre, or top for any other
            // value, since y stays 0.
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;

                case Gravity.CENTER_VERTICAL:
                    // Example: a 100 px tall button with a 40 px drawable gives y = (100 - 40) / 2
                    // = 30.
                    y = (getHeight() - height) / 2;
                    break;
            }

            int width = buttonDrawable.getIntrinsicWidth();
            // Horizontal placement ignores gravity and always centres: a 200 px wide view with a
            // 48 px drawable gives x = (200 - 48) / 2 = 76.
            int x = (getWidth() - width) / 2;

            buttonDrawable.setBounds(x, y, x + width, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // A missing theme preference or -1 falls back to the system theme.
        Integer theme = (Integer) UtilPreferences.getPreferences(context, Constantes.SP_THEME, Integer.class);
        if (theme == null || theme == -1) {
            theme = Constantes.SYSTEM_THEME;
        }

        // The online flag picks which footer button counts as selected: rb_descargas when online,
        // rb_mis_audesc when offline.
        Boolean isOnline = (Boolean) UtilPreferences.getPreferences(context, Constantes.SP_ONLINE, Boolean.class);

        // Each theme tints the selected button blue (system, black-on-white, yellow-on-blue),
        // white (white-on-black) or red (red theme) and every other button gray, each with
        // MULTIPLY and only when the matching on or off tint flag is set; an unknown theme leaves
        // the drawable untinted.
        switch (theme) {
            case Constantes.SYSTEM_THEME:
                // getId already holds the XML id here because super(context, attrs) ran before
                // init.
                if (isOnline && this.getId() == R.id.rb_descargas) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        // MULTIPLY keeps the image's shape and shifts its colours toward the tint.
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else if (!isOnline && this.getId() == R.id.rb_mis_audesc) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    if (CustomizeConstants.FOOTER_ICONS_OFF_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;
            case Constantes.WHITE_ON_BLACK_THEME:

                if (isOnline && this.getId() == R.id.rb_descargas) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else if (!isOnline && this.getId() == R.id.rb_mis_audesc) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    if (CustomizeConstants.FOOTER_ICONS_OFF_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;
            case Constantes.BLACK_ON_WHITE_THEME:

                if (isOnline && this.getId() == R.id.rb_descargas) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else if (!isOnline && this.getId() == R.id.rb_mis_audesc) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    if (CustomizeConstants.FOOTER_ICONS_OFF_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;
            case Constantes.YELLOW_ON_BLUE_THEME:
                if (isOnline && this.getId() == R.id.rb_descargas) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else if (!isOnline && this.getId() == R.id.rb_mis_audesc) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    if (CustomizeConstants.FOOTER_ICONS_OFF_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;
            case Constantes.RED_THEME:

                if (isOnline && this.getId() == R.id.rb_descargas) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }

                } else if (!isOnline && this.getId() == R.id.rb_mis_audesc) {
                    if (CustomizeConstants.FOOTER_ICONS_ON_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }

                } else {
                    if (CustomizeConstants.FOOTER_ICONS_OFF_TINT_ENABLED) {
                        buttonDrawable.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;

            default:
                break;
        }
    }
}
