/*
 * Shows an information page in a WebView, loaded from the fixed information URL with JavaScript
 * and built-in zoom enabled. Links followed inside the page open in the same WebView. The back key
 * returns through the navigation controller with a slide-from-bottom animation instead of closing
 * the activity. Each resume reports the screen to Firebase Analytics.
 */
package es.braratra.ayna.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.base.BaseControllerActivity;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;

public class InformacionAct extends BaseControllerActivity {
	private WebView wb;
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.informacion_act);
		super.onCreate(savedInstanceState);
		
		initHeader(getString(R.string.informacion));
		String url = Constantes.URL_INFORMACION;
		
		wb = (WebView)findViewById(R.id.wb);
		wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setBuiltInZoomControls(true);
		
		// With a null or empty URL nothing is loaded and no WebViewClient is set, so the view
		// stays blank.
		if(url != null && !url.equalsIgnoreCase("")){
			wb.loadUrl(url);
			wb.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Loading the URL in this same view and returning true keeps link navigation
					// inside the WebView instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}
								
				public void onPageFinished(WebView view, String url) {
				}
								
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "Informacion", this.getLocalClassName());
	}
	
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}
    }

    final class DemoJavaScriptInterface {
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                    public void run() {
                        wb.loadUrl("javascript:wave()");
                    }
            });
        }
    }
	
	//volver al action atras...
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed here so the navigation controller decides the previous
			// screen; every other key keeps the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
				navigationControllerSpecifiedInstance.backNavigation(this);
				return true;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}
		}
}
