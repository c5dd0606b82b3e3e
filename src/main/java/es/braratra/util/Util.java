/*
 * Static helpers used across the app: the ongoing notification and its channel, the notification
 * permission and Firebase topic subscription, slide animations for view groups, file and Base64
 * audio writing under app and external storage, dialogs and toasts, share and map intents,
 * NIF/NIE/CIF check-letter validation, and subtitle text sizing. The class keeps no mutable state;
 * the only shared values are its two private constants. Both notification builders create or
 * refresh the channel before building, so the returned Notification always names a channel that
 * exists on API 26+. Dialog, animation, view and Handler helpers expect a thread with a Looper,
 * normally the UI thread, while the URL and HTTP helpers block the calling thread until the data
 * is read.
 */
package es.braratra.util;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.AudioDescripcionBO;
import es.braratra.base.BaseOnGoingController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Clase con funciones generales utilizadas en varios lugares de la apliacación
 * 
 */
public class Util {

	/**
	 * Constant that represents the permission request
	 */
	private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;
	/**
	 * Constant that represents the name of the package to open the settings
	 */
	private static final String PACKAGE = "package";

	/**
	 * @param context: contexto de la aplicación
	 */
	public static void stopNotificacion(Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		// Cancels only a notification posted with id 0 and no tag, so callers that show the
		// ongoing notification must post it under that id for this call to remove it.
		mNotificationManager.cancel(0);
	}

	/**
	 * Método de la aplicación
	 * @param notificationText: texto con el estado de la notificación
	 * @param context: contexto de la aplicación
	 */
	public static Notification generateNotification(String notificationText, Context context){
	    Intent intent = new Intent(context, BaseOnGoingController.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the controller forward instead
        // of stacking a new copy each time the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability or creation throws, so the
        // mutable flag is added only there; UPDATE_CURRENT replaces the extras of an earlier
        // intent with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		// Stays empty below API 26, where the builder ignores the channel id; from API 26 it
		// becomes the package name returned by the channel helper.
		String stringId="";

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            stringId = createNotificationChannel(context, context.getPackageName(), context.getString(R.string.app_name));
        }

		// Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until
		// stopNotificacion or the owning service removes it. On API 26+ the light set here gives
		// way to the channel's settings.
		return new NotificationCompat.Builder(context, stringId)
				.setSmallIcon(R.drawable.ic_octopush)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(Util.getAppName(context))
				.setContentText(notificationText)
				.setAutoCancel(false)
				.setOngoing(true)
				.setLights(Color.GREEN, 300, 1000)
				.setContentIntent(pendingIntent)
				.build();
	}

