/*
 * Runs the driver sign-in screen. The typed user code and password are sent as a JSON body to the
 * profile endpoint on a worker thread, and the reply is handled once the progress dialog closes. A
 * second path asks for an email and posts a password-reset request the same way. Both paths share
 * m_serverResponse and m_dialog: the worker writes the response and then dismisses the dialog, and
 * the dismiss listener reads it. A complete profile is stored through UserSettings together with
 * the typed password, and the driver confirms before Main opens.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.TaxiDriverProfileModel;

/**
 * Acts as the click listener for its own three buttons, so one onClick dispatches on the view id.
 */
public class Login extends Activity implements View.OnClickListener
{
	/**
	 * Class constructor
	 */
	public Login() {}


	private Button m_btnLogin;
	private EditText m_txtUsername, m_txtPassword;
	
	/**
	 * Reset to an empty model before each sign-in attempt, then replaced by whatever the XML
	 * parser returns, which may be null.
	 */
	private TaxiDriverProfileModel m_taxiDriverProfileModel;	
    /**
     * Progress dialog of the request in flight. The worker thread dismisses it to hand over the
     * result, and onDestroy dismisses it if the screen goes first.
     */
    private ProgressDialog m_dialog;
    /**
     * Raw server reply, or a ResultCodes value as text. Each request presets it to
     * CONNECTION_ERROR, so a request whose body could not be built reads as a connection error.
     */
    private String m_serverResponse;
    /**
     * Email typed in the reset dialog, kept in a field because crearURL reads it on the worker
     * thread instead of taking it as an argument.
     */
    private String emailRecoveryPass;
		
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	// Android requires requestWindowFeature to run before setContentView, so these two
        	// lines cannot be swapped.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.login);
        
            m_txtUsername = (EditText)findViewById(R.id.loginTxtUsername);
            m_txtPassword = (EditText)findViewById(R.id.loginTxtPassword);

            m_btnLogin = (Button)findViewById(R.id.loginBtnLogin);
            // The same listener serves all three buttons; onClick tells them apart by id.
            m_btnLogin.setOnClickListener(this);
            
            Button btnRecoveryPass = (Button)findViewById(R.id.loginBtnForgetPass);
            btnRecoveryPass.setOnClickListener(this);
            
