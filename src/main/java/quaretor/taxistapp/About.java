/*
 * Shows an information screen with the publisher's name and the installed app version, and offers
 * two exits. The back button and the hardware back key both go through close() and finish the
 * screen. Tapping the company logo opens WebNavegator, with the publisher's site passed in the
 * "url" extra.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener
	{
		@Override
			public void onCreate(Bundle icicle) 
		{
			super.onCreate(icicle);
			
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	        
	        // The no-title request has to come before setContentView, because Android rejects
	        // window features requested after content has been added.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.app_info);
	        
	        Button m_btnBack = (Button)findViewById(R.id.AppInfoBtnBack);
	        m_btnBack.setOnClickListener(this); 
	        
	        ImageView m_btnCompany = (ImageView)findViewById(R.id.AppInfoBtnCompany);
	        m_btnCompany.setOnClickListener(this); 
	        
	        TextView m_txtCompany = (TextView)findViewById(R.id.AppInfoTxtCompany);
	        m_txtCompany.setText("Example Mobility Ltd.");	                 
		
	        TextView m_txtVersion = (TextView)findViewById(R.id.AppInfoTxtVersion);
	        m_txtVersion.setText(getAppVersion());	    
		}
		
		@Override
			public void onBackPressed() 
		{
			close();
		}
		
		@Override
			public void onClick(View v) 
		{
			switch (v.getId())
				{							
					case R.id.AppInfoBtnBack:
										close();
										break;
										
					case R.id.AppInfoBtnCompany:
							Intent goWebBrowser = new Intent(About.this, WebNavegator.class); 
					   		goWebBrowser.putExtra("url", "http://www.vendor.example/");
					   		startActivity(goWebBrowser);	
					   		break;

				}
		}
		
		private void close() 
		{
	        finish();
	    }
		
		private String getAppVersion() 
		{
		    try 
		    {
		        PackageManager pm = getPackageManager();
		        // Flags 0 read only the basic package info, which is enough for versionName; a
		        // version name of "1.2" is shown as "v1.2". If the lookup throws, the fixed text
		        // "v1.00" is shown instead.
		        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
		        return "v"+pi.versionName;		        
		    } 
				catch (Exception ex) 
					{
						return "v1.00";
					}	    
		}
	}