	/**
	 * Método de la aplicación
	 * @param notificationText: texto con el estado de la notificación
	 * @param context: contexto de la aplicación
	 */
	public static Notification generateNotificationService(String notificationText, Context context){
	    Intent intent = new Intent(context, BaseOnGoingController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		String stringId="";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            stringId = createNotificationChannel(context, context.getPackageName(), context.getString(R.string.app_name));
        }

		// Same notification as generateNotification plus default sound and vibration; on API 26+
		// the channel, not these defaults, decides whether sound and vibration are used.
		return new NotificationCompat.Builder(context, stringId)
				.setSmallIcon(R.drawable.ic_octopush)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(Util.getAppName(context))
				.setContentText(notificationText)
				.setAutoCancel(false)
				.setOngoing(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setLights(Color.GREEN, 300, 1000)
				.setContentIntent(pendingIntent)
				.build();
	}
	/**
	 * @param context: contexto de la aplicación
	 * @param channelId: id de la notificación NOTIFICATION_SERVICE
	 * @param channelName: nombre de la notificación
	 * @return id del canal creado
	 */
	private static String createNotificationChannel(Context context, String channelId, String channelName){
        // The channel id and name come from the caller; creating a channel whose id already exists
        // does not reset the importance or other settings the user may have changed.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        // Returned so the builder uses the same id that was just registered.
        return channelId;
    }
	/**
	 * @param activity: requiere actividad
	 */
	public static void requestNotificationsPermissionIfNeeded(Activity activity) {
		// Below API 33 notifications need no runtime grant, so nothing is asked; on 33+ the
		// request is made only while the permission is still missing. The result reaches the
		// activity's onRequestPermissionsResult with request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					activity,
					new String[]{POST_NOTIFICATIONS},
					NOTIFICATION_PERMISSION_REQUEST_CODE
			);
		}
	}

	/**
	 * @param activity: requiere actividad
	 */
	public static void subscribeToTopicIfNeeded(Activity activity){
		// On API 33+ the topic is joined only after the permission has been granted; below 33 it
		// is always joined. Call it again after the grant, since a denied first call subscribes to
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			// The subscription runs asynchronously; its outcome is only logged, so a failure
			// leaves the app unsubscribed with no retry and no error returned to the caller.
			AynaApplication.getFirebaseMessaging().subscribeToTopic(Constantes.PARAMS_NOTIFICATION_TOPICS)
					.addOnCompleteListener(task -> {
						String msg = task.isSuccessful() ? "Subscribed" : "Subscribe failed";
						Log.d("Topic", msg);
					});
		}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
			AynaApplication.getFirebaseMessaging().subscribeToTopic(Constantes.PARAMS_NOTIFICATION_TOPICS)
					.addOnCompleteListener(task -> {
						String msg = task.isSuccessful() ? "Subscribed" : "Subscribe failed";
						Log.d("Topic", msg);
					});
		}
	}

    /**
     * @param activity: requiere actividad
     */
    public static boolean isNotificationsPermissionGranted(Activity activity) {
        // Unlike the other helpers this does not check the API level, so callers pair it with
        // isTiramisuOrHigher when the answer matters only on 33+.
        return ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }


	/**
	 * @return true si la versión de Android es Tiramisu o superior
	 */
	public static boolean isTiramisuOrHigher(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
	}

	/**
	 * @param activity: requiere actividad
	 */
	private static void openAppSettings(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a "package:<applicationId>" URI, the form the application-details settings screen
		// expects to pick which app to show.
		Uri uri = Uri.fromParts(PACKAGE, activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	/**
	 * @param activity: requiere actividad
	 */
	public static void checkNotificationState(Activity activity) {
		// Sends the user to this app's system settings page, where notifications can be turned on
		// after a denial; on older versions it does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			openAppSettings(activity);
		}
	}

	/**
	 * @param view: animación abajo
	 */
	public static void slideToBottom(final ViewGroup view){
		// Moves the group down by its own height over 500 ms; if the view has not been laid out
		// yet its height is 0 and no movement is seen.
		TranslateAnimation animate = new TranslateAnimation(0,0,0,view.getHeight());
		animate.setDuration(500);
		// fillAfter keeps the moved position after the animation; only the drawing is moved, so
		// the layout bounds stay where they were.
		animate.setFillAfter(true);
		
		 animate.setAnimationListener(new AnimationListener() {

             @Override
             public void onAnimationStart(Animation animation) {
             }

             @Override
             public void onAnimationRepeat(Animation animation) {
             }

             @Override
             public void onAnimationEnd(Animation animation) {
                 // Hiding the group and each direct child at the end removes them from layout;
                 // resetSlideToBottom undoes this.
                 view.setVisibility(View.GONE);
                 for(int i=0;i<view.getChildCount();i++){
                     view.getChildAt(i).setVisibility(View.GONE);
                 }
             }
         });
		view.startAnimation(animate);
	}
	/**
	 * @param view: animación reset abajo
	 */
	public static void resetSlideToBottom(final ViewGroup view){
		// Starts one height below and slides back to the resting position, the inverse of
		// slideToBottom.
		TranslateAnimation animate = new TranslateAnimation(0,0,view.getHeight(),0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		
		animate.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is restored at the start so the group is seen while it slides in.
                view.setVisibility(View.VISIBLE);
                for(int i=0;i<view.getChildCount();i++){
                    // The direct child at index 2 is left with the visibility it already had;
                    // every other direct child is made visible.
                    if(i!=2){
                        view.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
		view.startAnimation(animate);
	}

	/**
	 * @param view: animación arriba
	 */
	public static void slideToTop(final ViewGroup view){
		// Same as slideToBottom but moves up by the view's height, so the group leaves through the
		// top edge.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);

		animate.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				for(int i=0;i<view.getChildCount();i++){
					view.getChildAt(i).setVisibility(View.GONE);
				}
			}
		});
		view.startAnimation(animate);
	}

	/**
	 * @param view: animación reset arriba
	 */
	public static void resetSlideToTop(final ViewGroup view){
		// Starts one height above and slides down to rest; unlike resetSlideToBottom it makes
		// every direct child visible, including index 2.
		TranslateAnimation animate = new TranslateAnimation(0,0,-view.getHeight(),0);
		animate.setDuration(500);
		animate.setFillAfter(true);

		animate.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
				for(int i=0;i<view.getChildCount();i++){
					view.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(animate);
	}

	/**
	 * @param context: contexto de la aplicación
	 * @param dp: pixeles usados en la imagen
	 */
	public static int getDP(Context context, int dp){
		// density is the scale from dp to pixels for the current screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// The product is truncated, not rounded: 10 dp at density 2.75 gives 27.5, returned as 27.
		return (int) (dp * scale);
	}

	/**
	 * @param imageUrl: ruta de la imagen
	 */
	public static Drawable LoadImageFromWebOperations(String imageUrl){
		try{
			// Opens the URL and reads it on the calling thread; any failure, including a bad URL
			// or an undecodable image, returns null instead of throwing.
			InputStream is = (InputStream) new URL(imageUrl).getContent();
			Drawable d = Drawable.createFromStream(is, "src");
			return d;
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param context: contexto de la aplicación
	 * @param message: mensaje a mostrar
	 */
	public static void showToast(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param valor: número a convertir
	 * @param positions: número de decimales
	 * @return valor convertido
	 */
	public static double truncateDouble(double valor, int positions){
		// new BigDecimal(double) takes the exact binary value of the double and then rounds
		// half-up to the given number of decimals, so 1.23456 with 2 positions gives 1.23 and with
		// 3 gives 1.235.
		BigDecimal newValor = new BigDecimal(valor).setScale(positions, BigDecimal.ROUND_HALF_UP);
		return newValor.doubleValue();
	}

	/**
	 * @param fileName: nombre del fichero
	 */
	public static void deleteFile(String fileName){
		File file = new File(fileName);
		if(file.exists()){
			// The boolean result of delete is ignored, so a failed delete is silent; a missing
			// file is simply skipped.
			file.delete();
		}
	}

	/**
	 * @param context: contexto de la aplicación
	 * @param fileName: nombre del fichero
	 */
	public static String readFile(Context context, String fileName) {

		StringBuilder textoFichero = new StringBuilder();
		String registroNombre = "";
		try {
			// The path is the app's files directory plus the products folder constant plus the
			// file name with every ".zip" removed, so "a.zip" is read from the extracted file "a".
			registroNombre = context.getFilesDir()+Constantes.RUTA_SAVE_PRODUCTOS+fileName.replace(".zip", "");

			FileInputStream fis = new FileInputStream(registroNombre);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader buffreader = new BufferedReader(isr);
			String readString;

			// Lines are appended without any separator, so "a\nb" is returned as "ab"; the result
			// suits content where line breaks carry no meaning.
			while ((readString = buffreader.readLine()) != null ) { 
				textoFichero.append(readString); 
			} 
			fis.close();

			return textoFichero.toString();
		}catch (OutOfMemoryError outOfMemoryError) {
			Log.e("Util.readFile", "OutOfMemoryError con el archivo " + registroNombre);
			outOfMemoryError.printStackTrace();
			// Every error path logs the path and returns null, so callers must test for null
			// before using the text.
			return null;
		} catch (FileNotFoundException e) {
			Log.e("Util.readFile", "El archivo " + registroNombre + " no existe");
			e.printStackTrace();
			return null;
		}catch (IOException e) {
			Log.e("Util.readFile", "Error de entrada y salida " + registroNombre);
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * @param context: contexto de la aplicación
	 * @param string_title: título del mensaje
	 * @param string_message: mensaje
	 * @param string_btn: nombre del botón
	 */
	public static void defaultMessage(Context context, int string_title, int string_message, int string_btn) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(string_title);
	    builder.setMessage(string_message);
	    // The positive button has an empty listener; clicking it only dismisses the dialog.
	    builder.setPositiveButton(string_btn, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        
	    	@Override
	    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    		// The Menu key presses the positive button, and only on ACTION_DOWN that was not
	    		// cancelled, so one press fires once; other keys return false and keep their usual
	    		// handling, such as Back.
	    		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
	                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	                return true;
	            }
	    		return false;
	    	}
	    });
	    builder.show();
	}

	/**
	 * @param contexto: contexto de la aplicación
	 * @param titulo: título del mensaje
	 * @param mensage: mensaje
	 */
	public static void defaultMessage(final Context contexto, final String titulo, final String mensage, final String btnPositive) {

		// The context must be an Activity or the cast throws ClassCastException; runOnUiThread
		// lets callers on background threads show the dialog.
		Activity act = (Activity) contexto;
		act.runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
				builder.setTitle(titulo);
				builder.setMessage(mensage);
				builder.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_MENU
								&& event.getAction() == KeyEvent.ACTION_DOWN
								&& !event.isCanceled()) {
							((AlertDialog) dialog).getButton(
									AlertDialog.BUTTON_POSITIVE).performClick();
							return true;
						}
						// Every key is consumed here, not only Menu, so Back does not close this
						// dialog; it is closed through its button.
						return true;
					}
				});
				builder.show();
			}
		});
	}

	public static String musicFile(AudioDescripcionBO obj){

		String registroNombre = null;
				try {
					// Builds a unique path under the external storage root in the "audesc" folder
					// using a random UUID, so repeated calls never overwrite one another.
					registroNombre = Environment.getExternalStorageDirectory().getPath()+"/audesc//"+ UUID.randomUUID().toString() + ".aac" ;
                    // Decodes the Base64 audio held by the object; invalid Base64 throws
                    // IllegalArgumentException, which the catch below turns into a null result.
                    byte [] data= Base64.decode(obj.getB64File3gp(), Base64.DEFAULT);

				    File file= new File(registroNombre);
				    // createNewFile throws if the "audesc" folder does not exist; the method then
				    // returns null, so the folder must be created beforehand.
				    file.createNewFile();
				    OutputStream fo = new FileOutputStream(file);
				    fo.write(data);
					fo.flush();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure returns null instead of a partial path, so callers test for null
					// before playing the file.
					registroNombre = null;
				}
		return registroNombre;
	}
	
	/**
	 * Every branch returns the same path, files directory plus project folder plus temp file name;
	 * the directory is created when missing, but the file itself is not.
	 */
	public static String getTempFilename(Context context){
	    String filepath = context.getFilesDir()+Constantes.DIR_PROYECT;
	    File dirFile = new File(filepath);

	    if(!dirFile.exists()){
	    	boolean isDirCreated = dirFile.mkdirs();
	 	    
	    	// If mkdirs fails the path is still returned, so a later write to it may fail because
	    	// its folder is missing.
	    	if(isDirCreated){	            
	            File file = new File(dirFile.getAbsolutePath(), Constantes.TEMP_FILE_GRAB);
	            return file.getAbsolutePath();
	        }
	
	        File file = new File(filepath,Constantes.TEMP_FILE_GRAB);		
	 		return file.getAbsolutePath();
	    }
	    else{
	        File file = new File(dirFile.getAbsolutePath(), Constantes.TEMP_FILE_GRAB);
	 		return file.getAbsolutePath();
	    }
	}

	public static void removeTempFile(Context context) {

	    // Same path as getTempFilename, so this removes the file that method points to.
	    File file = new File(context.getFilesDir()+Constantes.DIR_PROYECT, Constantes.TEMP_FILE_GRAB);
	    if (file.exists()){
	    	file.delete();
	    }
	}

	/**
	 * @param texto: texto a evaluar
	 * @return el texto, o cadena vacía si es null
	 */
	public static String convertTextViewVoid(String texto) {
		// Lets a null reach setText as an empty string rather than the text "null".
		return (texto==null ? "" : texto);
	}

	/**
	 * @param integer: número a convertir
	 * @return el número como texto, o cadena vacía si es null
	 */
	public static String convertTextViewVoid(Integer integer) {
		// A null Integer becomes "" and any other value its decimal text, e.g. 42 becomes "42".
		return (integer!=null ? integer.toString() : "");
	}

	/**
	 * @param bitmap: imagen bitmap a convertir
	 * @return bytes de la imagen en formato PNG
	 */
	public static byte[] convertBitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored by the encoder; the array holds
		// the whole encoded image in memory.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	
	/**
	 * @param context: contexto de la aplicación
	 * @return true si Google Maps está instalado
	 */
	public static boolean isGoogleMapsInstalled(Context context)
	{
		try
		{
			// Only the existence of the package is tested; NameNotFoundException means it is not
			// installed.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	/**
	 * @param context Contecto de aplicacion 
	 * @return true online false no tiene internet 
	 */
	public static boolean isOnline(Context context)
	    {
	        try
	        {
	            ConnectivityManager cm = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	            // The active network counts as online while it is still connecting, so true does
	            // not promise that a request will succeed right away.
	            NetworkInfo netInfo = cm.getActiveNetworkInfo();
	            if (netInfo != null && netInfo.isConnectedOrConnecting())
	            {
	                return true;
	            }
	            return false;
	        }
	        catch (Exception e)
	        {
	            // Any failure, such as a missing service, is reported as offline.
	            return false;
	        }
	    }

	/**
	 * @param host: enlace a conectarse
	 * @return respuesta
	 */
	public static String executeHttpGet(String host) {

		BufferedReader in = null;
		String response = "";

		try{

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			// The host string must be a full URI; a malformed one is caught and the method returns
			// "".
			get.setURI(new URI(host));
			HttpResponse httpResponse = client.execute(get);

			in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "ISO-8859-1"));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Lines are joined without separators, as in readFile.
			while ((line = in.readLine()) != null){
				sb.append(line);
			}
			in.close();
			response = sb.toString();

		} catch (IllegalStateException illegalStateException) {
			illegalStateException.printStackTrace();
		} catch (IOException iOException) {
			iOException.printStackTrace();
		} catch (URISyntaxException uRISyntaxException) {
			uRISyntaxException.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		}
		// Returns the body, or "" on any caught failure; callers cannot tell an empty body from an
		// error.
		return response;
	}

	/**
	 * @param context: contexto de la aplicación
	 * @return true si el dispositivo es una tablet
	 */
	public static boolean isTablet(Context context) {
	    // Only the screen-size bits of screenLayout are compared; a device counts as a tablet in
	    // the large or xlarge bucket.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}

	/**
	 * @param password: texto del que calcular el md5
	 * @return hash md5 en hexadecimal
	 */
	public static String md5(String password) {
		MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // The text is encoded with the platform default charset before hashing, so the same
            // text gives the same hash only where that charset is the same.
            digest.update(password.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte becomes two lowercase hex digits, high nibble first: 0xA7 gives "a7",
                // and a 16-byte digest gives a 32-character string.
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
		 // Reached only when MD5 is not available; callers then get null.
		 return null;
	}

	public static String getExtensionInputType(String mimeType, Boolean withpoint){
		if (withpoint) {
			// MimeTypeMap returns the extension without a dot, e.g. "png" for "image/png"; this
			// branch prefixes the dot.
			return "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		}else{
			// Returns null when the MIME type has no known extension.
			return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		}
	}

	public static Bitmap convertByteToBitmap(byte[] image){

		// Returns null when the bytes are not a decodable image; a null array throws.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	public static String getJsonObject(Object obj){

		// A null object gives "" instead of the JSON text "null"; other objects are serialized
		// with the builder GsonUtil provides.
		return  obj != null ? new GsonUtil<>().getBuilder().create().toJson(obj) : "";
	}

	public static Bitmap convertFileToBitmap(File file){
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// The file is copied into memory in 16 KiB chunks and decoded in one step, so the
			// whole file is held in memory during decoding.
			byte[] buffer = new byte[16 * 1024];
			int n = 0;
			while ((n = in.read(buffer, 0, 16 * 1024)) != -1) {
			    out.write(buffer, 0, n);
			}
			in.close();

			return Util.convertByteToBitmap(out.toByteArray());
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Reached only after an IOException, such as a missing or unreadable file.
		return null;
	}

	public static void email(Activity activity, String email, String cc,
	                         String subject, String content, List<String> imagesPath) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		ArrayList<Uri> uri = new ArrayList<Uri>();
		for (String filePath : imagesPath) {
			// Each path is turned into a content URI through the FileProvider whose authority is
			// the package name plus ".ficheros"; FileProvider throws IllegalArgumentException for
			// a file outside its configured paths.
			uri.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".ficheros", new File(filePath)));
		}
		
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
		// Grants the receiving app read access to the attached URIs, which it needs to open the
		// files.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	public static Boolean shareTwitter(Context context, final String short_message) {
				// new Handler() binds to the calling thread's Looper, so this must be called from
				// a thread that has one, such as the UI thread.
				Handler handler = new Handler();
				try {
					Boolean twitterInstalled = false;
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.putExtra(android.content.Intent.EXTRA_TEXT, "Esto Funciona");
					share.setType("text/plain");

					// Lists every activity that accepts a plain-text send; the extra text here
					// only shapes the query and is never shown.
					final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(share, 0);

					for (final ResolveInfo otherApp: otherApps) {
						// Matches the target app by its activity class name; the first match is
						// launched with an explicit component and the caller's message, and true
						// is returned.
						if ("com.twitter.android.PostActivity".equals(otherApp.activityInfo.name)) {
							twitterInstalled = true;
							ActivityInfo otherAppActivity = otherApp.activityInfo;
							ComponentName componentName = new ComponentName(
									otherAppActivity.applicationInfo.packageName,
									otherAppActivity.name
									);
							Intent tweetIntent = new Intent(Intent.ACTION_SEND);
							tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							// NEW_TASK is needed because the context may not be an activity.
							tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							tweetIntent.setComponent(componentName);
							tweetIntent.putExtra(Intent.EXTRA_TEXT, short_message);
							context.startActivity(tweetIntent);
							return true;
						}
					}
					if (!twitterInstalled) {
						handler.post(new Runnable() {
							@Override
							public void run() {

							}
						});
						// No matching activity was found, so nothing is launched.
						return false;
					}
					
				} catch (ActivityNotFoundException e) {
					Log.i("ShareHelper", "no twitter native", e);
				}
				
				return false;
	}

	public static boolean shareFacebook(Context context, final String short_message){
		Handler handler = new Handler();
		try {
			Boolean facebookInstalled = false;
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.putExtra(android.content.Intent.EXTRA_TEXT, "Esto Funciona");
			share.setType("text/plain");

			final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(share, 0);

			for (final ResolveInfo otherApp: otherApps) {
				// Same flow as shareTwitter, but matching the activity class named in this string.
				if ("com.facebook.orca.intents.ShareLauncherActivity".equals(otherApp.activityInfo.name)) {
					facebookInstalled = true;
					ActivityInfo otherAppActivity = otherApp.activityInfo;
					ComponentName componentName = new ComponentName(
							otherAppActivity.applicationInfo.packageName,
							otherAppActivity.name
							);
					Intent facebookIntent = new Intent(Intent.ACTION_SEND);
					facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					facebookIntent.setComponent(componentName);
					facebookIntent.putExtra(Intent.EXTRA_TEXT, short_message);
					context.startActivity(facebookIntent);
					return true;
				}
			}
			if (!facebookInstalled) {
				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
				return false;
			}
			
		} catch (ActivityNotFoundException e) {
			Log.i("ShareHelper", "no twitter native", e);
		}
		
		return false;
	}

	public static void howToArrive(Activity activity,Double lat, Double lon) {
		
		Intent i = new Intent(
				android.content.Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lon));
		// When the package named here is installed the intent is bound to that activity; otherwise
		// any app that handles the web URL, such as a browser, opens it.
		if(isAppInstalled(activity, "com.google.android.apps.maps")){
			i.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
		}
		activity.startActivity(i);
		
	}

	/**
	 * The parameter holds a package name; GET_ACTIVITIES asks for more data than needed, but only
	 * NameNotFoundException decides the result.
	 */
	public static boolean isAppInstalled(Activity activity, String uri) {
		PackageManager pm = activity.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void setUnderlineTextView(View text_view, String html){

		SpannableString string = new SpannableString(html);
		// Underlines the whole string; the text is shown as given and no markup in it is parsed.
		// The view must be a TextView or the cast throws.
		string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
		((TextView)text_view).setText(string);
	}

	public static Boolean checkStringInWhite(String string){

		try{
			// True only for non-null, non-empty text; "  " counts as filled.
			return string != null && !string.equalsIgnoreCase("") ? true : false;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void checkStringInWhiteWrite(String string, EditText edittext){

		try{
			// Writes only non-empty text, so a null or "" leaves the field's current text as it
			// was.
			if (string != null && !string.equalsIgnoreCase("") && edittext != null) {
				edittext.setText(string);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void checkStringInWhiteWriteTV(String string, TextView textview){

		try{
			if (string != null && !string.equalsIgnoreCase("") && textview != null) {
				textview.setText(string);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void checkStringInWhiteWriteTV(Integer integer, TextView textview){

		try{
			// A null Integer leaves the view unchanged; a value is written as its decimal text.
			if (integer != null) {
				textview.setText(String.valueOf(integer));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Boolean checkFields(Activity activity, EditText edittext, Handler handler){

		Boolean  result = false;
		// Returns false for empty text and true otherwise; whitespace counts as content.
		if(edittext.getText().toString().equalsIgnoreCase("")){
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});

			return result;
		}

		result = true;

		return result;
	}

	public static Boolean checkPassword(Context context , EditText editpass, EditText editpassAgain, Handler handler){

		Boolean  result = false;
		// Fails first on length: a password under 6 characters returns false, e.g. "abc12" with 5.
		if(editpass.getText().toString().length()<6){
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});

			return result;
		}else if(!editpass.getText().toString().equals(editpassAgain.getText().toString())){
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});

			return result;
		}

		result = true;

		return result;
	}

	/**
	 * @param nie Numero de identidad para ser validado
	 * @return Boolean True si el NIE es válido, false si no lo es.
	 */
	private static boolean validarNIE(String nie) {
		try {
			// Expects X, Y or Z, seven digits and a check letter, case-insensitive; null or any
			// other shape ends in the catch and returns false.
			nie = nie.toUpperCase();
			// The leading letter becomes its index in "XYZ" and is joined to the digits as text;
			// the number mod 23 indexes the letter table. X1234567L: "01234567" is 1234567, mod 23
			// is 19, table[19] is L, so it is valid.
			return nie.matches("[XYZ][0-9]{7}[TRWAGMYFPDXBNJZSQVHLCKE]") && "TRWAGMYFPDXBNJZSQVHLCKE".charAt(Integer.parseInt("XYZ".indexOf(nie.charAt(0)) + nie.substring(1, 8)) % 23) == nie.charAt(8);
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean validarNIF(String nif) {
		boolean isCorrect = false;
		// One to eight digits followed by one check letter in either case, with nothing before or
		// after.
		Pattern pattern = Pattern.compile("(\\d{1,8})([TRWAGMYFPDXBNJZSQVHLCKEtrwagmyfpdxbnjzsqvhlcke])");
		Matcher matcher = pattern.matcher(nif);
		if (matcher.matches()){
			String letra = matcher.group(2);
			String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
			// The number mod 23 picks the expected letter: 12345678 mod 23 is 14, table[14] is Z,
			// so 12345678Z and 12345678z are valid.
			int posicion = Integer.parseInt(matcher.group(1)) % 23;
			char letraNif = letras.substring(posicion, posicion + 1).charAt(0);
			if (String.valueOf(letraNif).equalsIgnoreCase(letra)){
				isCorrect = true;
			}
		}
		return isCorrect;
	}

	private static boolean validarCIF(String cif) {

		try {

			cif = cif.trim();
			int sumapar = 0;
			int sumaimpar = 0;
			int sumatemporal=0;
			int numero=0;
			int control=-1;
			// A CIF has exactly nine characters after trimming: a type letter, seven digits and a
			// control character.
			if (cif.length() != 9) {
				return false;
			} else {
				if (cif.matches("[^A-Za-z0-9]")){
					return false;
				} else {
					cif = cif.toUpperCase();
					String primeraletra = cif.substring(0,1);
					String ultimodigito = cif.substring(8,9);

					// The first character must be one of the accepted type letters; any other
					// value is rejected before the digits are read.
					if ("ABCDEFGHJKLMNPQRSUVW".indexOf(primeraletra) < 0){
						return false;
					}else{
						// Adds the digits at indexes 2, 4 and 6; a non-digit there throws
						// NumberFormatException, which the outer catch turns into false.
						sumapar=Integer.parseInt(cif.substring(2,3))+Integer.parseInt(cif.substring(4,5))+Integer.parseInt(cif.substring(6,7));

						// Indexes 1, 3, 5 and 7 are doubled and their digits added: 7 gives 14,
						// which adds 1+4=5.
						for(int i=1;i<8;i+=2){
							numero=Integer.parseInt(cif.substring(i,i+1));
							numero=numero*2;
							if(numero<10){
								sumaimpar=sumaimpar+numero;
							}
							else{
								String temporal=String.valueOf(numero);
								sumaimpar=sumaimpar+Integer.parseInt(temporal.substring(0,1))+Integer.parseInt(temporal.substring(1,2));
							}
						}
						sumatemporal=sumapar+sumaimpar;
						sumatemporal=sumatemporal%10;
						control=10-sumatemporal;
						// The control value is 10 minus the last digit of the total, with 10
						// reduced to 0. For B1234567: even sum 2+4+6=12, odd sum 2+6+1+5=14, total
						// 26, so control is 4 and B12345674 is valid.
						control=control%10;

						String CONTROL_JAVANEASE = "KLMNPQRSW";

						// For these type letters the control must be a letter: 0 becomes 10, then
						// 1 to 10 map to A to J, so P1234567 needs D.
						if(CONTROL_JAVANEASE.indexOf(primeraletra)>=0){
							switch(control){
							case 0:control=10;break;
							}
							// 1 -> 'A' ... 10 -> 'J'
							control += ((int)'A' - 1);
							String col = new String(new byte[]{ (byte)(control) });
							if(ultimodigito.equals(col)){
								return true;
							}
							else{
								return false;
							}
						}
						else{
							// For the other type letters the control must be the matching digit
							// character; a letter there gives index -1, which never equals a
							// control value of 0 to 9.
							if(control=="0123456789".indexOf(ultimodigito)){
								return true;
							}
							else{
								return false;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
	}


	public static Boolean validarNIE_NIF_CIF(String field) {

		// The checks run in order and the first one that accepts the text returns true.
		if (validarNIE(field)) {
			return true;
		} else if (validarNIF(field)) {
			return true;
		} else if (validarCIF(field)) {
			return true;
		}
		return false;
	}

	public static void hideShowKeyBoard(Activity activity, EditText editText){

		InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Only hides the soft keyboard for the window holding the field; it never shows it.
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static Properties readProperties(Activity activity){
		 AssetManager assetManager = activity.getResources().getAssets();
	        InputStream inputStream;
	        Properties properties=null;
	        try {
	            // Reads the properties file bundled in assets; on an IOException the method
	            // returns null, so callers must handle a missing result.
	            inputStream = assetManager.open("airshipconfig.properties");
	            properties = new Properties();
	            properties.load(inputStream);
	            inputStream.close();
	            System.out.println("The properties are now loaded");
	            System.out.println("properties: " + properties);
	        } catch (IOException e) {
	            System.err.println("Failed to open microlog property file");
	            e.printStackTrace();
	        }
	        
	        return properties;
	}
	public static Double truncateDecimal(String format, Object number){
		// Locale.ROOT makes the decimal separator a dot, which Double.valueOf accepts; with
		// "0.00", 3.14159 becomes "3.14" and then 3.14. DecimalFormat rounds half-even, so 2.125
		// with "0.00" gives 2.12.
		DecimalFormat formatter = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(formatter.format(number));
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name_ayna);
	}

	public static void setFontSizeSubtitles(TextView textoView, Context context){
		// Starting size in sp; the loop raises it in steps of 2.
		Integer maxTamanyoLetra = 6;
		String strFinal = Constantes.TEXT_CARACTERES_SUBTITULOS;
		String textoAux = textoView.getText().toString();		
		DisplayMetrics display = context.getResources().getDisplayMetrics();
	    int w = display.widthPixels;
		int h = display.heightPixels;
	    Integer maxSize = (h>w) ? h : w;
	    // The reference text is measured in place of the current text, which is restored at the
	    // end.
	    textoView.setText(strFinal);
		textoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTamanyoLetra);
	    textoView.getTextSize();
	    // Crece de 2 en 2 hasta que el texto de referencia ocupa la pantalla y se queda con el tamaño anterior
	    int tamanyoAnterior;
	    do {
	    	// Remembers the last size that was still narrower than the screen.
	    	tamanyoAnterior = maxTamanyoLetra;
	    	maxTamanyoLetra += 2;
			textoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTamanyoLetra);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
		    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    textoView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    } while (textoView.getMeasuredWidth() < maxSize);
		// Sets the last size that fit, one step below the one that overflowed, and then restores
		// the view's original text.
		textoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanyoAnterior);
	    textoView.setText(textoAux);
	}

	public static void adjustWindowInsets(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From API 30 the root view's top and bottom padding follow the status and navigation
			// bar heights; this replaces any inset listener set on the view before.
			rootView.setOnApplyWindowInsetsListener((v, insets) -> {
				int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
				int navBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
				// Top and bottom padding are replaced, not added to, each time insets are applied,
				// so padding set there in the layout is lost; left and right padding are kept.
				v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), navBarHeight);
				// The insets are returned without being consumed, so child views still receive
				// them.
				return insets;
			});
		}
	}



}
