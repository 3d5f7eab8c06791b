/*
 * Sets up a left sliding menu for activities built on SlidingActivity. A subclass calls
 * initializeMenu() to attach the menu layout, style it, fill its list through ListAdapterMenu and
 * wire the adding row, which closes the menu and opens WebNavegator. The SlidingMenu is returned
 * so the caller can adjust it further.
 */
package quaretor.taxistapp;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

public class AddingSlidingActivity extends SlidingActivity {
	
	public SlidingMenu initializeMenu()
		{
	        // The behind view must be set first, because the later findViewById calls find the
	        // menu's row and list only once the menu layout is attached.
	        setBehindContentView(R.layout.menu);
	        
	        setSlidingActionBarEnabled(false);

			getSlidingMenu().setMode(SlidingMenu.LEFT);
			// In margin mode the menu opens only when a drag starts at the screen edge, so drags
			// over the content are not taken.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			
			getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
			getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
			getSlidingMenu().setShadowDrawable(R.drawable.shadow);
			getSlidingMenu().setFadeDegree(0.35f);
			
			LinearLayout lytAddingLink = (LinearLayout) findViewById(R.id.MenuLytAdding);
			lytAddingLink.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				    public void onClick(View view) 
				    {
				    	 if (view.getId()==R.id.MenuLytAdding) 
						 {
						 	 toggle();						 	 
						 	 launchWebNavigator();												 	
						 }				    	
				    }
			});
			
			ListView listView = (ListView)findViewById(android.R.id.list);
			listView.setAdapter(new ListAdapterMenu(this));
			
	        return getSlidingMenu();
		}
	
	private void launchWebNavigator ()
		{
			Intent goWebBrowser = new Intent(AddingSlidingActivity.this, WebNavegator.class); 
	   		goWebBrowser.putExtra("url", "http://www.vendor.example/");
	   		startActivity(goWebBrowser);	
		}  

}
