/*
 * Turns each Firebase Cloud Messaging push into a system notification. onMessageReceived stores
 * the message in the data field, inferNotificationType sets notificationType from whether the data
 * payload carries the titulo key, and showNotification uses that type to pick a tap intent and
 * hands it to show, which builds and posts the notification. Every getter reads the stored data
 * field, and the type must be set before showNotification runs. A push with a titulo opens the
 * film detail screen, directly or through the splash screen; any other push reopens the app.
 */
package es.braratra.notifications.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.braratra.ayna.R;
import es.braratra.ayna.views.DetallesPeliculaAct;
import es.braratra.ayna.views.SplashAct;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.util.Constantes;
import es.braratra.util.Util;

public class AynaNotificationService extends FirebaseMessagingService {

    private static final String TAG = AynaNotificationService.class.getSimpleName();
    private static final int NORMAL = 0;
    private static final int DETAIL = 1;
    /**
     * Holds NORMAL or DETAIL; it starts at 0, which is NORMAL, until inferNotificationType runs.
     */
    private int notificationType;
    /**
     * Last received message, read by every getter below and replaced on each new push.
     */
    private RemoteMessage data;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        this.data = remoteMessage;
        inferNotificationType();
        showNotification();
    }

    public void inferNotificationType() {
        // Only the key's presence counts, so a push whose titulo value is empty is still DETAIL.
        if (hasIdTitulo()) notificationType = DETAIL;
        else notificationType = NORMAL;
    }

    private boolean hasIdTitulo() {
        return data.getData().containsKey(Constantes.PARAMS_TITULO);
    }

    public void showNotification() {
        var intent = notificationType == DETAIL ? getFilmDetailIntent() : getResumeAppIntent();
        show(intent);
    }

    public Intent getFilmDetailIntent() {
        var extras = new Bundle();
        extras.putString(Constantes.PARAMS_TITULO, data.getData().get(Constantes.PARAMS_TITULO));
        Intent intent;

        // Without a navigation instance the intent goes through SplashAct and carries
        // notificacion=true; otherwise it opens DetallesPeliculaAct directly, and SINGLE_TOP with
        // CLEAR_TOP reuse an existing instance of that activity and drop any activities above it.
        if(NavigationControllerSpecified.getInstance() == null) {
            intent = new Intent(this, SplashAct.class);
            extras.putBoolean(Constantes.PARAMS_NOTIFICACION, true);
        } else {
            intent = new Intent(this, DetallesPeliculaAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtras(extras);
        return intent;
    }

    public Intent getResumeAppIntent() {
        var intent = new Intent(this, SplashAct.class);
        // MAIN with the LAUNCHER category and NEW_TASK make the tap act like opening the app from
        // its launcher icon.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void show(Intent intent) {
        var message = getMessage();
        var title = getTitle();
        // The id is both the PendingIntent request code and the notification id: two pushes for
        // titulo 42 both use 42, so the second replaces the first notification and, through
        // FLAG_UPDATE_CURRENT, its extras.
        var idNotification = getIdNotification();

        // A blank or whitespace-only message shows nothing; an empty title falls back to the app
        // name.
        if (!message.isBlank()) {
            title = TextUtils.isEmpty(title) ?
                    Util.getAppName(this) :
                    title;

            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare its mutability. The request code is the
            // notification's id, so each shown notification keeps its own extras.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // On Android 8 and later the channel id is the app name returned by
            // createNotificationChannel; the vibration pattern waits 0 ms, vibrates 200 ms, pauses
            // 150 ms and vibrates 200 ms.
            var notificationBuilder = new NotificationCompat.Builder(this,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                            createNotificationChannel(this, getString(R.string.app_name)) :
                            getString(R.string.app_name)).setContentTitle(title).setContentText(message)
                    .setSmallIcon(R.drawable.ic_octopush).setAutoCancel(true).setContentIntent(pendingIntent)
                    .setVibrate(new long[]{0, 200, 150, 200})
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


            NotificationManagerCompat.from(this).notify(idNotification, notificationBuilder.build());
        }
    }

    /**
     * Metodo que crea el canal de notificaciones necesario para mostrar las notificaciones en segundo plano. Se tiene que mostrar configuración por defecto de la notificación, como alta prioridad, que se vea por pantalla bloqueada, luz led, etc.
     *
     * @param context, contexto de la aplicación para obtener los servicios del sistema.
     * @param name, nombre del canal de notificaciones.
     * @return String, nombre necesario para configurar luego la notificación.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, String name) {
        // Runs for every shown notification; the app name serves as both the channel id and its
        // visible name.
        var channel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManagerCompat.from(context).createNotificationChannel(channel);

        return name;
    }

    private String getTitle() {
        // Only the notification part supplies a title; the result is an empty string when it is
        // absent.
        return data.getNotification() != null && data.getNotification().getTitle() != null ? data.getNotification().getTitle() : "";
    }

    private String getMessage() {
        // The data payload's message key wins over the notification body; with neither, the result
        // is empty and show posts nothing.
        return data.getData() != null && data.getData().get("message") != null ?
                data.getData().get("message") :
                data.getNotification() != null && data.getNotification().getBody() != null ?
                        data.getNotification().getBody() :
                        "";
    }

    private int getIdNotification() {
        // A titulo such as "42" gives id 42, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException; without a titulo the current time in milliseconds is cast to int,
        // keeping its low 32 bits.
        return data.getData().get(Constantes.PARAMS_TITULO) != null ?
                Integer.valueOf(data.getData().get(Constantes.PARAMS_TITULO)) :
                (int) System.currentTimeMillis();
    }
}