            Button btnRegisterUser = (Button)findViewById(R.id.loginBtnCreateAccount);
            btnRegisterUser.setOnClickListener(this);
    }
	
	/**
	 * This method will be executed when the user press the back button of the device
	 */
	@Override
	public void onBackPressed()
	{
		// Back does not finish the screen directly; it asks first, and only Yes calls close().
		this.answerToClose();
	}
	
	/**
	 * A request still running when the screen goes (rotated or left) finds its dialog closed
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// m_dialog is null until the first request starts, hence the check.
		if (m_dialog != null)
			m_dialog.dismiss();
	}
	
	/**
	 * This method close the current active activity
	 */
	private void close() { this.finish(); }
	
	/**
	 * This method ask to the user if really wants to close the current active activity
	 */
	private void answerToClose()
	{
		// One listener for both buttons: only the positive button closes, and No simply lets the
		// dialog go away.
		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int button) 
            {	if (button == DialogInterface.BUTTON_POSITIVE) 
            		close();
            }
        };
		
       	AlertDialog.Builder addActivity = new AlertDialog.Builder(this);

        addActivity.setTitle(getResources().getString(R.string.dialogMessageAttention));
        addActivity.setMessage(getResources().getString(R.string.closeApplication));
        addActivity.setPositiveButton(getResources().getString(R.string.commandYes), dl);
        addActivity.setNegativeButton(getResources().getString(R.string.commandNo), dl);
        // Not cancelable, so back or an outside touch cannot dismiss it without an answer.
        addActivity.setCancelable(false);
        
        addActivity.create(); addActivity.show();
	}
	
	@Override
	public void onClick(View v)
	{
			// Ids other than the three buttons fall through and do nothing.
			switch (v.getId()) 
			{
				case R.id.loginBtnLogin:
					
						logonUser();
					
						break;
					
				case R.id.loginBtnForgetPass:

						this.alertDialogResetPass();

						break;
					
				case R.id.loginBtnCreateAccount:
					
						this.redirectToRegisterActivity();
				
						break;
			}			
	}
	
	/************************************************************************************************/
	/** ALERT DIALOG RECOVERY PASSWORD ***************************************************************/
	/************************************************************************************************/
	
	/**
	 * DIALOG - RECOVERY PASSWORD - REQUIRE THE EMAIL
	 */
	private void alertDialogResetPass() 
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.recoverPass));

        // The email field is built in code, not taken from a layout, and is capped at 100
        // characters by the length filter.
        final EditText inputEmail = new EditText(this);
		inputEmail.setText("");
		inputEmail.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(100) });

		builder.setView(inputEmail);

        builder.setPositiveButton(getResources().getString(R.string.commandOk), new DialogInterface.OnClickListener() 
        { 
        	public void onClick(DialogInterface dialog, int id)
        	{
        		// The email is stored before the request starts, because the worker thread reads
        		// it through crearURL.
        		emailRecoveryPass = inputEmail.getText().toString();
        		resetPasswordFromCloud();
        	}
        }).setCancelable(false);
        
        // A null listener means Cancel only closes the dialog and sends nothing.
        builder.setNegativeButton(getResources().getString(R.string.commandCancel), null); 

		AlertDialog msgDialog = builder.create();
		// Forces the soft keyboard open so the email can be typed at once.
		msgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		msgDialog.show();
	}

	  /**
	   * Selects which request body crearURL builds: RECOVERY for sign-in and profile retrieval,
	   * RESETPASS for the password reset.
	   */
	  public class Action
	    {
	    	static final int RECOVERY 	= 100;
	    	static final int RESETPASS 	= 102;
    }
	  
		private String crearURL(int accion)
		{
			String result = null;
		
			try
	        {
				JSONObject json = new JSONObject();
			 
				if (accion == Action.RECOVERY)
				{
					json.put("loginService", "YOUR_SERVICE_LOGIN");
					json.put("passwordService", "YOUR_SERVICE_PASSWORD");	
					json.put("businessCode", "0020");
					// Only the sign-in body carries the device id.
					json.put("deviceId", Common.getUniqueIDDevice(this));
					json.put("userCode", m_txtUsername.getText().toString().trim());
					// Trimmed here just as in logonUser, so the checked value, the sent value and
					// the saved value match.
					json.put("userPassword", m_txtPassword.getText().toString().trim());
					
					result = json.toString();
				}
				else if (accion == Action.RESETPASS)
				{
					json.put("loginService", "YOUR_SERVICE_LOGIN");
					json.put("passwordService", "YOUR_SERVICE_PASSWORD");	
					json.put("businessCode", "0020");
					json.put("userCode", this.emailRecoveryPass);
								
					result = json.toString();
				}
	        }
		    catch (Exception ex)
			{
		    	return null;
			}

			return result;
		}	
	    
	    /**
	     * This method sends the password reset request to the server
	     */
	    private void resetPasswordFromCloud()
	    {
	    	// Preset so a request that was never sent is reported as a connection error.
	    	m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
	    	
	    	// Indeterminate and not cancelable, so the dialog closes only through dismiss() and
	    	// the result handling always runs.
	    	m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
    		// Attached before the thread starts, so the worker's dismiss() always reaches the
    		// handler.
    		m_dialog.setOnDismissListener(OnDimissRecoveringPassword);
    		
    		final Context context = this;
    		new Thread()
    		{
    			public void run()
    			{
    				String jsonData = crearURL(Action.RESETPASS);
    					
    				// Only send when the request body could be built
    				if (jsonData != null)
    				{
    					// Returns either the reply body or a ResultCodes value as text, which the
    					// listener tells apart.
    					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost(context, jsonData, AppConfig.recoveryPassword);
					}
    				
    				// Runs whether or not a post was made; the dismissal is what signals that
    				// m_serverResponse is ready.
    				m_dialog.dismiss();
    			}
    		}.start();
	    }
		
		/**
	     * This listener captures the server response to the password reset request
	     */
		private final DialogInterface.OnDismissListener OnDimissRecoveringPassword = new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				// The answer has no window to show in once the screen is destroyed
				if (isDestroyed())
					return;
				// The transport codes are compared as strings, because m_serverResponse holds
				// text.
				if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				{
					showErrorMessage(getResources().getString(R.string.httpConnectionError));
				}
				else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
				{
					showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
				}
				else
				{
					try
					{
						// Extracts the result part of the reply. If it is not a number, parseInt
						// throws and the catch shows the unknown-error message.
						String dataResultBy = HttpConnections.getServerResponse(m_serverResponse);
						
						int resultOperation = Integer.parseInt(dataResultBy);
						
						// A numeric code not listed below shows nothing at all.
						switch(resultOperation)
						{
							case ResultCodes.OK:
							
								// Show a message to the user to use the new password.
								showErrorMessage(getResources().getString(R.string.dialogOkRecoveryPassword));
							
								break;
							
							case ResultCodes.UNKNOWN_ERROR:
							
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
							
								break;
							
							case ResultCodes.NOT_FOUND_ERROR:
							
								showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
							
								break;
								
							case ResultCodes.INVALID_OPERATION_EXCEPTION:
							
								showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
							
								break;
								
							case ResultCodes.INSUFFICIENT_PRIVILEGES:
							
								showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
							
								break;
						}
					}
					catch(Exception ex)
					{
						showErrorMessage(getResources().getString(R.string.httpUnknownError));
					}
				}
			}
		};
			
	/************************************************************************************************/
	/** OTHERS **************************************************************************************/
	/************************************************************************************************/
	
	/**
	 * This method launch the activity to manage the register/login of drivers in the application
	 */
	private void redirectToRegisterActivity()
	{
		// Register opens on top of this screen, so back returns here.
		Intent register = new Intent(this, Register.class);
	    this.startActivity(register);
	}

	/**
	 * This method launch the main activity and closes the login
	 */
	private void redirectToMainActivity()
	{
		Intent main = new Intent(this, Main.class);
	    this.startActivity(main);
	    
	    // Finishing after the start keeps back in Main from returning to the sign-in screen.
	    finish();
	}
	
	/**
	 * This method verify the user fields and send to the server the data.
	 */
	private void logonUser()
	{
		boolean isOkay = true;

		// Get the user and password.
		String userName = m_txtUsername.getText().toString().trim();
		String password = m_txtPassword.getText().toString().trim();
		
		// Both values are trimmed, so a field of only spaces counts as empty. One message covers
		// either field being empty.
		if (Common.isNullOrEmpty(userName) || Common.isNullOrEmpty(password))
		{
			showErrorMessage(getResources().getString(R.string.errorRecoveryUser_Empty));
			isOkay = false;
		}
		
		if (isOkay)
		{
			// The network request starts only when both fields hold text.
			recoveryUserFromCloud();
		}
	}

	/**
	 * This method display a AlertDialog with a message 
	 */
	private void showErrorMessage(String message)
	{
		// Shared by both error and success messages: the title is always Attention, there is a
		// single OK button, and back cannot close it.
		AlertDialog.Builder displayException = new AlertDialog.Builder(this);

		displayException.setTitle(getResources().getString(R.string.dialogMessageAttention));
		displayException.setMessage(message);
		displayException.setPositiveButton(getResources().getString(R.string.commandOk), null);
		displayException.setCancelable(false);

		displayException.create();
		displayException.show();
	}

	/**
	 * This method call the server to recovey the driver taxi profile
	 */
    private void recoveryUserFromCloud()
    {
    	// Preset so a body that could not be built is reported as a connection error.
    	m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
    	// A fresh model each attempt, so a profile from an earlier reply cannot remain.
    	m_taxiDriverProfileModel = new TaxiDriverProfileModel();
    	
    	m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), getResources().getString(R.string.connectingServer), true, false);
		m_dialog.setOnDismissListener(onDimissRecoveringUser);
		
		final Context context = this;
		new Thread()
		{
			public void run()
			{
				String jsonData = crearURL(Action.RECOVERY);
					
				// Only send when the request body could be built
				if (jsonData != null)
				{
					// Same flow as the reset request, but sent to the profile endpoint with the
					// sign-in body.
					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost(context, jsonData, AppConfig.recoveryProfile);
				}
					
					// The dismissal triggers onDimissRecoveringUser, which reads m_serverResponse.
					m_dialog.dismiss();
			}
		}.start();
    }
    
	/**
     * This listener captures the server response to the profile recovery request
     */
	private final DialogInterface.OnDismissListener onDimissRecoveringUser = new DialogInterface.OnDismissListener()
	{
		public void onDismiss(DialogInterface dialog)
		{
			// The answer has no window to show in once the screen is destroyed
			if (isDestroyed())
				return;
			if(m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
			{
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			}
			else if(m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
			{
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			}
			else
			{
				try
				{
					// A reply that parses as a number is treated as a result code; any other reply
					// throws and is handled as profile XML in the catch.
					String dataResultBy = HttpConnections.getServerResponse(m_serverResponse);
					
					int resultOperation = Integer.parseInt(dataResultBy);
					
					// A numeric result above zero falls through with no message and no navigation.
					if(resultOperation <= 0)
					{
						// A code of zero or below that is not listed shows nothing.
						switch(resultOperation)
						{
							case ResultCodes.UNKNOWN_ERROR:
							
								showErrorMessage(getResources().getString(R.string.httpUnknownError));
							
								break;
							
							case ResultCodes.NOT_FOUND_ERROR:
							
								showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
							
								break;
								
							case ResultCodes.INVALID_OPERATION_EXCEPTION:
							
								showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
							
								break;
								
							case ResultCodes.INSUFFICIENT_PRIVILEGES:
							
								showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
							
								break;
						}
					}
				}
				catch(Exception ex)
				{
					// A non-numeric response carries the profile XML
					m_taxiDriverProfileModel = XmlParserMethods.readXmlTaxiDriverProfile(m_serverResponse);
					
					// The catch handles any exception from the try, not only a failed parse, and
					// in every case it treats the reply as XML.
					readTaxiDriverProfileDetails();
				}
			}
		}
	};

	/**
	 * This method read the driver information and show a confirmation to this
	 */
	private void readTaxiDriverProfileDetails()
	{
		// These null checks cover the names, contact details, vehicle details and all four auth
		// fields. MoreDetails, Provider and the weekday times are not checked and can be saved as
		// null.
		if (m_taxiDriverProfileModel == null || 
				m_taxiDriverProfileModel.UserName 		== null ||
				m_taxiDriverProfileModel.SecondName 	== null ||
				m_taxiDriverProfileModel.FamilyName 	== null ||
				m_taxiDriverProfileModel.Phone 	== null ||
				m_taxiDriverProfileModel.Mail	== null ||
				m_taxiDriverProfileModel.License 	== null ||
				m_taxiDriverProfileModel.Model 	== null ||
				m_taxiDriverProfileModel.Brand 	== null ||
				m_taxiDriverProfileModel.Plate	== null ||
				m_taxiDriverProfileModel.AuthUserModel	== null ||
				m_taxiDriverProfileModel.AuthUserModel.UserCode	== null ||
				m_taxiDriverProfileModel.AuthUserModel.GfaCode	== null ||
				m_taxiDriverProfileModel.AuthUserModel.DeviceId	== null ||
				m_taxiDriverProfileModel.AuthUserModel.AuthCode	== null)
		{
			// Nothing is saved when the parser returned null or any required field is missing.
			showErrorMessage(getResources().getString(R.string.SeveredErrorDuringTheProccess));
		}
		else
		{
			// Flat string map handed to UserSettings. Non-text fields pass through String.valueOf,
			// so a Radius of 5 is stored as "5".
			HashMap<String, String> profileDetailsDriver = new HashMap<String, String>();
			
			profileDetailsDriver.put("DETAIL_NAME", m_taxiDriverProfileModel.UserName);
			profileDetailsDriver.put("DETAIL_SECONDNAME", m_taxiDriverProfileModel.SecondName);
			profileDetailsDriver.put("DETAIL_FAMILYNAME", m_taxiDriverProfileModel.FamilyName);
			profileDetailsDriver.put("DETAIL_MOBILE", m_taxiDriverProfileModel.Phone);
			profileDetailsDriver.put("DETAIL_EMAIL", m_taxiDriverProfileModel.Mail);
			profileDetailsDriver.put("DETAIL_MORE_DETAILS", m_taxiDriverProfileModel.MoreDetails);
			profileDetailsDriver.put("DETAIL_PROVIDER", m_taxiDriverProfileModel.Provider);
			profileDetailsDriver.put("DETAIL_RADIUS", String.valueOf(m_taxiDriverProfileModel.Radius));
			profileDetailsDriver.put("DETAIL_IS_ADAPTED", String.valueOf(m_taxiDriverProfileModel.IsAdapted));
			profileDetailsDriver.put("DETAIL_PETS", String.valueOf(m_taxiDriverProfileModel.Pets));
			profileDetailsDriver.put("DETAIL_LIFTER", String.valueOf(m_taxiDriverProfileModel.Lifter));
			profileDetailsDriver.put("DETAIL_TRAILER", String.valueOf(m_taxiDriverProfileModel.Trailer));
			profileDetailsDriver.put("DETAIL_MVP", String.valueOf(m_taxiDriverProfileModel.Mvp));
			profileDetailsDriver.put("DETAIL_CAPACITY", String.valueOf(m_taxiDriverProfileModel.Capacity));
			profileDetailsDriver.put("DETAIL_LICENSE", m_taxiDriverProfileModel.License);
			profileDetailsDriver.put("DETAIL_MODEL", m_taxiDriverProfileModel.Model);
			profileDetailsDriver.put("DETAIL_BRAND", m_taxiDriverProfileModel.Brand);
			profileDetailsDriver.put("DETAIL_PLATE", m_taxiDriverProfileModel.Plate);
			
			// Each day is stored as its flag plus the start and end hour and minute strings, under
			// keys built the same way for all seven days.
			profileDetailsDriver.put("DETAIL_MONDAY", String.valueOf(m_taxiDriverProfileModel.Monday));
			profileDetailsDriver.put("DETAIL_MON_FROM_H", m_taxiDriverProfileModel.MonFromH);
			profileDetailsDriver.put("DETAIL_MON_FROM_M", m_taxiDriverProfileModel.MonFromM);
			profileDetailsDriver.put("DETAIL_MON_TO_H", m_taxiDriverProfileModel.MonToH);
			profileDetailsDriver.put("DETAIL_MON_TO_M", m_taxiDriverProfileModel.MonToM);
			
			profileDetailsDriver.put("DETAIL_TUESDAY", String.valueOf(m_taxiDriverProfileModel.Tuesday));
			profileDetailsDriver.put("DETAIL_TUE_FROM_H", m_taxiDriverProfileModel.TueFromH);
			profileDetailsDriver.put("DETAIL_TUE_FROM_M", m_taxiDriverProfileModel.TueFromM);
			profileDetailsDriver.put("DETAIL_TUE_TO_H", m_taxiDriverProfileModel.TueToH);
			profileDetailsDriver.put("DETAIL_TUE_TO_M", m_taxiDriverProfileModel.TueToM);
			
			profileDetailsDriver.put("DETAIL_WEDNESDAY", String.valueOf(m_taxiDriverProfileModel.Wednesday));
			profileDetailsDriver.put("DETAIL_WED_FROM_H", m_taxiDriverProfileModel.WedFromH);
			profileDetailsDriver.put("DETAIL_WED_FROM_M", m_taxiDriverProfileModel.WedFromM);
			profileDetailsDriver.put("DETAIL_WED_TO_H", m_taxiDriverProfileModel.WedToH);
			profileDetailsDriver.put("DETAIL_WED_TO_M", m_taxiDriverProfileModel.WedToM);
			
			profileDetailsDriver.put("DETAIL_THURSDAY", String.valueOf(m_taxiDriverProfileModel.Thursday));
			profileDetailsDriver.put("DETAIL_THU_FROM_H", m_taxiDriverProfileModel.ThuFromH);
			profileDetailsDriver.put("DETAIL_THU_FROM_M", m_taxiDriverProfileModel.ThuFromM);
			profileDetailsDriver.put("DETAIL_THU_TO_H", m_taxiDriverProfileModel.ThuToH);
			profileDetailsDriver.put("DETAIL_THU_TO_M", m_taxiDriverProfileModel.ThuToM);
			
			profileDetailsDriver.put("DETAIL_FRIDAY", String.valueOf(m_taxiDriverProfileModel.Friday));
			profileDetailsDriver.put("DETAIL_FRI_FROM_H", m_taxiDriverProfileModel.FriFromH);
			profileDetailsDriver.put("DETAIL_FRI_FROM_M", m_taxiDriverProfileModel.FriFromM);
			profileDetailsDriver.put("DETAIL_FRI_TO_H", m_taxiDriverProfileModel.FriToH);
			profileDetailsDriver.put("DETAIL_FRI_TO_M", m_taxiDriverProfileModel.FriToM);
			
			profileDetailsDriver.put("DETAIL_SATURDAY", String.valueOf(m_taxiDriverProfileModel.Saturday));
			profileDetailsDriver.put("DETAIL_SAT_FROM_H", m_taxiDriverProfileModel.SatFromH);
			profileDetailsDriver.put("DETAIL_SAT_FROM_M", m_taxiDriverProfileModel.SatFromM);
			profileDetailsDriver.put("DETAIL_SAT_TO_H", m_taxiDriverProfileModel.SatToH);
			profileDetailsDriver.put("DETAIL_SAT_TO_M", m_taxiDriverProfileModel.SatToM);
			
			profileDetailsDriver.put("DETAIL_SUNDAY", String.valueOf(m_taxiDriverProfileModel.Sunday));
			profileDetailsDriver.put("DETAIL_SUN_FROM_H", m_taxiDriverProfileModel.SunFromH);
			profileDetailsDriver.put("DETAIL_SUN_FROM_M", m_taxiDriverProfileModel.SunFromM);
			profileDetailsDriver.put("DETAIL_SUN_TO_H", m_taxiDriverProfileModel.SunToH);
			profileDetailsDriver.put("DETAIL_SUN_TO_M", m_taxiDriverProfileModel.SunToM);
				
			// Save the password to the original user profile
			profileDetailsDriver.put("DETAIL_USERPASS", m_txtPassword.getText().toString().trim());

			// The profile is saved first and the auth details second, both before the
			// confirmation. Nothing in this class removes them if the driver does not continue.
			UserSettings.saveProfileDetails(this, profileDetailsDriver);
			UserSettings.saveAuthDetails(this, m_taxiDriverProfileModel.AuthUserModel);
			
			showRecoveryConfirmation();
		}
	}
	
	/**
	 * This method show a confirmation for the driver
	 */
	private void showRecoveryConfirmation()
	{
		// The dialog has only an OK button, so the positive branch is the only one that can run.
		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int button) 
            {	
            	if (button == DialogInterface.BUTTON_POSITIVE) 
            	{
            		redirectToMainActivity();
            	}
            }
        };
		
       	AlertDialog.Builder addActivity = new AlertDialog.Builder(this);

        addActivity.setTitle(getResources().getString(R.string.dialogMessageInformation));
        addActivity.setMessage(getResources().getString(R.string.dialogOkRecoveyProfileDetails));
        addActivity.setPositiveButton(getResources().getString(R.string.commandOk),dl);
        // Not cancelable, so OK, which opens Main, is the only way out.
        addActivity.setCancelable(false);
        
        addActivity.create(); addActivity.show();
	}
	
}
