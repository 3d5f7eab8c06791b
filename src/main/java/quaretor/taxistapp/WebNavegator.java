/*
 * Shows one web page in a WebView, taken from the "url" extra of the starting intent, and keeps
 * link navigation inside that view. The back button and the back key step through the WebView
 * history and finish the activity when there is none. The close image finishes the activity at
 * once.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WebNavegator extends Activity
	implements View.OnClickListener {
	
	private WebView myNav;
	private LinearLayout m_back;
	private ImageView m_close;
	
	/*Classes*/
	private class MyWebViewClient extends WebViewClient {
	    /**
	     * Returning true after loading the URL here keeps tapped links in this WebView instead of
	     * handing them to a browser.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	    
	    public void onLoadResource(WebView view, String url){
	    }
	}

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_navegator);
		
		String url = getIntent().getExtras().getString("url");
		
		m_back = (LinearLayout) findViewById(R.id.webNavigatorBtnBack);
		m_back.setOnClickListener(this);
		m_close = (ImageView) findViewById(R.id.webNavigatorBtnClose);
		m_close.setOnClickListener(this);		

		myNav=(WebView)findViewById(R.id.webNavegatorWebview);
		myNav.setVerticalScrollBarEnabled(false);
		myNav.setHorizontalScrollBarEnabled(false);
		myNav.loadUrl(url);
		myNav.clearHistory();
		myNav.setWebViewClient(new MyWebViewClient()); 
	}
	
	@Override 
	public void onBackPressed() {
		this.back();
	}
	
	public void onClick(View v) {
	
		switch(v.getId()) {
			
			case R.id.webNavigatorBtnBack:
				this.back();
				break;
			case R.id.webNavigatorBtnClose:
				this.close();
				break;
		}
	}
	
	/**
	 * Goes back one page while the WebView has history; otherwise it finishes the activity.
	 */
	private void back() {
		
		if (myNav.canGoBack()) {
			myNav.goBack();
		}
		else {
			this.close();
		}
	}
	
	private void close() {
		finish();
	}	
}
