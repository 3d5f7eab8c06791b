/*
 * Shows a passenger's profile (photo, names, rating and phone) for the id passed in the "idClient"
 * extra, and lets the driver call that phone after confirming. onCreate starts two independent
 * requests: an AsyncTask fetches the photo over SOAP, and a plain thread fetches the details over
 * HTTP. The thread stores its raw answer in m_serverResponse and then dismisses the progress
 * dialog. The dismiss listener then runs readServerResponse, which either shows an error or parses
 * the XML and fills the fields.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.ksoap2.serialization.SoapObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.Photos;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.UserDetailsModel;

public class ClientDetail extends Activity implements View.OnClickListener
	{	
		// Atributos de la clase que vinculan con la vista.
		private ImageView m_imgPhoto;		
		private TextView m_txtName;
		private TextView m_txtSecondNames;
		private TextView m_txtPhone;		
		
		/**
		 * The rating arrives as text in the "ratePassenger" extra, and onCreate parses it with
		 * Float.parseFloat. It must therefore be a decimal string such as "4.5"; any other
		 * non-null text throws there.
		 */
		private String m_ratePassenger;
		
		// Variables globales de la clase.
		private ProgressDialog m_dialog;			                                    					
		/**
		 * Raw answer of the details request. The worker thread writes it, and readServerResponse
		 * reads it after the progress dialog is dismissed. It is preset to the connection-error
		 * code before each request.
		 */
		private String 	m_serverResponse;    	
	    /**
	     * Read by this screen's own photo task.
	     */
	    private String  m_clientID;	       	        	     	        
	    /**
	     * Details parsed from the server answer. Only the first entry is shown.
	     */
	    private ArrayList<UserDetailsModel> m_clients;	    	      
													
		@Override
		public void onCreate(Bundle icicle) 
			{
				super.onCreate(icicle);
				
		        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		        this.setContentView(R.layout.client_detail);                                                                                                                          	                
		                               
		        //Boton Back
		        LinearLayout m_LytBack = (LinearLayout)findViewById(R.id.clientProfileBtnBack);
		        m_LytBack.setOnClickListener(this);		                
		        
		        // Photo GFA
		        m_imgPhoto = (ImageView) findViewById (R.id.clientProfileImgPhoto);
		        
		        RatingBar m_rbRating = (RatingBar) findViewById(R.id.clientProfileRatingBar);
		        
		        Button m_btnPhone = (Button) findViewById(R.id.clientProfileBtnPhone);
		        m_btnPhone.setOnClickListener(this);		        
		        		                
		        m_txtName = (TextView) findViewById (R.id.clientProfileTxtName);
		        
		        m_txtSecondNames = (TextView) findViewById (R.id.clientProfileTxtSecondNames);
		        
		        m_txtPhone = (TextView) findViewById (R.id.clientProfileTxtPhone);
		        Common.setZ(m_txtPhone);		        
		                
		        // Parametros recibidos del Activity padre.
		        Bundle extras = getIntent().getExtras();	        
		        // Without extras both values stay null. Then no details are requested, and the
		        // rating bar keeps its layout value.
		        if(extras !=null)
		        	{
		        		m_clientID = extras.getString("idClient");
		        		m_ratePassenger = extras.getString("ratePassenger");		        		
		        	}	        
		                
		        // Inicialización.
		        m_clients = new ArrayList<UserDetailsModel>();		       				
								
				// Lanzamos ahora las operaciones asincronas.				
				getClientPhotoTask();
				// The photo task and the details thread run concurrently with no set order. Each
				// one makes m_imgPhoto visible on success, so whichever finishes first reveals the
				// image area.
				loadClientDetails();
				
				if (m_ratePassenger != null)
			        m_rbRating.setRating(Float.parseFloat(m_ratePassenger));				
			}	
	
		@Override
			public void onBackPressed() 
		{
			close();
		}	
			
		private void close() 
	    {
			finish();
	    }

		@Override
			protected void onDestroy() 
		{
			super.onDestroy();
			// A request still running ends with this screen: its dialog goes, and its answer is not read.
			if (m_dialog != null)
				{
					m_dialog.setOnDismissListener(null);
					m_dialog.dismiss();
				}
		}
		
		@Override
			public void onClick(View v) 
		{
			switch (v.getId())
				{							
					case R.id.clientProfileBtnBack:                                            	        
									close();
									break;
									
					case R.id.clientProfileBtnPhone:
									// m_txtPhone stays empty until fillClientFields runs. Before
									// the details load, or when the record has no phone, this
									// button therefore does nothing.
									if (!Common.isNullOrEmpty(m_txtPhone.getText().toString()))
										answerToCall();
									break;
				}
		}
		
		// Metodo para obtener la foto asincronamente.
		private void getClientPhotoTask()
			{
				GetClientPhotoLookupTask lookupTask = new GetClientPhotoLookupTask();
				// The task keeps the application context rather than the activity. It is set here
				// before execute(), and doInBackground passes it to the HTTP helper.
				lookupTask.m_applicationContext = new AtomicReference<Context>(this.getApplicationContext());
				lookupTask.execute();
			}
		
		// Procedimientos para realizar las llamadas.
				private void answerToCall()
					{			
						// Only the positive button places the call. "No" has no listener and just
						// closes the dialog, and setCancelable(false) stops the back key from
						// dismissing it.
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    	@Override
								    public void onClick(DialogInterface dialog, int which) 
								    {
						    		    switch (which)
						    		    	{
						    		    		case DialogInterface.BUTTON_POSITIVE:
						    		    									call();										
						    		    									break;
						    		    	}
									}
						};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
				  	    builder.setTitle(getResources().getString(R.string.dialogMessageAttention));
				  	    builder.setMessage(getResources().getString(R.string.answerCallClient));			  	   			  	     				    
				  	    builder.setPositiveButton(getResources().getString(R.string.commandYes), dialogClickListener);
				  	    builder.setNegativeButton(getResources().getString(R.string.commandNo), null);
				  	    builder.setCancelable(false);
				  	    builder.create();
				  	    builder.show();			  								    						
					}
				
				private void call ()
				{
			    	try
			    		{	        			     	
			    			// The shown number is dialled with the +34 country prefix put in
			    			// front, so "600123456" becomes "tel:+34600123456".
			    			String phoneNumber = "tel:+34" + m_txtPhone.getText().toString();			    			
			    			// ACTION_CALL dials at once without the dialer's confirmation, which
			    			// is why answerToCall asks first. If starting it throws, for example a
			    			// SecurityException when the call permission is missing, the error
			    			// alert appears and the screen stays open. Otherwise the screen closes
			    			// right after the call starts.
			    			Intent callIntent = new Intent(Intent.ACTION_CALL);
			    			callIntent.setData(Uri.parse(phoneNumber));
			    			startActivity(callIntent);				    			
			    			close();	            
			    		}
			    			catch (Exception e) 
			    				{
			    					showCallError();			            
			    				}	    	     	
					}		    		    	
			    	
		    	private void showCallError()
			    	{
				    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);		    
						alertDialogBuilder.setTitle(getResources().getString(R.string.dialogMessageAttention));
						alertDialogBuilder.setMessage(getResources().getString(R.string.deviceUnableCall));
						alertDialogBuilder.setPositiveButton(getResources().getString(R.string.commandOk),null);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.create();
						alertDialogBuilder.show();	    		
			    	}	    	     
							
		// Cargamos los datos del cliente desde el servidor.
		private void loadClientDetails ()
			{		
				// With no client id, nothing is requested: no progress dialog appears and
				// readServerResponse never runs.
				if (Common.isNullOrEmpty(m_clientID))
					return;
							
				m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);			
				m_clients = new ArrayList<UserDetailsModel>();
				
				// The dialog is indeterminate and cannot be cancelled (the last two arguments), so
				// the user waits until the worker thread dismisses it.
				m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait), 
								   getResources().getString(R.string.connectingServer), true, false);
									
				// The listener must be in place before the thread starts, because the thread's
				// dismiss() is what triggers readServerResponse. Dialog.dismiss called off the
				// main thread is posted to the dialog's handler, so the listener and its UI work
				// run on the main thread.
				m_dialog.setOnDismissListener(onDimissGettingClientDetails);
					
				Thread thread = new Thread() 
					{
					    @Override
					    public void run() 
					        {
							    // The answer is stored before dismiss(), so the dismiss listener
							    // reads this request's result.
							    m_serverResponse = readClientDetailsFromCloud();																						
							    					    	
					    	  m_dialog.dismiss();				    	  
					     }
					};
					
				thread.start();	
			}
		
		/**
		 * Returns -100 when no URI could be built or the request throws.
		 */
		private String readClientDetailsFromCloud()
			{						
				String Result = String.valueOf(ResultCodes.CONNECTION_ERROR);	
				
		    	try   		
			    	{
		    			URI uri = crearURL();		    			
		    			if (uri != null)
		    				Result = HttpConnections.doBasicHttpConnection(ClientDetail.this, uri);		    			   		                		    
			    	} 
				    	catch (Exception e)
				    	 {	        			
				            // Read by readServerResponse as a connection error.
				            Result = String.valueOf(ResultCodes.CONNECTION_ERROR);
				         }   
		    	
		    	return Result;
			}			

		private URI crearURL ()
			{		
				// The auth code is read from UserSettings under "DETAIL_AUTHCODE". If it is
				// absent, URLEncoder.encode gets null and throws; the catch turns that into a null
				// URI, and the caller reports a connection error.
				Map<String, String> mapAuthDetails = UserSettings.getAuthDetails(ClientDetail.this);
				
				try
					{  		
				        String url = 		"https://taxi.vendor.example/TAXI/Wss/Passengers.svc/ReadPassengerDetailsParam?";
				        // Each value is URL-encoded as UTF-8 before it is appended, so spaces or
				        // '&' cannot break the query. For example, a client id "A B" is sent as
				        // "code=A+B".
				        url=url+ "loginService="+URLEncoder.encode("SERVICE_LOGIN" ,"UTF-8");			        		        		        		        
				        url=url+ "&passwordService="+URLEncoder.encode("SERVICE_PASSWORD" ,"UTF-8");			        		        			         
				        url=url+ "&businessCode="+ URLEncoder.encode("0020","UTF-8");			        		        		        
				        url=url+ "&authCode="+ URLEncoder.encode(mapAuthDetails.get("DETAIL_AUTHCODE"),"UTF-8");			        		        
				        url=url+ "&code="+ URLEncoder.encode(m_clientID,"UTF-8");
										        				         	
				        return new URI(url);				        
					}
						catch (Exception e) 
							{ 								
								return null;				
							} 																	
			}
		
		// Lectura de la respuesta.
		private void readServerResponse()
			{		
				// Transport failures are checked first by comparing the whole raw string. Only
				// after that is the server's own answer taken out with
				// HttpConnections.getServerResponse.
				if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
				{							
					showErrorMessage(getResources().getString(R.string.httpConnectionError));		
				}
				else
					if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
					{		  	 											  		
						showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));		
					}
					else
					{
						try 
							{
								// A numeric answer is a result code: values of zero or below show
								// an error message, and positive values show nothing. If parsing
								// throws, the answer is not a number and the catch below treats it
								// as the client's XML record.
								int res = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
								
								if (res <= 0)
									{
										switch (res)
											{
												case ResultCodes.NOT_FOUND_ERROR:				showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
								  													break;
								  													
												case ResultCodes.INSUFFICIENT_PRIVILEGES:	showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
								  													break;
												
												case ResultCodes.INVALID_OPERATION_EXCEPTION:			showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
								  													break;
													
												// Any other code of zero or below gets the generic
												// unknown-error message.
												default:											showErrorMessage(getResources().getString(R.string.httpUnknownError));
								  													break;																								  													
			            	 						}
									}																		  
							}
	        					catch (Exception e2)
	        						{	        				
	        							// La respuesta no es un codigo numerico: contiene los datos del cliente.
	        							m_clients = XmlParserMethods.readXmlUsersDetail(m_serverResponse);  		        							
	        							fillClientFields();																						
	        						} 
					}  
			}

		private void showErrorMessage (String message)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);		    
				alertDialogBuilder.setTitle(getResources().getString(R.string.dialogMessageAttention));
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.commandOk),null);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create();
				alertDialogBuilder.show();
			}							
				
		/**
		 * Fires once per request, when the worker thread dismisses the progress dialog. It is the
		 * only caller of readServerResponse.
		 */
		private final DialogInterface.OnDismissListener onDimissGettingClientDetails = new DialogInterface.OnDismissListener() 
			{	
				@Override
			    public void onDismiss(DialogInterface dialog) 
			    	{
						readServerResponse();
			    	}
			};		
		
		private void fillClientFields()
			{
				// An empty parse result leaves every field and the photo view as they were.
				if (m_clients.size()> 0 )
					{
						UserDetailsModel clientDetails = m_clients.get(0);
						
						// Fill visual fields.     
				        m_imgPhoto.setVisibility(View.VISIBLE);
				        m_txtName.setText(clientDetails.UserName == null ? "" : clientDetails.UserName);        	
				        // FamilyName is appended only after a non-empty SecondName. For example,
				        // "Ruiz" and "Gil" show "Ruiz Gil", while "Ruiz" with no family name shows
				        // "Ruiz " with a trailing space.
				        m_txtSecondNames.setText(Common.isNullOrEmpty(clientDetails.SecondName) ? "" : clientDetails.SecondName + " " + 
				        		   							  (Common.isNullOrEmpty(clientDetails.FamilyName) ? "" : clientDetails.FamilyName));			        
				        m_txtPhone.setText(clientDetails.Phone==null ? "" : clientDetails.Phone);				        				                
					}
			}
				
		// Task para recuperar la foto del cliente.
	    public class GetClientPhotoLookupTask extends AsyncTask<Void, Void, String> 
	    {
			/**
			 * getClientPhotoTask sets this before execute(). Until then get() returns null.
			 */
			private AtomicReference<Context> m_applicationContext = new AtomicReference<Context>();	         
				        
	        @Override
		        protected void onPreExecute() 
		        {
		        }
	        
	        @Override
	            protected String doInBackground(Void... params) 
	        {		        		        		        	        
		        // The request carries the service credentials, the business code, the client id
		        // read from the outer activity and the field code of the image. doInBackground
		        // runs off the main thread, so this blocking post does not hold up the screen.
		        SoapObject request = new SoapObject("http://tempuri.org/", "ReadPhotoGfaParam");
	        			        
				request.addProperty("_loginService", 		"SERVICE_LOGIN");
				request.addProperty("_passwordService", 	"SERVICE_PASSWORD");
				request.addProperty("_businessCode", 		"0020");
				request.addProperty("_gfaCode", 			m_clientID);
				request.addProperty("_fieldCode", 			"p_img");
						
		        return HttpConnections.doPostHttpConnection(m_applicationContext.get(), 
					    								"https://taxi.vendor.example/TAXI/Wss/AttachmentsFiles.svc/basic", 
					    								"http://tempuri.org/AttachmentsFiles/ReadPhotoGfaParam" , 
					    								request);			        	        		 
	        }
	        
	        @Override
		        protected void onPostExecute(String serverResponse) 
	        {
	        	// onPostExecute runs on the main thread, so the image view can be changed here
	        	// directly. A numeric response is an error code and leaves the photo view
	        	// untouched; any other text is decoded from Base64 into a bitmap.
	        	if (validateServerResponse(serverResponse))
	        	{	        		
	        		Bitmap bitmap = Photos.convertBytesToBitmap (Photos.convertBase64ToBytes (serverResponse));
	        		if (bitmap != null) // Tiene foto. La procesamos.
	        			{
	        				// Redimensionamos la foto.
	        				bitmap = Photos.resizeBitmap(bitmap, AppConfig.photoProfileDefaulWidth, AppConfig.photoProfileDefaulHeight);
	        				
	        				// Generamos la foto circular.
	        				bitmap = Photos.getBitmapClippedCircle (bitmap); 		        				
	        			}
	        		
	        		// The view is shown even when decoding gave no bitmap, and it then keeps
	        		// whatever image it already had.
	        		m_imgPhoto.setVisibility(View.VISIBLE);
	        		if (bitmap!=null)
	        			m_imgPhoto.setImageBitmap(bitmap);
	        	}
	        }
	        
	        // Una respuesta numerica es un codigo de error; cualquier otra se trata como la foto.
	        private boolean validateServerResponse (String serverResponse)
				{
	        		// For example, "-3" parses and is rejected, while a long Base64 string fails
	        		// to parse and is accepted. Null also fails to parse and is accepted.
	        		try
		        		{
			        		Integer.parseInt(serverResponse);
			        		return false;		        		
		        		}
		        		 catch (Exception e) 
		        		 	{
					        	return true;
		        		 	}	        		
				}		  
	    }	    
	}
