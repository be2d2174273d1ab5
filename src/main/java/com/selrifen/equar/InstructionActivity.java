/*
 * Shows a help page bundled in the app's assets in a WebView, with buttons that close it or open
 * the AR or map view activities. Links starting with "http:" go to an external viewer; every other
 * URL stays in the web view.
 */
package com.selrifen.equar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InstructionActivity extends Activity {
	
	private static final String TAG = "Instruction";
	
	WebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.openLog();
        Logger.log(TAG, "onCreate()");
        
        setContentView(R.layout.z_instruction);
		
        webView = (WebView) findViewById(R.id.webView_instruction);
        // JavaScript is enabled before loading so scripts in the bundled page can run.
        webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/instruction/index.html");
		
		webView.setWebViewClient(new InstructionWebViewClient());
	}
	
	@Override
    public void onPause() {
        Logger.log(TAG, "onPause()");    
        Logger.closeLog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();  
        Logger.openLog();
        Logger.log(TAG, "onResume()");
    }
    
    public void onButtonClose( View view )
    {
        Logger.log(TAG, "Close button pressed.");
        finish();
    }
    
    
    /**
     * Starts the activity without finishing this one, so Back returns here.
     */
    public void onButtonOldARView( View view )
    {
    	Intent intent = new Intent(this, ARViewActivity.class);
		startActivity(intent);
    }

    
    public void onButtonOldMapView( View view )
    {
    	Intent intent = new Intent(this, MapViewActivity.class);
		startActivity(intent);
    }
    
    // Opens http links in the external browser, everything else inside the web view
    private class InstructionWebViewClient extends WebViewClient 
	{
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		
    		Logger.log("Instruction", "Load url " + url);
    		
    		// Only the plain "http:" prefix matches, so "https:" and asset links load inside the
    		// web view; returning true means the web view doesn't also navigate on its own.
    		if( url.startsWith("http:") ){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
                startActivity(browserIntent);
    		}
    		else {
    			webView.loadUrl(url);
    		}
    	
			return true;
		}
    }
        
}
