/*
 * Settings screen for choosing a colour theme and toggling vibration, full-screen mode and push
 * notifications, each stored through UtilPreferences. onCreate reads the saved values into the
 * controls before attaching listeners, so the initial state writes nothing. Picking a theme stores
 * it and opens a fresh instance of this screen with PARAMS_MODIFI set to true. The edited flag,
 * set by that extra or by any checkbox change, makes Back return to the root screen instead of the
 * previous one. onResume re-syncs the notification box with the system permission on Android 13
 * and later.
 */
package es.braratra.ayna.views;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.base.BaseControllerActivity;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.CustomizeConstants;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;

import java.util.HashMap;

public class ConfiguracionAct extends BaseControllerActivity {
    /**
     * True once any setting has changed in this or a previous instance. onKeyDown reads it to
     * choose between backToRoot and backNavigation.
     */
    private boolean edited = false;
    /**
     * One clickable row per theme. setThemeSelected needs them assigned, so it must run after the
     * findViewById calls in onCreate.
     */
    private LinearLayout llCat, llDefault, llYB, llBN, llNB;
    /**
     * Kept as a field, unlike the other checkboxes, because onResume updates it after onCreate.
     */
    private CheckBox cbNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.configuracion_act);
        super.onCreate(savedInstanceState);
        this.initHeader(getString(R.string.configuracion));
        Integer savedTheme = (Integer) UtilPreferences.getPreferences(activity, Constantes.SP_THEME,
                Integer.class);
        // A missing value or -1 both count as the system theme. For example, a null preference
        // gives SYSTEM_THEME, so the title becomes the settings-screen label, the current-theme
        // label and the default-theme name, joined by single spaces.
        int currentTheme = savedTheme == null || savedTheme == -1 ? Constantes.SYSTEM_THEME : savedTheme;
        // No case matches an unknown theme value, so the title is then left unchanged.
        switch (currentTheme) {
            case Constantes.SYSTEM_THEME:
                this.setTitle(getString(R.string.pantalla_de_configuracion) + " " + getString(R.string.acc_actual_theme) + " " + getString(R.string.default_theme));
                break;
            case Constantes.WHITE_ON_BLACK_THEME:
                this.setTitle(getString(R.string.pantalla_de_configuracion) + " " + getString(R.string.acc_actual_theme) + " " + getString(R.string.b_n_theme));
                break;
            case Constantes.BLACK_ON_WHITE_THEME:
                this.setTitle(getString(R.string.pantalla_de_configuracion) + " " + getString(R.string.acc_actual_theme) + " " + getString(R.string.n_b_theme));
                break;
            case Constantes.YELLOW_ON_BLUE_THEME:
                this.setTitle(getString(R.string.pantalla_de_configuracion) + " " + getString(R.string.acc_actual_theme) + " " + getString(R.string.y_b_theme));
                break;
            case Constantes.RED_THEME:
                this.setTitle(getString(R.string.pantalla_de_configuracion) + " " + getString(R.string.acc_actual_theme) + " " + getString(R.string.cat_theme));
                break;
        }
        // A theme click relaunches this screen with PARAMS_MODIFI true. Copying it into edited
        // keeps Back going to the root after the relaunch, even though the new instance starts
        // with edited false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.get(Constantes.PARAMS_MODIFI) != null) {
                this.edited = (boolean)bundle.get(Constantes.PARAMS_MODIFI);
            }
        }

        llCat = findViewById(R.id.ll_cat_theme);
        // Rows for themes disabled in CustomizeConstants are GONE and get no listener, so they
        // take no space and cannot be clicked.
        if(CustomizeConstants.RED_THEME_ENABLED) {
            llCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The theme is written before navigating, so the new ConfiguracionAct instance
                    // reads the new value in its own onCreate title switch and in
                    // setThemeSelected.
                    UtilPreferences.setPreferences(activity, Constantes.SP_THEME, Constantes.RED_THEME);
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put(Constantes.PARAMS_MODIFI, true);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, parameter, ConfiguracionAct.class);
                }
            });
        } else {
            llCat.setVisibility(View.GONE);
        }

        llDefault = (LinearLayout) findViewById(R.id.ll_default_theme);
        if(CustomizeConstants.SYSTEM_THEME_ENABLED) {
            llDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the other theme rows: store the value, pass PARAMS_MODIFI true,
                    // reopen this screen with the splash animation.
                    UtilPreferences.setPreferences(activity, Constantes.SP_THEME, Constantes.SYSTEM_THEME);
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put(Constantes.PARAMS_MODIFI, true);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, parameter, ConfiguracionAct.class);
                }
            });
        } else {
            llDefault.setVisibility(View.GONE);
        }


        llYB = (LinearLayout) findViewById(R.id.ll_y_b_theme);
        if(CustomizeConstants.YELLOW_ON_BLUE_THEME_ENABLED) {
            llYB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Load yellow blue
                    UtilPreferences.setPreferences(activity, Constantes.SP_THEME, Constantes.YELLOW_ON_BLUE_THEME);
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put(Constantes.PARAMS_MODIFI, true);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, parameter, ConfiguracionAct.class);
                }
            });
        } else {
            llYB.setVisibility(View.GONE);
        }


        llBN = (LinearLayout) findViewById(R.id.ll_b_n_theme);
        if(CustomizeConstants.WHITE_ON_BLACK_THEME_ENABLED) {
            llBN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Load white black
                    UtilPreferences.setPreferences(activity, Constantes.SP_THEME, Constantes.WHITE_ON_BLACK_THEME);
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put(Constantes.PARAMS_MODIFI, true);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, parameter, ConfiguracionAct.class);
                }
            });
        } else {
            llBN.setVisibility(View.GONE);
        }


        llNB = (LinearLayout) findViewById(R.id.ll_n_b_theme);
        if(CustomizeConstants.BLACK_ON_WHITE_THEME_ENABLED) {
            llNB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Load black white
                    UtilPreferences.setPreferences(activity, Constantes.SP_THEME, Constantes.BLACK_ON_WHITE_THEME);
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put(Constantes.PARAMS_MODIFI, true);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.splash);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, parameter, ConfiguracionAct.class);
                }
            });
        } else {
            llNB.setVisibility(View.GONE);
        }


        // These two are local and final because only the anonymous listeners below use them after
        // onCreate.
        final CheckBox cbVibration = (CheckBox) findViewById(R.id.cb_vibration);

        final CheckBox cbFullScreen = (CheckBox) findViewById(R.id.cb_patanlla_completa);
        cbNotification = (CheckBox) findViewById(R.id.cb_notification);

        // The cast unboxes the result, so the vibration and full-screen preferences must come back
        // non-null, unlike the notification value, which is null-checked below.
        boolean activated = (boolean) UtilPreferences.getPreferences(activity,
                Constantes.SP_VIBRATION, Boolean.class);
        // Vibration is stored inverted: the box is checked when SP_VIBRATION is false. A stored
        // true therefore shows an unchecked box.
        if (!activated) {
            cbVibration.setChecked(true);
        }
        boolean activatedNotification;
        Boolean notification = (Boolean) UtilPreferences.
                getPreferences(activity, Constantes.SP_NOTIFICATION, Boolean.class);
        // An absent notification preference counts as off.
        if (notification == null) {
            activatedNotification = false;
        } else {
            activatedNotification = notification;
        }
        cbNotification.setChecked(activatedNotification);

        activated = (boolean) UtilPreferences.getPreferences(activity,
                Constantes.SP_FULL_SCREEN, Boolean.class);
        if (activated) {
            cbFullScreen.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so loading saved values
        // neither sets edited nor rewrites preferences.
        cbVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                edited = true;
                // This keeps the inverted mapping: unchecking stores true and checking stores
                // false.
                if (!b) {
                    UtilPreferences.setPreferences(activity, Constantes.SP_VIBRATION, true);
                } else {
                    UtilPreferences.setPreferences(activity, Constantes.SP_VIBRATION, false);
                }
            }
        });

        // Without TIPO_PRODUCTOS_SUB the full-screen box gets no listener and is made INVISIBLE.
        // Unlike GONE, INVISIBLE still keeps its space in the layout.
        if (Constantes.TIPO_PRODUCTOS_SUB) {
            cbFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    edited = true;
                    if (!b) {
                        UtilPreferences.setPreferences(activity, Constantes.SP_FULL_SCREEN, false);
                        Util.showToast(activity, getString(R.string.pantalla_completa_desactivada));
                    } else {
                        UtilPreferences.setPreferences(activity, Constantes.SP_FULL_SCREEN, true);
                        Util.showToast(activity, getString(R.string.pantalla_completa_activada));
                    }
                }
            });
        } else {
            cbFullScreen.setVisibility(View.INVISIBLE);
        }

        cbNotification.setOnCheckedChangeListener(onClickListenerCB);

        // Runs last so every theme row is already assigned.
        setThemeSelected();


    }
    /**
     * Instance-field initializer, so it already exists when onCreate attaches it to
     * cbNotification. It also fires when onResume calls setChecked with a changed value, so a
     * system-side permission change sets edited and updates the preference and topic subscription
     * too.
     */
    CompoundButton.OnCheckedChangeListener onClickListenerCB = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
            edited = true;
            if (b) {
                // Need to ask permission
                if (!Util.isNotificationsPermissionGranted(activity) && Util.isTiramisuOrHigher()) {
                    Util.checkNotificationState(activity);
                }
                UtilPreferences.setPreferences(activity, Constantes.SP_NOTIFICATION, true);
                // The subscription runs asynchronously. Its listener only logs the outcome, and
                // the preference is stored without waiting for it.
                AynaApplication.getFirebaseMessaging().subscribeToTopic(Constantes.PARAMS_NOTIFICATION_TOPICS)
                        .addOnCompleteListener(task -> {
                            String msg = "Subscribed";
                            if (!task.isSuccessful()) {
                                msg = "Subscribe failed";
                            }
                            Log.d("Topic", msg);
                        });
            } else {
                // Check notification is enabled
                if (Util.isNotificationsPermissionGranted(activity) && Util.isTiramisuOrHigher()) {
                    Util.checkNotificationState(activity);
                }
                UtilPreferences.setPreferences(activity, Constantes.SP_NOTIFICATION, false);
                AynaApplication.getFirebaseMessaging().unsubscribeFromTopic(Constantes.PARAMS_NOTIFICATION_TOPICS)
                        .addOnCompleteListener(task -> {
                            String msg = "Subscribed";
                            if (!task.isSuccessful()) {
                                msg = "Subscribe failed";
                            }
                            Log.d("Topic", msg);
                        });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics under the name Configuracion, with the
        // activity's local class name, each time it becomes visible.
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "Configuracion", getLocalClassName());
        // On Android 13 and later, the checkbox mirrors the actual permission, which can change in
        // system settings while this screen is in the background. If the value differs, the
        // listener above runs.
        if (Util.isTiramisuOrHigher()){
            cbNotification.setChecked(Util.isNotificationsPermissionGranted(activity));
        }
    }

    /**
     * Uses the same null or -1 fallback as onCreate. It gives keyboard and screen-reader focus to
     * the row of the current theme.
     */
    private void setThemeSelected() {
        Integer savedTheme = (Integer) UtilPreferences.getPreferences(activity, Constantes.SP_THEME,
                Integer.class);
        int currentTheme = savedTheme == null || savedTheme == -1 ? Constantes.SYSTEM_THEME : savedTheme;
        switch (currentTheme) {
            case Constantes.SYSTEM_THEME:
                // Making the row focusable in touch mode lets requestFocus move focus there even
                // when the user is not using a keyboard or D-pad.
                llDefault.setFocusable(true);
                llDefault.setFocusableInTouchMode(true);
                llDefault.requestFocus();
                // Index 1 must be a child of every theme row in the layout. Its content
                // description gets the selected prefix, so a screen reader announces the current
                // theme, for example the selected label followed by the default-theme name.
                llDefault.getChildAt(1).setContentDescription(getString(R.string.selected)+ " " +getString(R.string.default_theme));
                break;
            case Constantes.WHITE_ON_BLACK_THEME:
                llBN.setFocusable(true);
                llBN.setFocusableInTouchMode(true);
                llBN.requestFocus();
                llBN.getChildAt(1).setContentDescription(getString(R.string.selected)+ " "+getString(R.string.b_n_theme));
                break;
            case Constantes.BLACK_ON_WHITE_THEME:
                llNB.setFocusable(true);
                llNB.setFocusableInTouchMode(true);
                llNB.requestFocus();
                llNB.getChildAt(1).setContentDescription(getString(R.string.selected)+ " "+getString(R.string.n_b_theme));
                break;
            case Constantes.YELLOW_ON_BLUE_THEME:
                llYB.setFocusable(true);
                llYB.setFocusableInTouchMode(true);
                llYB.requestFocus();
                llYB.getChildAt(1).setContentDescription(getString(R.string.selected)+ " "+getString(R.string.y_b_theme));
                break;
            case Constantes.RED_THEME:
                llCat.setFocusable(true);
                llCat.setFocusableInTouchMode(true);
                llCat.requestFocus();
                llCat.getChildAt(1).setContentDescription(getString(R.string.selected)+ " "+getString(R.string.cat_theme));
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is handled here. Returning true consumes it, so the default finish
        // never runs. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // After any change, returning to the root instead of the previous screen avoids
            // landing on screens opened before the change.
            if (edited) {
                HashMap<String, Object> parameter = new HashMap<String, Object>();
                navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
                navigationControllerSpecifiedInstance.backToRoot(activity, parameter);
            } else {
                HashMap<String, Object> parameter = new HashMap<String, Object>();
                navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
                navigationControllerSpecifiedInstance.backNavigation(activity);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
