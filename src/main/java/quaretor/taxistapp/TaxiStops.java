package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.GfaInfraestructure;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.AreaUserCountModel;

public class TaxiStops extends Activity
	implements View.OnClickListener {

	private LinearLayout m_btnBack;

	private ListView m_listView;
	private TableLayout m_tableLayout;

	private ImageView m_imgNoItems;
	private TextView m_txtNoItems1;
	private TextView m_txtNoItems2;

	private ProgressDialog m_dialog;

	/**
	 * Static so the nested static adapter can read it; every onCreate and every reload replaces it
	 * with a new list.
	 */
	private static ArrayList<AreaUserCountModel> m_areas;
	private String m_serverResponse = "";

	private AreaUserCountListAdapter m_efficientAdapter;

	/*Classes*/
	private class Actions {
		public static final int GET_TAXISTOPS = 0;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taxi_stops);

		m_areas = new ArrayList<AreaUserCountModel>();
		m_serverResponse = "";

		m_btnBack = (LinearLayout) findViewById(R.id.taxiStopsBtnBack);
		m_btnBack.setOnClickListener(this);

		m_imgNoItems = (ImageView) findViewById(R.id.taxiStopsImgNoItems);
		m_txtNoItems1 = (TextView) findViewById(R.id.taxiStopsTxtNoItems1);
		m_txtNoItems2 = (TextView) findViewById(R.id.taxiStopsTxtNoItems2);

		m_tableLayout = (TableLayout) findViewById(R.id.taxiStopsHeaderTable);

		m_listView = (ListView) findViewById(android.R.id.list);

		getTaxistops();
	}


	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		finish();
	}

	public void onClick(View v) {

		switch(v.getId()) {

			case R.id.taxiStopsBtnBack:				
				this.close();
				break;
		}
	}

	private void getTaxistops() {
		m_serverResponse = "";
		m_areas = new ArrayList<AreaUserCountModel>();
		// Not cancelable, so the user cannot leave the screen until the background read dismisses
		// the dialog.
		m_dialog = ProgressDialog.show (this, this.getResources().getString(R.string.dialogMessagePleaseWait),
				this.getResources().getString(R.string.connectingServer), true, false); //bloqueante
		// The dismiss listener runs on the UI thread, which is why the response is handled there
		// and not in the worker thread.
		m_dialog.setOnDismissListener(onDimissGettingTaxiStops);

		Thread thread = new Thread(){
			@Override
			public void run() {
				// Written from the worker thread and read in the dismiss callback; it must be set
				// before dismiss() is called.
				m_serverResponse = readTaxiStopsFromCloud();
				m_dialog.dismiss();
			}
		};
		thread.start();		
	}

	private DialogInterface.OnDismissListener onDimissGettingTaxiStops =new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			readServerResponse();
		}
	};

	private String readTaxiStopsFromCloud() {
		// "-100" is the local marker for a failed connection or a URL that could not be built;
		// readServerResponse checks for it.
		String response = String.valueOf(ResultCodes.CONNECTION_ERROR);
		try {
			URI url = crearURL(Actions.GET_TAXISTOPS);
			if (url != null) {
				response = HttpConnections.doBasicHttpConnection(this, url);
			}

		} catch (Exception e) {
			response = String.valueOf(ResultCodes.CONNECTION_ERROR);
		}
		return response;
	}

	private void readServerResponse() {	
		int operationCode = 0;

		// "-101" is also handled as a disconnected-device marker, so HttpConnections can return it
		// too.
		if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
			showErrorMessage(this.getResources().getString(R.string.httpConnectionError));
		}
		else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {	
			showErrorMessage(this.getResources().getString(R.string.httpDeviceDisconnected));
		}
		else {
			try {
				// A parseable code means the server sent a status instead of data. A code above
				// zero falls through and shows nothing.
				operationCode = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));

				if (operationCode <= 0) {
					switch (operationCode) {
						case ResultCodes.INSUFFICIENT_PRIVILEGES:
							showErrorMessage(this.getResources().getString(R.string.httpInsuficientPrivileges));
							break;
						case ResultCodes.INVALID_OPERATION_EXCEPTION:
							showErrorMessage(this.getResources().getString(R.string.httpInvalidOperationException));
							break;
						case ResultCodes.NOT_FOUND_ERROR:
							showErrorMessage(this.getResources().getString(R.string.httpNot_Found_Error));
							break;
						default:
							showErrorMessage(this.getResources().getString(R.string.httpUnknownError));
							break;
					}
				}
			}
			catch (Exception err) {
				m_areas = XmlParserMethods.readXmlTaxiStopUserCountQueues(m_serverResponse);
				fillList();
			}
		}
	}

	private void showErrorMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.dialogMessageAttention));
		builder.setMessage(message);
		builder.setPositiveButton(this.getResources().getString(R.string.commandOk), null);
		builder.setCancelable(false);
		// builder.show() builds its own dialog, so the dialog from create() is never shown.
		builder.create();
		builder.show();
	}

	/**
	 * Returns null for any action other than GET_TAXISTOPS or when encoding fails, and the caller
	 * then keeps the -100 marker.
	 */
	private URI crearURL(int action) {

		String url = "";
		String loginService = "";
		String passwordService = "";
		String businessCode = "";
		String area = "";

		try {				
			loginService = URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
			passwordService = URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
			businessCode = URLEncoder.encode("0020", "UTF-8");
			// The filter is always the single area AREA_D.
			area = URLEncoder.encode(String.valueOf(GfaInfraestructure.AreasEntities.AREA_D), "UTF-8");

			if (action == Actions.GET_TAXISTOPS) {
				url = "https://taxi.example/TAXI/Wss/Areas.svc/" + 
						"ReadAreaUserCountQueuesParam?" + 
						"loginService=" + loginService + "&" +
						"passwordService=" + passwordService + "&" + 
						"businessCode=" + businessCode + "&" +
						"areasFilter=" + area;
				return new URI(url);
			}
		}
		catch (Exception e) {
			return null;
		}
		return null;
	}

	private void fillList() {

		// A null list also counts as empty, because the parser result is stored without a check.
		if (m_areas == null || m_areas.size() == 0) {
			m_tableLayout.setVisibility(View.GONE);
			m_imgNoItems.setVisibility(View.VISIBLE);
			m_txtNoItems2.setVisibility(View.VISIBLE);
			m_txtNoItems1.setVisibility(View.VISIBLE);
		}
		else {
			m_tableLayout.setVisibility(View.VISIBLE);
			m_imgNoItems.setVisibility(View.INVISIBLE);
			m_txtNoItems2.setVisibility(View.INVISIBLE);
			m_txtNoItems1.setVisibility(View.INVISIBLE);
		}
		// A new adapter is built on every fill. It reads the static m_areas, not a copy.
		m_efficientAdapter = new AreaUserCountListAdapter(this);		
		m_listView.setAdapter(m_efficientAdapter);
	}

	/**
	 * A custom ListView adapter that will display the TaxiStops retrieved
	 */
	public static class AreaUserCountListAdapter extends BaseAdapter implements Filterable {

		private LayoutInflater mInflater;
		private Context m_context;

		/**
		 * Constructor
		 */
		public AreaUserCountListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.m_context = context;
		}

		/**
		 * This method actually draws and fills out the rows of the table with the 
		 * required information.
		 * 
		 * The R.layout.taxi_stops_row contains the structure for the rows, and here
		 *  we are applying that structure and plugging in the appropriate values
		 * to the child elements of the row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to the items of the layout
			// The view, convertView is basically a table row
			ViewHolderTaxiStop holder;

			// When convertView is not null, we can reuse it directly, there is 
			// no need to re-inflate it. We only inflate a new View when the  
			// convertView supplied by ListView is null.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.taxi_stops_row, null);

				// Create holder object
				holder = new ViewHolderTaxiStop();

				// Instantiate the elements of the layout
				holder.m_txtId = (TextView) convertView.findViewById(R.id.taxiStopTxtID);				
				holder.m_txtName = (TextView) convertView.findViewById(R.id.taxiStopTxtName);				
				holder.m_txtCountUsersQueued = (TextView) convertView.findViewById(R.id.taxiStopTxtCountUsersQueued);

				// The holder object is set to the View as tags.
				convertView.setTag(holder);
			} else {
				// Recycle ViewHolder and get the reference to the components
				// in the view.
				holder = (ViewHolderTaxiStop) convertView.getTag();
			}

			// Set the appropriate values as texts
			holder.m_txtId.setText(getItem(position).Code);
			holder.m_txtName.setText(getItem(position).Name);				
			holder.m_txtCountUsersQueued.setText(String.valueOf(getItem(position).UsersCount));
			
			// Finally return the View, containing the complete row, back.
			return convertView;
		}


		public int getCount() {
			// Fails if m_areas is null, and fillList still installs the adapter in that case.
			return m_areas.size();
		}


		public AreaUserCountModel getItem(int position) {
			return m_areas.get(position);
		}


		public long getItemId(int position) {
			// Every row returns id 0, so stable ids cannot be used to tell rows apart.
			return 0;
		}


		/**
		 * The class used to consolidate all the subviews of a row
		 * under a single variable.
		 */
		static class ViewHolderTaxiStop {
			TextView m_txtId;
			TextView m_txtName;
			TextView m_txtCountUsersQueued;
		}


		@Override
		public Filter getFilter() {
			// No filtering is done, despite the Filterable interface.
			return null;
		}
	}
}
