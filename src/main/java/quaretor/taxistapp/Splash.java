/*
 * Runs the start-up screen. After a two-second delay it checks that text-to-speech voice data is
 * installed, then asks for runtime permissions, then either restores the stored user's profile
 * from the server or opens the login screen. Each server call runs on a plain background thread
 * that writes m_serverResponse and then dismisses a progress dialog. That dialog's dismiss
 * listener reads the response on the UI thread and either shows an error dialog, stores the
 * profile or redirects. A response that parses as an integer is a result code; any other text is
 * read as an XML body.
 */
package quaretor.taxistapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.AuthUserModel;
import seltafen.quaretor.models.TaxiDriverProfileModel;

/**
 * Back presses are ignored (see onBackPressed). The user leaves this screen only through a
 * redirect to Login or Main, the voice-data installer, or the OK button of an error dialog that
 * finishes the activity.
 */
public class Splash extends AppCompatActivity 
{
	//CONSTANTS=================================================================	
	private static final int CHECKTTSDATA = 5851;
	/**
	 * Delay in milliseconds before the speech-data check starts. The splash layout stays on screen
	 * for at least this long on every launch.
	 */
	private static final int SPLASH_TIME = 2000;
	
	//OBJETOS A NIVEL DE ACTIVITY===============================================
	private Context m_context;
	/**
	 * Progress dialog for the current server call. The worker thread dismisses it, and the dismiss
	 * listener set on it reads m_serverResponse. The listener must be attached before the thread
	 * starts so that a fast reply cannot dismiss the dialog before anyone listens.
	 */
	private ProgressDialog m_dialog;
	/**
	 * Reset before each recovery call. It is filled from the recovery XML in
	 * onDimissRecoveringUser and then checked field by field in readTaxiDriverProfileDetails.
	 */
	private TaxiDriverProfileModel m_taxiDriverProfileModel;
	/**
	 * Reset before a sign-in call. It is filled from the sign-in XML in onDimissValidatingUser and
	 * then checked in readAuthDetails.
	 */
	private AuthUserModel m_authDetails;
	/**
	 * Raw text of the last server reply. Before each call it is preset to the CONNECTION_ERROR
	 * code as text, so a request that was never built or sent reads as a connection error. A
	 * worker thread writes it and a dismiss listener reads it.
	 */
	private String m_serverResponse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The locale is applied before super.onCreate and setContentView. This way the splash
		// layout and every later string lookup in this activity use the saved language.
		setLanguage();		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		this.m_context = this;
		
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread. The runnable therefore runs on the UI thread, where starting an activity
        // for a result is allowed.
        new Handler().postDelayed(new Runnable()
        {
        	public void run() 
        	{
        		try
            	{
            		Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    // The answer arrives in onActivityResult under request code CHECKTTSDATA, and
                    // the permission step continues from there.
                    startActivityForResult(checkIntent, CHECKTTSDATA);                
            	}
        		catch (Exception e) 
        		{
					Log.i("Oops!", e.getMessage());	
					// No speech engine answers the check: the start goes on without speech.
					checkPermission();
				}
            }
        }, SPLASH_TIME);
	}
	
	//CERRAR
	private void close()
	{
		// Finishing removes the splash from the back stack. Each redirect, the missing-voice-data
		// branch and the OK button that does not clear the profile all end here.
		this.finish();
	}
    
    /**
     * Reads the saved language code and applies it in two places: as the JVM default locale and to
     * this base context's resources. As a result, Locale-sensitive formatting and resource strings
     * agree.
     */
    private void setLanguage()
    {
    	String lang = UserSettings.loadLanguage(this);
        Locale myLocale = new Locale(lang); 
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Only the resources of this activity's base context receive the new configuration here.
        getBaseContext().getResources().updateConfiguration
        (config,getBaseContext().getResources().getDisplayMetrics());
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);

        // CHECKTTSDATA is the only request code this activity starts with startActivityForResult,
        // so any other code passes through untouched.
        if (requestCode == CHECKTTSDATA)
        {
        	// Voice data is present, so the chain moves on to the permission step.
        	if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
        	{
            	checkPermission();      	
            } 
        	else 
        	{
                // Voice data is missing. The platform installer opens and the splash finishes, so
                // the start-up chain stops here and the next launch repeats the check.
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                this.close();
            }
        }
    }
    
	@Override
    public void onRequestPermissionsResult(int requestCode, 
    		@NonNull String[] permissions, @NonNull int[] grantResults) 
    {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
	    // PERMISSION_GRANTED is 0 and a denial is -1, so ">=" counts a grant. A single denial
	    // that the system would still ask about makes the flag false; a permission denied for
	    // good, or one this Android version never grants (storage), is not asked again. If
	    // grantResults is empty the loop never runs and the flag stays true.
	    boolean hasGranted4PermissionsAtLeast = true;
	    for(int i = 0; i < grantResults.length; i++)
        {
            hasGranted4PermissionsAtLeast =
                    (grantResults[i] >= PackageManager.PERMISSION_GRANTED
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) && hasGranted4PermissionsAtLeast;
        }
	    
	    // Such a denial asks again through checkPermission; otherwise the start goes on with
	    // whatever was granted.
	    if(!hasGranted4PermissionsAtLeast)
	    {
	    	checkPermission();
	    }
	    else
	    {
	    	// Uses the same rule as the else branch of checkPermission. An empty stored user code
	    	// means no one is signed in, so the login screen opens. Otherwise the stored
	    	// credentials are used to recover the profile from the server.
	    	String userCode = UserSettings.getAuthDetails(this).
					get("DETAIL_USERCODE");
	    	
	    	if(!userCode.equals(""))
	    	{
	    		autoRecoveryUser();
	    	}
	    	else
	    	{
	    		redirectLoginActivity();
	    	}
	    }
   }
	
	/**
	 * Requests whatever permissions are still missing. When all six permissions of the second
	 * group are already granted, it goes straight on to profile recovery or login. Both requests
	 * use request code 1, and when a request is made, onRequestPermissionsResult continues the
	 * chain instead of this method.
	 */
	private void checkPermission()
	{		
		// FOREGROUND_SERVICE is checked only on API 28 and above. When it is missing, this request
		// is issued and execution still falls through to the check below, so one call can issue
		// two requests.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && 
				ActivityCompat.checkSelfPermission
				(this.m_context, Manifest.permission.FOREGROUND_SERVICE) != 
				PackageManager.PERMISSION_GRANTED) 
		{			
			ActivityCompat.requestPermissions(this, 
            		new String[]{
            		Manifest.permission.FOREGROUND_SERVICE, }, 1);
		}
		
		// One missing permission among these six re-requests all six. The system prompts only for
		// the ones not yet granted and reports the others as granted.
		if(ActivityCompat.checkSelfPermission
				(this.m_context, Manifest.permission.READ_EXTERNAL_STORAGE) != 
				PackageManager.PERMISSION_GRANTED || 
				
			ActivityCompat.checkSelfPermission
			(this.m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
				
			PackageManager.PERMISSION_GRANTED || 
				
			ActivityCompat.checkSelfPermission
			(this.m_context, Manifest.permission.CAMERA) != 
				
			PackageManager.PERMISSION_GRANTED || 
			
			ActivityCompat.checkSelfPermission
			(this.m_context, Manifest.permission.ACCESS_FINE_LOCATION) != 
				
			PackageManager.PERMISSION_GRANTED || 
				
			ActivityCompat.checkSelfPermission
			(this.m_context, Manifest.permission.ACCESS_COARSE_LOCATION) != 
				
			PackageManager.PERMISSION_GRANTED || 
				
			ActivityCompat.checkSelfPermission
			(this.m_context, Manifest.permission.CALL_PHONE) != 
				
			PackageManager.PERMISSION_GRANTED) 
		{ 
				ActivityCompat.requestPermissions(this, 
					new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.CALL_PHONE}, 1);
		}
		else
		{
			// No request was issued, so no permission result will arrive for this group. The
			// decision is therefore taken here, by the same user-code rule used in
			// onRequestPermissionsResult.
			String userCode = UserSettings.getAuthDetails(this).
					get("DETAIL_USERCODE");
	    	
	    	if(!userCode.equals(""))
	    	{
	    		autoRecoveryUser();
	    	}
	    	else
	    	{
	    		redirectLoginActivity();
	    	}
		}	
	} 
	
	//VALIDAR USUARIO===========================================================
	private void validateUser()
	{
		//SI HAY CREDENCIALES Y DETALLES DE USUARIO
		if(UserSettings.validateAuthDetails(this.m_context) && 
				UserSettings.validateProfileDetails(this.m_context))
		{
			//INICIAR OPERACION PUENTE
			this.m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
			// Sign-in path. It runs only when both stored credentials and a stored profile exist;
			// without them it falls to the login screen.
			this.m_authDetails = new AuthUserModel();
			
			//EJECUTAR OPERACION PUENTE
			this.m_dialog = ProgressDialog.show(Splash.this, 
					getResources().getString(R.string.dialogMessagePleaseWait), 
					getResources().getString(R.string.validatingCurrentUser), true, false);
			//ADICIONAR MANEJADOR ONDIMISSLISTENER
			this.m_dialog.setOnDismissListener(onDimissValidatingUser);
			// The HTTPS post runs off the UI thread. The response is stored before dismiss(), so
			// onDimissValidatingUser sees the new value and not the CONNECTION_ERROR preset.
			new Thread()
			{ 
				public void run(){
					m_serverResponse = validateUserInCloud(); 
					
					//CERRAR DIALOGO DE ESPERA
					m_dialog.dismiss();
				} 
			}.start(); 
		}
		//SI NO TIENE DETALLES DE PERFIL, VALIDAR CINTINUIDAD DE LA SESION REDIRIGIENDO A LA VISTA LOGIN
		else
		{
			// Despite the name, clearProfileDetails only opens the login screen; stored settings
			// are left as they are.
			clearProfileDetails();
		}
	}
	
	//ACCIONES================================================================
	//VALIDAR USUARIO EN FUENTE DE DATOS CLOUD
	private String validateUserInCloud()
	{
		//RESULTADO
		String serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		
		//HACER VALIDACION EN CONEXION CLOUD
		try
		{
			// A null body means no request is sent and the CONNECTION_ERROR default is returned.
			// The empty catch gives the same result for any exception during the post, so callers
			// cannot tell these cases apart from a real connection error.
			String jsonObj = crearURL(urlAction.SIGNIN);
			if(jsonObj != null)
			{
				//CONEXION A SETVER 
				serverResponse = HttpConnections.doBasicHttpsConnectionPost
						(this, jsonObj, AppConfig.serviceAuthPost);
			}
		}
		catch(Exception ex){}
		
		return serverResponse;
	}
	
	//AUTO-RECOVERY USER DATA-----------------------------------------------
	private void autoRecoveryUser()
	{
		//INICIAR OPERACION PUENTE
		this.m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// Retry calls this method again. Each call resets both the response and the model, so a
		// later dismiss never reads a result left over from the previous attempt.
		this.m_taxiDriverProfileModel = new TaxiDriverProfileModel();
		
		//EJECUTAR OPERACION PUENTE
		this.m_dialog = ProgressDialog.show(Splash.this, 
				getResources().getString(R.string.dialogMessagePleaseWait), 
				getResources().getString(R.string.connectingServer), true, false);
		//ONDIMISS LISTENER
		this.m_dialog.setOnDismissListener(onDimissRecoveringUser);
		// The activity is captured here because inside the anonymous Thread, "this" names the
		// thread and not the activity.
		final Context context = this;
		new Thread()
		{ 
			public void run(){
				// If crearURL returns null, no request is sent. m_serverResponse keeps the
				// CONNECTION_ERROR default, and the listener shows the connection message with a
				// Retry button.
				String jsonObj = crearURL(urlAction.RECOVERY);
				if(jsonObj != null)
				{
					//CONNECTION TO SERVER
					m_serverResponse = HttpConnections.doBasicHttpsConnectionPost
							(context, jsonObj, AppConfig.recoveryProfile);
				}
				
				//CERRAR DIALOGO DE ESPERA
				m_dialog.dismiss();
			} 
		}.start(); 
	}
	
	//RECOVERING USER DETAILS ONDISMISS=========================================
	private final DialogInterface.OnDismissListener onDimissRecoveringUser = 
            new DialogInterface.OnDismissListener() 
		{
	    // Runs on the UI thread once the worker dismisses the dialog. Both transport failures show
	    // Retry and OK, where OK finishes the activity. Server result codes show only OK, which
	    // leads to the login screen.
	    public void onDismiss(DialogInterface dialog)
	    {	    	
	    	//SI NO HAY CONEXION A INTERNET
	    	if(m_serverResponse.equals
	    			(String.valueOf(ResultCodes.CONNECTION_ERROR)))
	    	{
	    		showErrorMessage
	    		(getResources().getString
	    				(R.string.httpConnectionError), true, false);
	    	}
	    	//SI EL DISPOSITIVO ESTA DESCONECTADO
	    	else if(m_serverResponse.equals
	    			(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
	    	{
	    		showErrorMessage(getResources().getString
	    				(R.string.httpDeviceDisconnected), true, false);
	    	}
	    	//VALIDAR RESPUESTA SERVIDOR
	    	else
	    	{
		    	try
		    	{
			    	// A body that parses as an integer is a result code. A profile body fails to
			    	// parse, so the profile is read in the catch block below. Any code without a
			    	// message of its own shows the unknown-error message.
			    	int opResult = Integer.
			    			parseInt(HttpConnections.getServerResponse(m_serverResponse));
			    	
			    	//SI NO HAY RESULTADOS
			    	if(opResult <= 0)
			    	{
			    		// Only zero and negative codes are mapped to messages. For example, a
			    		// NOT_FOUND_ERROR reply shows its own message, and OK then opens Login.
			    		switch(opResult)
			    		{
			    			case ResultCodes.INSUFFICIENT_PRIVILEGES:
			    				showErrorMessage(getResources().getString
			    						(R.string.httpInsuficientPrivileges), false, true);
				    		break;
			    			case ResultCodes.INVALID_OPERATION_EXCEPTION:
			    				showErrorMessage(getResources().getString
					    				(R.string.httpInvalidOperationException), false, true);
				    		break;
			    			case ResultCodes.NOT_FOUND_ERROR:
			    				showErrorMessage(getResources().getString
					    				(R.string.httpNot_Found_Error), false, true);
				    		break;
			    			// UNKNOWN_ERROR and every unlisted zero or negative code share this
			    			// message.
			    			case ResultCodes.UNKNOWN_ERROR:
			    			default:
			    				showErrorMessage(getResources().getString
					    				(R.string.httpUnknownError), false, true);
				    		break;
			    		}
			    	}
			    	else
			    		showErrorMessage(getResources().getString
			    				(R.string.httpUnknownError), false, true);
		    	}
		    	//SI OCURRE UNA EXCEPCION ES PORQUE SI HAY RESULTADOS
		    	catch(Exception ex)
		    	{
		    		//LEER DETALLES EN EL XML
		    		m_taxiDriverProfileModel = XmlParserMethods.readXmlTaxiDriverProfile(m_serverResponse);
		    		
		    		//ALMACENAR VALORACION EN PREFERENCIAS
					if(m_taxiDriverProfileModel != null)
					{
						// The rating is saved before the profile is validated. It therefore stays
						// stored even when readTaxiDriverProfileDetails rejects the profile and
						// sends the user to login.
						UserSettings.saveRating(m_context, 
								String.valueOf(m_taxiDriverProfileModel.Valoration));
					}	
					
		    		//LEER DETALLES DE USUARIO
		    		readTaxiDriverProfileDetails();
		    	} 
	    	}
	    }
	};
	
	//VALIDATING USER DETAILS ONDISMISS=========================================
	private final DialogInterface.OnDismissListener onDimissValidatingUser = 
            new DialogInterface.OnDismissListener() 
		{
	    // Same response layout as the recovery listener. The difference is that here -1101 chains
	    // into profile recovery; every other code falls to the unknown-error message.
	    public void onDismiss(DialogInterface dialog)
	    {	    	
	    	//SI NO HAY CONEXION A INTERNET
	    	if(m_serverResponse.equals
	    			(String.valueOf(ResultCodes.CONNECTION_ERROR)))
	    	{
	    		// Retry on either transport error calls autoRecoveryUser and does not repeat the
	    		// sign-in request, so from here on the recovery listener handles the reply.
	    		showErrorMessage(getResources().getString
	    				(R.string.httpConnectionError), true, false);
	    	}
	    	//SI EL DISPOSITIVO ESTA DESCONECTADO
	    	else if(m_serverResponse.equals
	    			(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
	    	{
	    		showErrorMessage(getResources().getString
	    				(R.string.httpDeviceDisconnected), true, false);
	    	}
	    	//VALIDAR RESPUESTA SERVIDOR
	    	else
	    	{
		    	try
		    	{
			    	int opResult = Integer.
			    			parseInt(HttpConnections.getServerResponse(m_serverResponse));
			    	
			    	//SI NO HAY RESULTADOS
			    	if(opResult <= 0)
			    	{
			    		switch(opResult)
			    		{
				    		// An INVALID_DEVICE_ID reply switches to profile recovery. Recovery
				    		// opens its own progress dialog with the recovery listener, so this
				    		// listener is finished with the flow.
				    		case ResultCodes.INVALID_DEVICE_ID:
				    			//AUTO-RECOVERY USER DETAILS
				    			autoRecoveryUser();
					    	break;
					    	
				    		case ResultCodes.INSUFFICIENT_PRIVILEGES:
				    			showErrorMessage(getResources().getString
				    					(R.string.httpInsuficientPrivileges), false, true);
					    	break;
			    			
			    			case ResultCodes.INVALID_OPERATION_EXCEPTION:
			    				showErrorMessage(getResources().getString
					    				(R.string.httpInvalidOperationException), false, true);
				    		break;
				    		
			    			case ResultCodes.NOT_FOUND_ERROR:
			    				showErrorMessage(getResources().getString
					    				(R.string.httpNot_Found_Error), false, true);
				    		break;
				    		
			    			default:
					    		
			    				showErrorMessage(getResources().getString
					    				(R.string.httpUnknownError), false, true);
					    	
			    			break;
			    		}
			    	}
			    	else
			    		showErrorMessage(getResources().getString
			    				(R.string.httpUnknownError), false, true);
		    	}
		    	//SI OCURRE UNA EXCEPCION ES PORQUE SI HAY RESULTADOS
		    	catch(Exception ex)
		    	{
		    		//LEER DETALLES EN EL XML
		    		m_authDetails = XmlParserMethods.readXmlAuthModel(m_serverResponse);
					
		    		//LEER DETALLES DE USUARIO
		    		readAuthDetails();
		    	} 
	    	}
	    }
	};
	
	//SHOW ERROR MESSAGE-----------------------------------------------------
	private void showErrorMessage(String message, final boolean showRetry, final boolean _clear)
	{
		//SELECCION DE BOTONES
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{ 
		   // Retry is the negative button and exists only when showRetry is true. It always
		   // restarts profile recovery, whichever call failed. OK opens the login screen when
		   // _clear is true and otherwise finishes the activity.
		   public void onClick(DialogInterface dialog, int which) 
		   {
			   switch (which)
		       {
			   		//REINTENTAR
					case DialogInterface.BUTTON_NEGATIVE: 
						autoRecoveryUser();
					break;     
					//ACEPTAR
					case DialogInterface.BUTTON_POSITIVE: 
						if(_clear)
							clearProfileDetails();
						else
							close();
					break;
		       }
			   
		   }
		};
		
		
		//DIALOGO
		AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.commandOk), 
        dialogClickListener);
        if(showRetry)
        builder.setNegativeButton(getResources().getString(R.string.commandRetry), 
        dialogClickListener);
        // Not cancelable, so neither back nor an outside tap can dismiss the dialog; a button must
        // choose the next step. Dismissing without a button would leave the user on a blank
        // splash.
        builder.setCancelable(false);
        builder.create();
        builder.show();
	}
	
	//CREAR CONTENIDO JSON----------------------------------------------------
	private String crearURL(int action)
	{
		// Builds the JSON request body for SIGNIN or RECOVERY from the stored credentials. Any
		// other action, or an exception while building, yields null, and callers then skip the
		// request.
		try
		{
			//INSERTAR CREDENCIALES DE AUTENTICACION
			Map authDetails = UserSettings.getAuthDetails(this);
									
			//OBJETO JSON
			JSONObject obj = new JSONObject();
			
			//ASIGNAR VALORES-------------------------------------------------------
			//VALIDAR USUARIO
			if(action == urlAction.SIGNIN)
			{
				obj.put("loginService", "YOUR_LOGIN_SERVICE");
				obj.put("passwordService", "YOUR_PASSWORD_SERVICE");
				obj.put("businessCode", "YOUR_BUSINESS_CODE");
				// clientFlowType is the only field that SIGNIN sends and RECOVERY does not; the
				// other six keys are the same in both bodies.
				obj.put("clientFlowType", AppConfig.clientFlowType);
				// deviceId goes out with both actions. When the sign-in reply is
				// INVALID_DEVICE_ID, onDimissValidatingUser switches to recovery.
				obj.put("deviceId", Common.getUniqueIDDevice(this));
				obj.put("userCode", authDetails.get("DETAIL_USERCODE"));
				obj.put("userPassword", authDetails.get("DETAIL_USERPASS"));
				
				return obj.toString();
			}
			//AUTO-RECUPERACION DE USUARIO
			else if(action == urlAction.RECOVERY)
			{
				obj.put("loginService", "YOUR_LOGIN_SERVICE");
				obj.put("passwordService", "YOUR_PASSWORD_SERVICE");
				obj.put("businessCode", "YOUR_BUSINESS_CODE");
				obj.put("deviceId", Common.getUniqueIDDevice(this));
				obj.put("userCode", authDetails.get("DETAIL_USERCODE"));
				obj.put("userPassword", authDetails.get("DETAIL_USERPASS"));
				
				return obj.toString();
			}			
		}
		catch (Exception e)
		{
			return null;
		}
		
		return null;
	}
	
	//LIST OF URL====================================================================================
	public class urlAction 
	{
		//CONSTANTES URL
		static final int SIGNIN = 100;
		/**
		 * Action codes passed to crearURL and compared only there, so their values matter only in
		 * being distinct.
		 */
		static final int RECOVERY = 101;
	}
		
	//DETALLES DE USUARIO
	private void readAuthDetails()
	{
		// All four sign-in fields must be non-null. If any one is missing, the reply is discarded
		// and the login screen opens instead of Main; nothing is saved in that case.
		if(this.m_authDetails != null && 
				this.m_authDetails.AuthCode != null && 
				this.m_authDetails.DeviceId != null && 
				this.m_authDetails.GfaCode != null && 
				this.m_authDetails.UserCode != null)
		{
			//ALMACENAR PREFERENCIAS
			UserSettings.saveAuthDetails(Splash.this, this.m_authDetails);
			
			//REDIRIGIR A LA ACTIVIDAD PRINCIPAL
			redirectMainActivity();
		}
		else
		{
			//LIMPIAR DETALLES DE PERFIL
			clearProfileDetails();
		}
	}
	
	//DETALLES DEL PERFIL DEL TAXI DRIVER
	private void readTaxiDriverProfileDetails()
	{
		// Only the fields listed here are checked for null. MoreDetails, Provider and all weekday
		// hour and minute fields are stored even when null. Numeric and flag fields become text
		// through String.valueOf, so they are never null.
		if(this.m_taxiDriverProfileModel != null && 
				this.m_taxiDriverProfileModel.UserName != null && 
				this.m_taxiDriverProfileModel.SecondName != null && 
				this.m_taxiDriverProfileModel.FamilyName != null && 
				this.m_taxiDriverProfileModel.Phone != null && 
				this.m_taxiDriverProfileModel.Mail != null &&
				this.m_taxiDriverProfileModel.License != null && 
				this.m_taxiDriverProfileModel.Model != null && 
				this.m_taxiDriverProfileModel.Brand != null &&
				this.m_taxiDriverProfileModel.Plate != null && 
				this.m_taxiDriverProfileModel.AuthUserModel != null &&
				this.m_taxiDriverProfileModel.AuthUserModel.UserCode != null && 
				this.m_taxiDriverProfileModel.AuthUserModel.GfaCode != null && 
				this.m_taxiDriverProfileModel.AuthUserModel.DeviceId != null &&
				this.m_taxiDriverProfileModel.AuthUserModel.AuthCode != null)
		{
			//AUXILIAR DE ALMACENAMIENTO DE CREDENCIALES DE AUTENTICACION
			Map authDetails = UserSettings.getAuthDetails(this);
			// The password comes from the stored credentials, not from the reply, and is added to
			// the profile map below under DETAIL_USERPASS.
			String authPass = (String)authDetails.get("DETAIL_USERPASS");
			
			HashMap<String, String> profileDetails = new HashMap<String, String>();
			//ASIGNAR MVC PROFILE DETAILS
			profileDetails.put("DETAIL_NAME", 
					this.m_taxiDriverProfileModel.UserName);
			profileDetails.put("DETAIL_SECONDNAME", 
					this.m_taxiDriverProfileModel.SecondName);
			profileDetails.put("DETAIL_MOBILE", 
					this.m_taxiDriverProfileModel.Phone);
			profileDetails.put("DETAIL_FAMILYNAME", 
					this.m_taxiDriverProfileModel.FamilyName);
			profileDetails.put("DETAIL_EMAIL", 
					this.m_taxiDriverProfileModel.Mail);
			profileDetails.put("DETAIL_MORE_DETAILS", 
					this.m_taxiDriverProfileModel.MoreDetails);
			profileDetails.put("DETAIL_PROVIDER", 
					this.m_taxiDriverProfileModel.Provider);
			profileDetails.put("DETAIL_RADIUS", 
					String.valueOf(this.m_taxiDriverProfileModel.Radius));
			profileDetails.put("DETAIL_IS_ADAPTED", 
					String.valueOf(this.m_taxiDriverProfileModel.IsAdapted));
			profileDetails.put("DETAIL_PETS", 
					String.valueOf(this.m_taxiDriverProfileModel.Pets));
			profileDetails.put("DETAIL_LIFTER", 
					String.valueOf(this.m_taxiDriverProfileModel.Lifter));
			profileDetails.put("DETAIL_TRAILER", 
					String.valueOf(this.m_taxiDriverProfileModel.Trailer));
			profileDetails.put("DETAIL_MVP", 
					String.valueOf(this.m_taxiDriverProfileModel.Mvp));
			profileDetails.put("DETAIL_CAPACITY", 
					String.valueOf(this.m_taxiDriverProfileModel.Capacity));
			profileDetails.put("DETAIL_LICENSE", 
					this.m_taxiDriverProfileModel.License);
			profileDetails.put("DETAIL_MODEL", 
					this.m_taxiDriverProfileModel.Model);
			profileDetails.put("DETAIL_BRAND", 
					this.m_taxiDriverProfileModel.Brand);
			profileDetails.put("DETAIL_PLATE", 
					this.m_taxiDriverProfileModel.Plate);
			profileDetails.put("DETAIL_MONDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Monday));
			profileDetails.put("DETAIL_MON_FROM_H", 
					this.m_taxiDriverProfileModel.MonFromH);
			profileDetails.put("DETAIL_MON_FROM_M", 
					this.m_taxiDriverProfileModel.MonFromM);
			profileDetails.put("DETAIL_MON_TO_H", 
					this.m_taxiDriverProfileModel.MonToH);
			profileDetails.put("DETAIL_MON_TO_M", 
					this.m_taxiDriverProfileModel.MonToM);
			profileDetails.put("DETAIL_TUESDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Tuesday));
			profileDetails.put("DETAIL_TUE_FROM_H", 
					this.m_taxiDriverProfileModel.TueFromH);
			profileDetails.put("DETAIL_TUE_FROM_M", 
					this.m_taxiDriverProfileModel.TueFromM);
			profileDetails.put("DETAIL_TUE_TO_H", 
					this.m_taxiDriverProfileModel.TueToH);
			profileDetails.put("DETAIL_TUE_TO_M", 
					this.m_taxiDriverProfileModel.TueToM);
			profileDetails.put("DETAIL_WEDNESDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Wednesday));
			profileDetails.put("DETAIL_WED_FROM_H", 
					this.m_taxiDriverProfileModel.WedFromH);
			profileDetails.put("DETAIL_WED_FROM_M", 
					this.m_taxiDriverProfileModel.WedFromM);
			profileDetails.put("DETAIL_WED_TO_H", 
					this.m_taxiDriverProfileModel.WedToH);
			profileDetails.put("DETAIL_WED_TO_M", 
					this.m_taxiDriverProfileModel.WedToM);
			profileDetails.put("DETAIL_THURSDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Thursday));
			profileDetails.put("DETAIL_THU_FROM_H", 
					this.m_taxiDriverProfileModel.ThuFromH);
			profileDetails.put("DETAIL_THU_FROM_M", 
					this.m_taxiDriverProfileModel.ThuFromM);
			profileDetails.put("DETAIL_THU_TO_H", 
					this.m_taxiDriverProfileModel.ThuToH);
			profileDetails.put("DETAIL_THU_TO_M", 
					this.m_taxiDriverProfileModel.ThuToM);
			profileDetails.put("DETAIL_FRIDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Friday));
			profileDetails.put("DETAIL_FRI_FROM_H", 
					this.m_taxiDriverProfileModel.FriFromH);
			profileDetails.put("DETAIL_FRI_FROM_M", 
					this.m_taxiDriverProfileModel.FriFromM);
			profileDetails.put("DETAIL_FRI_TO_H", 
					this.m_taxiDriverProfileModel.FriToH);
			profileDetails.put("DETAIL_FRI_TO_M", 
					this.m_taxiDriverProfileModel.FriToM);
			profileDetails.put("DETAIL_SATURDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Saturday));
			profileDetails.put("DETAIL_SAT_FROM_H", 
					this.m_taxiDriverProfileModel.SatFromH);
			profileDetails.put("DETAIL_SAT_FROM_M", 
					this.m_taxiDriverProfileModel.SatFromM);
			profileDetails.put("DETAIL_SAT_TO_H", 
					this.m_taxiDriverProfileModel.SatToH);
			profileDetails.put("DETAIL_SAT_TO_M", 
					this.m_taxiDriverProfileModel.SatToM);
			profileDetails.put("DETAIL_SUNDAY", 
					String.valueOf(this.m_taxiDriverProfileModel.Sunday));
			profileDetails.put("DETAIL_SUN_FROM_H", 
					this.m_taxiDriverProfileModel.SunFromH);
			profileDetails.put("DETAIL_SUN_FROM_M", 
					this.m_taxiDriverProfileModel.SunFromM);
			profileDetails.put("DETAIL_SUN_TO_H", 
					this.m_taxiDriverProfileModel.SunToH);
			profileDetails.put("DETAIL_SUN_TO_M", 
					this.m_taxiDriverProfileModel.SunToM);
			
			//INSERTAR CREDENCIALES DE PASSWORD
			profileDetails.put("DETAIL_USERPASS", authPass);
			
			//ALMACENAR PREFERENCIAS
			UserSettings.saveProfileDetails(Splash.this, profileDetails);	
			// The profile is saved first. Then the auth part of the reply becomes the stored
			// credentials, and Main opens.
			UserSettings.saveAuthDetails(Splash.this, this.m_taxiDriverProfileModel.AuthUserModel);
			
			//REDIRIGIR A LA ACTIVIDAD PRINCIPAL
			redirectMainActivity();
		}
		else
		{
			//LIMPIAR DETALLES DE PERFIL
			clearProfileDetails();
		}
	}
	
	//LIMPIAR DETALLES DEL PERFIL---------------------------------------
	private void clearProfileDetails()
	{	
		//REDIRIGIR A LA VISTA LOGIN
		redirectLoginActivity();
	}
	
	//REDIRIGIR A LA ACTIVIDAD LOGIN=======================================
	private void redirectLoginActivity()
	{
		//DIRIGIR A LA ACTIVIDAD LOGIN
		Intent myIntent = new Intent(this, Login.class);
		startActivity(myIntent);
		// The activity is finished right after Login starts, so pressing back on Login does not
		// return to this splash screen.
		close();
	}
	
	//REDIRIGIR A LA ACTIVIDAD MAIN=======================================
	private void redirectMainActivity()
	{
		//DIRIGIR A LA ACTIVIDAD MAIN
		Intent myIntent = new Intent(this, Main.class);
		startActivity(myIntent);
		close();
	}
	
	//IGNORA EL BOTON ATRAS
	@Override
	public void onBackPressed(){}
}
