/*
 * Settings screen for the app language, the read-notifications switch and two cost values, one per
 * kilometre and one per time, all stored through UserSettings. onCreate wires the widgets,
 * prepares the language spinner and then copies the stored values onto the screen with
 * showSettings. Each change is saved as soon as it is made: the check box on toggle, the spinner
 * on a new selection, and each cost from an input dialog opened with showDialog(0) or
 * showDialog(1). The GPS button only opens the system location settings.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.UserSettings;

public class Configuration extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
	{		
		private Button m_btnPorKm;
		private Button m_btnPorTiempo;
		private TextView m_txtLanguage;
		private TextView m_txtPorKm;
		private TextView m_txtPorTiempo;
		private CheckBox m_chkReadMessages;
		
		/**
		 * The language button opens this spinner with performClick, and its selection listener
		 * saves the choice.
		 */
		private Spinner m_spnLanguage;
		
		/**
		 * Values entered through the cost dialogs, used to pre-fill the next dialog. Both stay
		 * null until the first OK, and setText(null) shows an empty input box.
		 */
		private String m_km;
		private String m_tiempo;
			
		@Override
		public void onCreate(Bundle icicle) 
		{
			super.onCreate(icicle);
			
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	        
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.configuration);                                                
                   
	        // Button Back
	        LinearLayout m_LytBack = (LinearLayout)findViewById(R.id.configurationBtnBack);
	        m_LytBack.setOnClickListener(this);
	        
	        // Button GPS
	        Button btnGps = (Button)findViewById(R.id.configurationBtnGps);
	        btnGps.setOnClickListener(this);
	                        
	        // Languaje	        
	        Button btnLanguage = (Button)findViewById(R.id.configurationBtnLanguage);
	        btnLanguage.setOnClickListener(this);
	        	        
	        m_txtLanguage = (TextView)findViewById(R.id.configurationTxtLanguage);
	        Common.setZ(m_txtLanguage);
	        
	        // Check Read Message
	        m_chkReadMessages = (CheckBox)findViewById(R.id.configurationChkReadMessage);
	        // The listener is attached before showSettings calls setChecked. Restoring a stored
	        // "on" value therefore fires onCheckedChanged, which writes the same value back.
	        m_chkReadMessages.setOnCheckedChangeListener(this);
	        Common.setZ(m_chkReadMessages);
	        
	        // Linea Coste por Km
	        m_btnPorKm = (Button) findViewById(R.id.configurationBtnPorKm);
	        m_btnPorKm.setOnClickListener(this);	        	        
	        
	        m_txtPorKm = (TextView) findViewById(R.id.configurationTxtPorKm);
	        Common.setZ(m_txtPorKm);
	        
	        // Linea Coste por Tiempo
	        m_btnPorTiempo = (Button) findViewById(R.id.configurationBtnPorTiempo);
	        m_btnPorTiempo.setOnClickListener(this);
	        
	        m_txtPorTiempo = (TextView) findViewById(R.id.configurationTxtPorTiempo);
	        Common.setZ(m_txtPorTiempo);
	        
	        // Inicialización.
	        initLanguageSpinner(this);
	        
	        // Mostramos la informacion por pantalla.
	        showSettings();
		}
				
		@Override
			public void onBackPressed() 
		{
			close();
		}
		
		@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
			{
			     super.onActivityResult(requestCode, resultCode, intent);			     			     
			}
		
		@Override
			public void onClick(View v) 
		{
			switch (v.getId())
				{	
					case R.id.configurationBtnBack:
										close();
										break;
										
					case R.id.configurationBtnLanguage: // Abrimos el select.
										// performClick opens the spinner's drop-down list as if
										// the spinner itself had been tapped.
										m_spnLanguage.performClick();
										break;
										
					case R.id.configurationBtnGps:
										// Abrimos los ajustes de ubicacion
										enableGPS();
										break;
										
					case R.id.configurationBtnPorKm:
										// Ids 0 and 1 pick the kilometre and time dialogs in
										// onCreateDialog. Because onCreateDialog shows the dialog
										// itself and returns null, the activity caches nothing,
										// and each press builds a fresh dialog seeded with the
										// current m_km or m_tiempo.
										showDialog(0);
										break;
										
					case R.id.configurationBtnPorTiempo:
										showDialog(1);
										break;
				}
		}
		
		@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				switch(buttonView.getId())
					{
						case R.id.configurationChkReadMessage:
							// The value is saved on every toggle; this screen has no separate save
							// step.
							UserSettings.updateConfigReadNotifications(Configuration.this, m_chkReadMessages.isChecked());					
							break;
					}				
			}
		
		private void enableGPS ()
			{
				try
					{
						Intent GpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
	    				// The result returns to onActivityResult, which only passes it to super,
	    				// so nothing here is refreshed afterwards. If no activity can handle the
	    				// intent, the exception is ignored.
	    				startActivityForResult(GpsOptionsIntent,AppSharedPreferences.LOCATION_SETTINGS_REQUEST);
					}
						catch (Exception e)
							{
								
							}
			}
				
		private void initLanguageSpinner(final Context context)
			{
				// Inicialización del spinner.          
				ArrayAdapter<CharSequence> adapterLanguage = ArrayAdapter.createFromResource (context, R.array.userLanguages, android.R.layout.simple_spinner_item);               
				adapterLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 	  	
				m_spnLanguage = (Spinner) findViewById (R.id.configurationSpnLanguage);		 		  				
				m_spnLanguage.setAdapter(adapterLanguage);
				
				// Seleccionamos el valor guardado.	       
				m_spnLanguage.setSelection (UserSettings.loadLanguageIndex(context));
				
				// The spinner can still report its initial selection once it is laid out, so the
				// handler compares with the stored index and saves only a real change. For
				// example, with stored 1, picking 1 does nothing, while picking 2 calls
				// updateAppLanguage(2).
				m_spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
					        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				        {		        	   
				        	int current = UserSettings.loadLanguageIndex(context);			        	
				        	int proposed = m_spnLanguage.getSelectedItemPosition();
				        	
				        	if (proposed != current)
				        		updateAppLanguage (proposed);		        	
				        }
						
						@Override
					        public void onNothingSelected(AdapterView<?> parent) {}
					});				
			}
		
		private void showSettings()
			{
				// The language label takes two steps: loadLanguage gives the stored id, and
				// translateLanguageId turns it into display text. The costs are shown as the
				// stored strings.
				m_txtLanguage.setText(UserSettings.translateLanguageId (Configuration.this, UserSettings.loadLanguage(Configuration.this)));
				m_chkReadMessages.setChecked(UserSettings.getConfigReadNotifications(Configuration.this));
				m_txtPorKm.setText(UserSettings.loadCosteKm(Configuration.this));
				m_txtPorTiempo.setText(UserSettings.loadCosteTiempo(Configuration.this));
			}
		
		/**
		 * Stores the spinner index as text (2 becomes "2") and relabels the screen through
		 * translateLanguageIndex. It does not reload the app's resources; it shows the
		 * configurationChangeLanguage alert instead.
		 */
		private void updateAppLanguage ( int proposed )
		{	
			// Guardamos lenguaje propuesto por el usuario.
			UserSettings.saveLanguage(Configuration.this, String.valueOf(proposed));
									
			// Mostramos a la interfaz el nuevo lenguaje actualizado sin actualizar aplicacion.
			m_txtLanguage.setText(UserSettings.translateLanguageId (Configuration.this, UserSettings.translateLanguageIndex(proposed)));
			
			// Avisamos al usuario del cambio de idioma.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Configuration.this);		    
	  	  	alertDialogBuilder.setTitle(getResources().getString(R.string.dialogMessageAttention));
	  	  	alertDialogBuilder.setMessage(getResources().getString(R.string.configurationChangeLanguage));	  	  	  	 
	  	  	alertDialogBuilder.setPositiveButton(getResources().getString(R.string.commandOk),null);
	  	  	alertDialogBuilder.setCancelable(false);
	  	  	alertDialogBuilder.create();
	  	  	alertDialogBuilder.show();	  		  		  	
		}
		
		private void close() 
	    {	        	    
			finish();
	    }
		
		@Override
		protected Dialog onCreateDialog(int id) 
		{
			switch (id)
			{
				case 0:			AlertDialog.Builder alert = new AlertDialog.Builder(this);
							    alert.setTitle("");
							    alert.setMessage(getResources().getString(R.string.insertUserValue_Km));
									  				
							    final EditText inputKm = new EditText(this);
							    inputKm.setText(m_km);
							    inputKm.setSelectAllOnFocus(true);
							    // The keyboard is numeric with a decimal point allowed. There is
							    // no range check, so any accepted text is saved as it is.
							    inputKm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	  				   				
							  				
								alert.setView(inputKm);								
							  				
				  				alert.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() 
				  						{
				  							@Override
				  							public void onClick(DialogInterface dialog, int whichButton) 
				  								{
												    	// Blank input after trimming falls back to "5.0"
												    	// (String.valueOf(5.0)). Otherwise the trimmed text
												    	// is shown and saved, so " 0.80 " becomes "0.80".
												    	String value = inputKm.getText().toString().trim();
												    	
												    	if (Common.isNullOrEmpty(value))
												    		m_km = String.valueOf(5.0);
												    	else  
												    		m_km = value;				    	
												    				
												    	m_txtPorKm.setText(m_km);
												    	saveCosteKm (m_km);
				  								}
										});

				  				alert.setNegativeButton(getResources().getString(R.string.commandCancel), null);
				  				alert.setCancelable(false);
				  				AlertDialog dialog = alert.create(); 
				  				// The keyboard is shown as soon as the dialog opens, so the user
				  				// can type at once. Because setCancelable(false) is set, only OK
				  				// or Cancel closes the dialog.
				  				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								dialog.show();	
								
								break;
								
				case 1:			AlertDialog.Builder alertTiempo = new AlertDialog.Builder(this);
							    alertTiempo.setTitle("");
							    alertTiempo.setMessage(getResources().getString(R.string.insertUserValue_Tiempo));
									  				
							    final EditText inputTiempo = new EditText(this);
							    inputTiempo.setText(m_tiempo);
							    inputTiempo.setSelectAllOnFocus(true);
							    inputTiempo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	  				   				
							  				
							    alertTiempo.setView(inputTiempo);								
							  				
							    alertTiempo.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() 
				  						{
				  							@Override
				  							public void onClick(DialogInterface dialog, int whichButton) 
				  								{
												    	String value = inputTiempo.getText().toString().trim();
												    	
												    	// Same rule as the kilometre dialog, with "2.0" as
												    	// the fallback for blank input.
												    	if (Common.isNullOrEmpty(value))
												    		m_tiempo = String.valueOf(2.0);
												    	else  
												    		m_tiempo= value;				    	
												    				
												    	m_txtPorTiempo.setText(m_tiempo);
												    	saveCosteTiempo (m_tiempo);
				  								}
										});

							    alertTiempo.setNegativeButton(getResources().getString(R.string.commandCancel), null);
							    alertTiempo.setCancelable(false);
				  				AlertDialog dialogTiempo = alertTiempo.create(); 
				  				dialogTiempo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								dialogTiempo.show();								
								
								break;
			}
												
	   // Any id other than 0 or 1 shows nothing.
	   return null;
	}	
		
		private void saveCosteKm (String value)
			{
				UserSettings.saveCosteKm(Configuration.this, value);
			}
		
		private void saveCosteTiempo (String value)
		{
			UserSettings.saveCosteTiempo(Configuration.this, value);
		}
	
	}
