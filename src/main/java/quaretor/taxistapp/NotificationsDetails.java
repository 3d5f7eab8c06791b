/*
 * Shows one notification's subject, message and time, loaded by the notificationID string extra,
 * and for service-related types offers a button that opens DetailService. onCreate wires the
 * views, hides the details button, then either loads the notification or, when the intent has no
 * extras at all, shows an error dialog whose OK closes the screen. loadNotificationInfo fills
 * m_notify, which both showNotificationInfo and the details click rely on; while it stays null the
 * fields remain empty and the button stays hidden.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.models.NotificationDataModel;

public class NotificationsDetails extends Activity implements View.OnClickListener 
{
	private EditText m_txtSubject;
	private EditText m_txtMessage;
	private TextView m_txtDatetime;
	
	private Button m_btnDetails;
	
	NotificationDataModel m_notify = null;
	private String m_notificationID = null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.notifications_detail);
        
        // The subject and message are EditText fields, so the keyboard is kept hidden when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        m_txtSubject = (EditText)findViewById(R.id.notificationsDetailTxtSubject);
        m_txtMessage = (EditText)findViewById(R.id.notificationsDetailTxtMessage);
        m_txtDatetime = (TextView)findViewById(R.id.notificactionDetailTxtDatetime);
        
        /************** BOTON VOLVER ***********************/
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.NotificationsDetailBtnBack);
        btnBack.setOnClickListener(this);
        
        /************** BOTON DETALLES ***********************/
       m_btnDetails = (Button) findViewById(R.id.notificactionDetailBtnDetails);
       m_btnDetails.setOnClickListener(this);
       // Hidden until showNotificationInfo finds a type that links to a service.
       m_btnDetails.setVisibility(View.GONE);
        
        //Recuperamos la información pasada en el intent
        Bundle bundle = this.getIntent().getExtras();
        
        // Only a missing extras bundle shows the error; a bundle without notificationID gives a
        // null id, which loadNotificationInfo skips, leaving a blank screen.
        if (bundle != null)
		{
            /*****************************************/
            /***** PARAMETROS QUE LLEGAN ***********/
            /*****************************************/
        	m_notificationID = bundle.getString("notificationID");
        	loadNotificationInfo(m_notificationID);
		}
		else
		{
			mostrarMensajeError();
		}
    }
	
	@Override
	public void onBackPressed() 
	{
		close();
	}
	
    private void close()
    {   
    	this.finish();
    }
    
    public void onClick(View v)
    {
		switch (v.getId())
		{
			case R.id.NotificationsDetailBtnBack:
		         close();
				break;
				
			case R.id.notificactionDetailBtnDetails:
				// With no loaded notification the click does nothing.
				if(m_notify != null)
				{
					// A non-numeric attached service or notification id makes parseInt throw
					// before startActivity, and the empty catch ends the click with nothing
					// opened.
					try
					{		
						Intent intent = new Intent(this, DetailService.class);
						intent.putExtra("idService", Integer.parseInt(m_notify.getAttachedService()));
						intent.putExtra("notificationID", Integer.parseInt(m_notificationID));
						this.startActivity(intent);	
						// For ASSIGN_SERVICE this screen finishes after starting DetailService, so
						// back from there skips it; for INFO_SERVICE it stays underneath.
						if(m_notify.getType().equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE)))
						{
							close();
						}
					}
					catch (Exception ex)
					{ }
				}
				break;				
		}
    }
    
    private void loadNotificationInfo(String _notification)
    {    	    	
    	// A null id or -1 skips the query; a query with no rows also leaves m_notify null, so
    	// nothing is shown.
    	if (_notification != null && !_notification.equals("-1"))
		{ 
	    	AppBBDD bbdd = new AppBBDD(this);
	    	Cursor cursor = bbdd.selectConcreteNotification(_notification);		
		    
		    if(cursor.getCount() > 0   && cursor.moveToFirst())   
		    {     	
		    	m_notify = new NotificationDataModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
		    }
		    
		    cursor.close();
		    bbdd.closeConnection();
	    }
		
		if(m_notify != null)
		{
			showNotificationInfo();
		}
    }
	
    private void showNotificationInfo()
    {
    	if(m_notify == null)
    	{    		
    		return;
    	}
    	
    	m_txtSubject.setText(m_notify.getSubject());
		m_txtMessage.setText(m_notify.getMessage());
		m_txtDatetime.setText(m_notify.getDatetime());
		
		// Both INFO_SERVICE and ASSIGN_SERVICE show the details button; every other type hides it.
		if(m_notify.getType().equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.INFO_SERVICE)))
		{
			m_btnDetails.setVisibility(View.VISIBLE);
		}
		else if(m_notify.getType().equals(String.valueOf(GfaInfraestructure.enumNotificationTypes.ASSIGN_SERVICE))) 
		{
			m_btnDetails.setVisibility(View.VISIBLE);
		}
		else
		{
			m_btnDetails.setVisibility(View.GONE);
		}

    }
    
	/**
	 * Not cancelable, so the only way out is OK, which closes the screen.
	 */
	private void mostrarMensajeError()
	{
		/**************** INTERFAZ LISTENER *****************/
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					close();
				}
			}
		};
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle(getResources().getString(R.string.dialogMessageAttention));
		dialogo1.setMessage(getResources().getString(R.string.errorLoadingNotificationDetail));
		dialogo1.setPositiveButton(getResources().getString(R.string.commandOk), listener);
		dialogo1.setCancelable(false);
		dialogo1.create();
		dialogo1.show();
	}	
}
