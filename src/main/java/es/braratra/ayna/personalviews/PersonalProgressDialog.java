/*
 * A ProgressDialog whose accessibility event population is overridden to add nothing.
 */
package es.braratra.ayna.personalviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

public class PersonalProgressDialog extends ProgressDialog{

    public PersonalProgressDialog(Context context) {
        super(context);
    }

    /**
     * Returning true without calling super reports the event as filled while adding none of the
     * dialog's content.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){

        return true;
    }
}
