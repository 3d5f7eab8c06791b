/*
 * Shows the stored notifications as a list that switches between a browse mode and an edit mode
 * with delete controls. onCreate reads the optional isEditable extra, wires the four header
 * buttons, then loads rows through getNotifications, which fills the static m_notifications list
 * from the database and passes to fillList to rebuild the adapter. The nested adapter reads that
 * same static list, so every refresh after a mode switch or a deletion goes back through
 * getNotifications. The mode lives in the static m_isEditable, which setButtonsVisibility reads
 * and each new adapter copies.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import seltafen.quaretor.bbdd.AppBBDD;
import seltafen.quaretor.models.NotificationDataModel;

public class Notifications extends Activity implements View.OnClickListener
{	
	/**
	 * Static, so it outlives the activity: an intent with no extras leaves whatever mode the
	 * previous screen ended in.
	 */
	private static boolean m_isEditable;
    
	/**
	 * Static so the static adapter can index it directly; each reload replaces it with a new list
	 * rather than clearing it.
	 */
	private static ArrayList<NotificationDataModel> m_notifications;
	
	private static NotificationsListAdapter m_efficientAdapter;
	
	private LinearLayout m_btnBack;
	private LinearLayout m_btnCancelEdit;	
	private LinearLayout m_btnEdit;
	private LinearLayout m_btnDeleteAll;

	/**
	 * Static so the static fillList can reach them; they are only set once onCreate has called
	 * findViewById, so fillList must not run before that.
	 */
	private static ImageView m_imgNoItems;
	private static TextView m_txtNoItems1;
	private static TextView m_txtNoItems2;
	private static ListView m_listView;
	
	/**
	 * Reads every notification row, mapping cursor columns 0 to 8 by position onto the model
	 * constructor, then closes the cursor and connection before rebuilding the list view. An empty
	 * result leaves an empty list, which makes fillList show the empty-state views.
	 */
	private static void getNotifications(Context _context)
	{
		m_notifications = new ArrayList<NotificationDataModel>();		
    	AppBBDD bbdd = new AppBBDD(_context);
    	Cursor cursor = bbdd.selectNotifications(_context);
	   
	    if(cursor.getCount() > 0   && cursor.moveToFirst())   
	    {  
	    	// do-while because moveToFirst already placed the cursor on the first row, which must
	    	// be read before moveToNext is tried.
	    	do 
	    	{
	    		NotificationDataModel notification = new NotificationDataModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
	    		m_notifications.add(notification);  
	    	}while(cursor.moveToNext()); 
	    }
	    
	    cursor.close();
	    bbdd.closeConnection();
		
		fillList(_context);
		
	}
	
	/**
	 * Shows the three empty-state views when there is nothing to list and hides them otherwise;
	 * INVISIBLE keeps their layout space.
	 */
	private static void fillList(Context _context)
	{
		if (m_notifications == null || m_notifications.size() == 0) 
		{
			m_imgNoItems.setVisibility(View.VISIBLE);
			m_txtNoItems2.setVisibility(View.VISIBLE);
			m_txtNoItems1.setVisibility(View.VISIBLE);
		}
		else 
		{
			m_imgNoItems.setVisibility(View.INVISIBLE);
			m_txtNoItems2.setVisibility(View.INVISIBLE);
			m_txtNoItems1.setVisibility(View.INVISIBLE);
		}
		
		// The adapter copies the mode when it is built, so a new adapter is needed for rows to
		// switch between delete and detail controls.
		m_efficientAdapter = new NotificationsListAdapter(_context, m_isEditable);
        m_listView.setAdapter(m_efficientAdapter);
	}
	
	/**
	 * Deletes one row by id, then reloads the whole list from the database so the screen matches
	 * what is stored.
	 */
	private static void deleteConcreteNotificationAndUpdate(Context _context, String _idNotification)
	{
		AppBBDD bbdd = new AppBBDD(_context);
    	bbdd.deleteConcreteNotification(_idNotification);
	    bbdd.closeConnection();
	    
	    getNotifications(_context);		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.notifications);   
        
        Bundle extras = getIntent().getExtras();
        
        if (extras != null)
        {
            /*****************************************/
            /***** PARAMETROS QUE LLEGAN ***********/
            /*****************************************/
            m_isEditable = extras.getBoolean("isEditable", false);
        }
         
       // Empty list so the edit and delete-all checks in onClick work before getNotifications
       // replaces it.
       m_notifications = new ArrayList<NotificationDataModel>();
        
        
        /************** BOTON VOLVER ***********************/
        m_btnBack = (LinearLayout) findViewById(R.id.NotificationsBtnBack);
    	m_btnBack.setOnClickListener(this);
        
    	/************** BOTON CANCELAR EDICION *************/
        m_btnCancelEdit = (LinearLayout) findViewById(R.id.NotificationsBtnCancelEdit);
        m_btnCancelEdit.setOnClickListener(this);
        
        /************** BOTON EDITAR ********************/
        m_btnEdit = (LinearLayout) findViewById(R.id.NotificationsBtnEdit);
    	m_btnEdit.setOnClickListener(this);

    	/************** BOTON BORRAR TODO ********************/
        m_btnDeleteAll = (LinearLayout) findViewById(R.id.NotificationsBtnDeleteAll);
    	m_btnDeleteAll.setOnClickListener(this);

    	
    	// Must follow all four findViewById calls, since it sets the visibility of each button.
    	setButtonsVisibility();

    	m_imgNoItems = (ImageView)findViewById(R.id.notificationsImgNoItems);
    	m_txtNoItems1 = (TextView)findViewById(R.id.notificationsTxtNoItems1);
    	m_txtNoItems2 = (TextView)findViewById(R.id.notificationsTxtNoItems2);    	
    	m_listView = (ListView) findViewById(android.R.id.list); 
    	// Runs after the empty-state views and the list view are assigned, because fillList uses
    	// them.
    	getNotifications(this);
    }
    
    @Override
	public void onBackPressed()
	{
    	// In edit mode, back leaves edit mode and stays on the screen instead of closing it.
    	if (!m_isEditable)
		{
			close();
		}
		else
		{
			cancelEditNotificationsList();
		}
	}    
    
    private void close()
    {
    	this.finish();
    }
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.NotificationsBtnBack:
			close();
			break; 
			
		case R.id.NotificationsBtnCancelEdit:
			cancelEditNotificationsList();
			break;
			
		case R.id.NotificationsBtnDeleteAll:	
			// Both delete-all and edit refuse with an attention message when there are no
			// notifications.
			if (m_notifications == null || m_notifications.size() == 0)
			{
				showMessage(getResources().getString(R.string.dialogMessageAttention), getResources().getString(R.string.notificationsTxtNoItems1));
			}
			else
			{
				answerToDeleteAllNotifications(this);
			}
			break;
			
		case R.id.NotificationsBtnEdit:	
			if (m_notifications == null || m_notifications.size() == 0)
			{
				showMessage(getResources().getString(R.string.dialogMessageAttention), getResources().getString(R.string.notificationsTxtNoItems1));
			}
			else
			{
				editNotificationsList();
			}
			break;			
		}
	}

	/**
	 * The OK button has no listener, so it only dismisses; setCancelable(false) stops back from
	 * closing the dialog.
	 */
	private void showMessage(String _title, String _msg)
	{
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle(_title);
		dialogo1.setMessage(_msg);
		dialogo1.setPositiveButton(getResources().getString(R.string.commandOk),null);
		dialogo1.setCancelable(false);
		dialogo1.create();
		dialogo1.show();
	}
	
    /**
     * Sets the mode, swaps the header buttons, then reloads so a new adapter shows delete icons.
     */
    private void editNotificationsList() 
    {
		m_isEditable = true;
		setButtonsVisibility();
		getNotifications(this);		
	}
    
	/**
	 * Mirror of editNotificationsList: back to browse mode, with rows that open details again.
	 */
	private void cancelEditNotificationsList() 
	{
		m_isEditable = false;
		setButtonsVisibility();
		getNotifications(this);		
	}
	
	/**
	 * Browse mode shows back and edit; edit mode shows cancel and delete-all, so each pair is
	 * mutually exclusive.
	 */
	private void setButtonsVisibility() 
	{
		if(m_isEditable)
		{
    		m_btnBack.setVisibility(LinearLayout.GONE);
    		m_btnCancelEdit.setVisibility(LinearLayout.VISIBLE);
    		m_btnEdit.setVisibility(LinearLayout.GONE);
    		m_btnDeleteAll.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
    		m_btnBack.setVisibility(LinearLayout.VISIBLE);
    		m_btnCancelEdit.setVisibility(LinearLayout.GONE);
    		m_btnEdit.setVisibility(LinearLayout.VISIBLE);
    		m_btnDeleteAll.setVisibility(LinearLayout.GONE);
		}
	}	
	
    /**
     * Only the Yes button carries a listener, so deletion happens just on BUTTON_POSITIVE; No only
     * dismisses.
     */
    private void answerToDeleteAllNotifications(final Context _context)
    {
		/**************** INTERFAZ LISTENER *****************/
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					deleteAllNortificationsAndUpdate(_context);
				}
			}
		};
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(_context);
		dialogo1.setTitle(_context.getResources().getString(R.string.dialogMessageAttention));
		dialogo1.setMessage(_context.getResources().getString(R.string.answerForDeleteAllNotifications));
		dialogo1.setPositiveButton(_context.getResources().getString(R.string.commandYes), listener);
		dialogo1.setNegativeButton(_context.getResources().getString(R.string.commandNo), null);
		dialogo1.setCancelable(false);
		dialogo1.create();
		dialogo1.show();
    }
	
	private void deleteAllNortificationsAndUpdate(Context _context)
	{
		AppBBDD bbdd = new AppBBDD(_context);
    	bbdd.deleteAllNotification(_context);
	    bbdd.closeConnection();
	    
	    // Leaving edit mode already reloads the list, so after deleting everything the screen ends
	    // in browse mode showing the empty state.
	    cancelEditNotificationsList();
	    
	    getNotifications(_context);			
	}

	/**
	 * Holds no data of its own: count and items come from the outer static m_notifications, so it
	 * reflects whatever the last reload loaded.
	 */
	public static class NotificationsListAdapter extends BaseAdapter implements Filterable 
    {    	
		private Context m_context;
		/**
		 * Copied at construction; later changes to the outer flag do not reach an existing
		 * adapter.
		 */
		private boolean m_isEditable;
        private LayoutInflater mInflater;
    	
        NotificationsListAdapter(Context _context, boolean _isEditable)
        {
            mInflater = LayoutInflater.from(_context);
            m_context = _context;
            m_isEditable = _isEditable;
        }
   
        /*************************************************************************************************/
    	/***************************************** VIEW DE LA LISTA ****************************************/
        /*************************************************************************************************/
        public View getView(final int position, View convertView, ViewGroup parent) 
        {    
        	// A fresh row is inflated on every call and the recycled convertView is ignored, so
        	// click listeners from an earlier mode never carry over to a reused row.
        	convertView = mInflater.inflate(R.layout.notifications_row, null);
        	ViewHolderNotification holder = new ViewHolderNotification();
            holder.m_btnDelete = (ImageView) convertView.findViewById(R.id.notificationItemBtnDelete);
            holder.m_txtMessage = (TextView) convertView.findViewById(R.id.notificationItemTxtMessage);
            holder.m_txtDatetime = (TextView) convertView.findViewById(R.id.notificationItemTxtDatetime);            
            holder.m_btnDetails = (ImageView) convertView.findViewById(R.id.notificationItemBtnDetail);
            holder.m_txtMessage.setText(getItem(position).getMessage());
            holder.m_txtDatetime.setText(getItem(position).getDatetime());
                        
            // A status of NO marks an unread notification and gets the orange background; any
            // other value is white.
            if(getItem(position).getStatus().equals("NO"))
            {
            	convertView.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.color_orange));
            }
            else
            {
            	convertView.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.color_white));
            }
            
            
			
            // Edit mode shows a delete icon with its own confirmation; browse mode makes the whole
            // row open the details screen.
            if (m_isEditable)
            {
            	holder.m_btnDetails.setVisibility(LinearLayout.GONE);
            	holder.m_btnDelete.setVisibility(LinearLayout.VISIBLE);
            	holder.m_btnDelete.setOnClickListener (new View.OnClickListener() 
   				{
   					public void onClick(View v) 
   					{
   						answerToDeleteConcreteNotification(m_context, getItem(position).getID());
   					}
   				});            	
            }
            else
            {
            	holder.m_btnDetails.setVisibility(LinearLayout.VISIBLE);
            	holder.m_btnDelete.setVisibility(LinearLayout.GONE);            	
            	
            	// On tap, an unread notification is marked YES in the database and in the
            	// in-memory model and its row turns white at once, then the connection is closed
            	// and NotificationsDetails opens with the id as a string extra.
            	convertView.setOnClickListener(new View.OnClickListener() 
   				{
   					public void onClick(View v)
   					{   						
   						AppBBDD bbdd = new AppBBDD(m_context);
   						if(bbdd.isNotificationUnread(getItem(position).getID()))
   						{
   							v.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.color_white));
   							bbdd.updateConcreteNotificationStatus(getItem(position).getID(), "YES");
   							getItem(position).setStatus("YES");
   						}
   						bbdd.closeConnection();
   						
						Intent intent = new Intent(m_context, NotificationsDetails.class);
						intent.putExtra("notificationID", getItem(position).getID());
			    		m_context.startActivity(intent);
   					}  					
   				});
            	
            }
            
            convertView.setTag(holder);
            
            return convertView;
        }
    
        public int getCount() 
        {
            return m_notifications.size();
        }
    	/*************************************************************************************************/
        
        public NotificationDataModel getItem(int position) 
        {
        	return m_notifications.get(position);
        }     
    
        public long getItemId(int position) 
        {
            return 0;
         }
       
        public Filter getFilter()
        {
        	return null;
        }
		/**
		 * Confirmation for one row; Yes calls the outer static delete-and-reload, which replaces
		 * this adapter with a new one.
		 */
		private void answerToDeleteConcreteNotification(final Context _context, final String _idNotification)
		{
			/**************** INTERFAZ LISTENER *****************/
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						deleteConcreteNotificationAndUpdate(_context, _idNotification);
					}
				}
			};
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(_context);
			dialogo1.setTitle(_context.getResources().getString(R.string.dialogMessageAttention));
			dialogo1.setMessage(_context.getResources().getString(R.string.answerForDeleteConcreteNotification));
			dialogo1.setPositiveButton(_context.getResources().getString(R.string.commandYes), listener);
			dialogo1.setNegativeButton(_context.getResources().getString(R.string.commandNo), null);
			dialogo1.setCancelable(false);
			dialogo1.create();
			dialogo1.show();
		}

		/**
		 * Groups the four child views of one row; getView fills a new one per row and stores it as
		 * the row's tag.
		 */
		static class ViewHolderNotification 
		{
			ImageView m_btnDelete;
	        TextView m_txtMessage;
	        TextView m_txtDatetime;
	        ImageView m_btnDetails;
	    }	
    }	
}
