/*
 * Shows a driver's service history as a paged list, along with today's totals of services,
 * distance and money. onCreate reads the auth details and requests the first page. getServices
 * runs readServicesFromCloud on a plain thread behind a progress dialog, and the dialog's dismiss
 * listener passes the stored m_serverResponse to readServerResponse, which parses it, advances
 * m_indexList and calls fillList. fillList appends the page to m_servicesList, which
 * ServicesListAdapter reads directly, and switches the empty-state views. Each onResume starts
 * getTodayInformationLookupTask, which fetches the daily figures through crearURL and writes them
 * into the three today text views.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.UserSettings;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.DailyActivityModel;
import seltafen.quaretor.models.ServiceMainModel;

public class HistoryServices extends Activity implements View.OnClickListener
{


    /*
	 * Class to make https connection with server
	 */
    public class getTodayInformationLookupTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Context handed to the HTTP helper; it must be assigned before execute, as
         * getTodayInformationTask does.
         */
        Context m_applicationContext;

        protected void onPreExecute()
        {
        }

        protected String doInBackground(Void... v1)
        {
            // Starts as the connection-error code, so a URL that cannot be built gives the same
            // failure text as a failed connection.
            String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
            URI urlConnection = crearURL(Actions.GET_DAILY_ACTIVITY);
            if (urlConnection != null)
            {
                result = HttpConnections.doBasicHttpConnection(m_applicationContext,
                        urlConnection);
            }
            return result;
        }

        protected void onPostExecute(String response)
        {
            // Defaults to an empty model, so a rejected response shows that model's unset field
            // values rather than the zeros below; the zeros appear only when the parser returns
            // null.
            DailyActivityModel m_stats = new DailyActivityModel();
            if (validateServerResponse(response))
            {
                m_stats = XmlParserMethods.readXmlDailyActivity(response);
            }
            if (m_stats != null)
            {
                m_txtServicesToday.setText(String.valueOf(m_stats.ServicesProvided));
                m_txtKmToday.setText(String.valueOf(m_stats.DistanceCovered));
                m_txtCostToday.setText(String.valueOf(m_stats.MoneyCollected));
            }
            else
            {
                m_txtServicesToday.setText("0");
                m_txtKmToday.setText("0.0");
                m_txtCostToday.setText("0.0");
            }
        }

        /**
         * Returns true only when an exception is thrown: text that getServerResponse reduces to an
         * integer marks a failure, while a parse failure or any exception from getServerResponse
         * itself counts as usable data.
         */
        private boolean validateServerResponse(String serverResponse)
        {
            boolean itSuccessMessage = false;

            try
            {
                // A numeric response is an error code
                Integer.parseInt(HttpConnections.getServerResponse(serverResponse));
            }
            catch (Exception es)
            {
                itSuccessMessage = true;
            }
            return itSuccessMessage;
        }
    }


    /** Class Adapter for use in activity.*/
    public class ServicesListAdapter extends BaseAdapter implements Filterable
    {
        private LayoutInflater mInflater;
        private Context m_context;


        /**
         * Keeps the context to launch DetailService on row clicks; rows come from the enclosing
         * activity's m_servicesList rather than from a copy.
         */
        ServicesListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            m_context = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolderService holder;
            // Recycled rows reuse the holder stored in the tag, so the three findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.history_services_row, null);
                holder = new ViewHolderService();
                holder.m_txtId = (TextView) convertView
                        .findViewById(R.id.historyServicesTxtID);
                holder.m_txtFullAddress = (TextView) convertView
                        .findViewById(R.id.historyServicesTxtFullAddress);
                holder.m_txtDatetime = (TextView) convertView
                        .findViewById(R.id.historyServicesTxtDatetime);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderService) convertView.getTag();
            }
            holder.m_txtId.setText(getItem(position).GfaCode);
            holder.m_txtFullAddress.setText(getServiceAddress(getItem(position)));
            holder.m_txtDatetime
                    .setText(Common.readDateTimeToFormatString(getItem(position).CreatedDateTime));

            // A new listener is set on every bind, so a recycled row opens the service at its
            // current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(m_context, DetailService.class);
                    // GfaCode must hold a decimal integer, because Integer.parseInt throws on
                    // anything else; DetailService receives it as the int extra idService.
                    intent.putExtra("idService", Integer
                            .parseInt(getItem(position).GfaCode));
                    m_context.startActivity(intent);
                }
            });

            return convertView;
        }

        static class ViewHolderService
        {
            TextView m_txtId;
            TextView m_txtFullAddress;
            TextView m_txtDatetime;
        }

        public int getCount()
        {
            // Reads the list of the activity that made this adapter.
            return m_servicesList.size();
        }

        public ServiceMainModel getItem(int position)
        {
            return m_servicesList.get(position);
        }

        /**
         * Every row reports id 0; the click handler identifies a service by GfaCode instead.
         */
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Joins address, postal code, city and country and skips empty fields: with all four set
         * to A, P, C, K the text is "A, P C, K", and with only city C it is " C", since each later
         * part carries its own leading separator.
         */
        private String getServiceAddress(ServiceMainModel service)
        {
            String tempAddress = "";
            tempAddress = Common.isNullOrEmpty(service.StartAddress) == true ? ""
                    : service.StartAddress;
            tempAddress = tempAddress
                    + (Common.isNullOrEmpty(service.StartPostalCode) == true ? ""
                    : ", " + service.StartPostalCode);
            tempAddress = tempAddress
                    + (Common.isNullOrEmpty(service.StartCity) == true ? ""
                    : " " + service.StartCity);
            tempAddress = tempAddress
                    + (Common.isNullOrEmpty(service.StartCountry) == true ? ""
                    : ", " + service.StartCountry);

            return tempAddress;
        }

        public Filter getFilter()
        {
            return null;
        }

    }

//#########################################################
//#region Variables
    private final static String TAG_WEBSERVICE_AUTHCODE = "DETAIL_AUTHCODE";

    private ImageView m_imgNoItems;
    private TextView m_txtNoItems1;
    private TextView m_txtNoItems2;
    private LinearLayout m_lytServicesToday;
    private TextView m_txtServicesToday;
    private LinearLayout m_lytKmToday;
    private TextView m_txtKmToday;
    private LinearLayout m_lytCostToday;
    private TextView m_txtCostToday;
    /**
     * Holds only the page parsed from the latest response; getServices resets it before each
     * request and fillList appends it to m_servicesList.
     */
    private ArrayList<ServiceMainModel> m_servicesRequest;
    /**
     * Accumulated pages across "More" clicks, shared with the adapter.
     */
    private ArrayList<ServiceMainModel> m_servicesList;
    private ListView m_listView;

    /**
     * Offset of the page to request; each page read advances it by m_countList, so pages start
     * at 0, 10, 20 and so on.
     */
    private int m_indexList;
    /**
     * Page size sent as the count parameter, taken from AppConfig.maxItemForRequestList in
     * onCreate.
     */
    private int m_countList;

    /**
     * Auth values read once in onCreate; crearURL uses the DETAIL_AUTHCODE entry for both
     * requests.
     */
    Map<String, String> authDetails;
    /**
     * Written by the request thread and read by readServerResponse once the progress dialog has
     * been dismissed.
     */
    private String m_serverResponse = "";
    /**
     * Progress dialog of the latest history request; its dismissal signals that m_serverResponse
     * is ready.
     */
    private ProgressDialog m_dialog;
//#endregion

//#########################################################
//#region Activity Overrids
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.history_services);

        m_servicesRequest = new ArrayList<ServiceMainModel>();
        m_servicesList = new ArrayList<ServiceMainModel>();
        m_serverResponse = "";

        //action on buttons
        LinearLayout lytBtnBack = (LinearLayout) findViewById(R.id.HistoryServicesBtnBack);
        lytBtnBack.setOnClickListener(this);
        Button btnMore = (Button) findViewById(R.id.historyServicesBtnMore);
        btnMore.setOnClickListener(this);

        //instance for items
        m_imgNoItems = (ImageView) findViewById(R.id.historyServicesImgNoItems);
        m_txtNoItems1 = (TextView) findViewById(R.id.historyServicesTxtNoItems1);
        m_txtNoItems2 = (TextView) findViewById(R.id.historyServicesTxtNoItems2);

        m_lytServicesToday = (LinearLayout) findViewById(R.id.historyServicesLytServicesToday);
        // The three today panels stay hidden until fillList finds at least one service.
        m_lytServicesToday.setVisibility(View.GONE);
        m_txtServicesToday = (TextView) findViewById(R.id.historyServicesTxtServicesToday);
        Common.setZ(m_txtServicesToday);

        m_lytKmToday = (LinearLayout) findViewById(R.id.historyServicesLytKmToday);
        m_lytKmToday.setVisibility(View.GONE);
        m_txtKmToday = (TextView) findViewById(R.id.historyServicesTxtKmToday);
        Common.setZ(m_txtKmToday);

        m_lytCostToday = (LinearLayout) findViewById(R.id.historyServicesLytCostToday);
        m_lytCostToday.setVisibility(View.GONE);
        m_txtCostToday = (TextView) findViewById(R.id.historyServicesTxtCostToday);
        Common.setZ(m_txtCostToday);

        m_listView = (ListView) findViewById(android.R.id.list);

        authDetails = UserSettings.getAuthDetails(this);

        // Starts at the first page; only a successful parse in readServerResponse moves it.
        m_indexList = 0;
        m_countList = AppConfig.maxItemForRequestList;

        // First page request; the today totals are fetched separately in onResume.
        getServices();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on first start and on every return to the screen, so the totals refresh after
        // coming back from DetailService.
        getTodayInformationTask();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A request still running ends with this screen: its dialog goes, and its answer is not read.
        m_dialog.setOnDismissListener(null);
        m_dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes the screen directly, the same path as the back control in the layout.
        close();
    }

//	#endregion
//
//#########################################################
//#region Private Methods
    private void close()
    {
        finish();
    }

    /**
     * Set an event for each button.
     * @param v The button clicked.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.HistoryServicesBtnBack:
                close();
                break;
            case R.id.historyServicesBtnMore:
                // The offset already points at the next page, whose results are appended.
                getServices();
                break;
        }
    }

    private void getTodayInformationTask()
    {
        // An AsyncTask instance can run only once, so a new one is built on every call.
        getTodayInformationLookupTask globalInformation = new getTodayInformationLookupTask();
        globalInformation.m_applicationContext = this;
        globalInformation.execute();
    }
//	#endregion
//
//#########################################################
//#region Cloud connection

    /**
     * A message is shown and the program waits to receive the answer.
     */
    private void getServices()
    {
        // Clears the previous answer and page so that a stale response is never parsed again.
        m_serverResponse = "";
        m_servicesRequest = new ArrayList<ServiceMainModel>();

        // Indeterminate and not cancelable, so the user cannot close it; only the worker thread
        // below or onDestroy ends it.
        m_dialog = ProgressDialog.show(this,
                getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer), true, false);

        // Set before the thread starts, so the dismissal cannot happen before the listener exists.
        m_dialog.setOnDismissListener(onDimissGettingServices);

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // The response is stored before dismiss is called, so the listener sees this
                // request's answer.
                m_serverResponse = readServicesFromCloud();
                // Dialog.dismiss may be called from this worker thread; the dialog then closes on
                // the main thread, where the dismiss listener runs.
                m_dialog.dismiss();
            }
        };
        thread.start();
    }

    /**
     * Read the history of services, connecting the Host, invoking connection methods.
     * @return A string with the server response.
     */
    private String readServicesFromCloud()
    {
        // Any exception while building the URL or connecting leaves the connection-error code,
        // which readServerResponse turns into the connection error message.
        String result = String.valueOf(ResultCodes.CONNECTION_ERROR);
        try
        {
            URI urlConnection = crearURL(Actions.GET_HISTORY_SERVICES);
            if (urlConnection != null)
            {
                result = HttpConnections.doBasicHttpConnection(this, urlConnection);
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Called when the call to read services has finished.
     */
    private final DialogInterface.OnDismissListener onDimissGettingServices = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface arg0)
        {
            readServerResponse();
        }
    };

    /**
     * Check the response sent by the server and show the result. If "fail", check the reason why.
     */
    private void readServerResponse()
    {
        // The two transport failures are matched as whole strings before any parsing.
        if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
        {
            showErrorMessage(getResources().getString(R.string.httpConnectionError));
            return;
        }
        if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
        {
            showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
            return;
        }

        try
        {
            // A response that getServerResponse reduces to an integer is a result code; XML or
            // other text makes parseInt throw and is handled as data in the catch block.
            int resultInteger = Integer.parseInt(HttpConnections
                    .getServerResponse(m_serverResponse));
            // Zero or negative codes map to messages; a positive code reaches the return without
            // touching the list or the offset.
            if (resultInteger <= 0)
            {
                switch (resultInteger)
                {
                    case ResultCodes.NOT_FOUND_ERROR:
                        showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                        break;

                    case ResultCodes.INVALID_OPERATION_EXCEPTION:
                        showErrorMessage(getResources()
                                .getString(R.string.httpInvalidOperationException));
                        break;

                    case ResultCodes.INSUFFICIENT_PRIVILEGES:
                        showErrorMessage(getResources()
                                .getString(R.string.httpInsuficientPrivileges));
                        break;

                    default:
                        showErrorMessage(getResources().getString(R.string.httpUnknownError));
                        break;
                }
            }
            // Any numeric code ends here, so m_indexList is not advanced and the next More click
            // asks for the same page again.
            return;
        }
        catch (Exception es)
        {
            // Parses the page and then moves the offset by the page size: with index 0 and count
            // n, the next request asks for index n.
            m_servicesRequest = XmlParserMethods.readXmlServicesMainDetail(m_serverResponse);
            m_indexList = m_indexList + m_countList;
            fillList();
        }
    }

    /**
     * Show an error message.
     * @param message The message.
     */
    private void showErrorMessage(String message)
    {
        // Not cancelable; the OK button has no listener and only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.commandOk), null);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Builds the HTTPS request for the given action with each parameter URL-encoded as UTF-8; an
     * unknown action or any exception, such as a missing auth code making encode throw, gives
     * null, which callers treat as a connection error.
     */
    private URI crearURL(int action)
    {
        URI url = null;
        try
        {
            String finalURL = "";

            switch (action)
            {
                case Actions.GET_HISTORY_SERVICES:
                    finalURL = "https://cloud.example/TAXI/Wss/"
                            + "Services.svc/ReadServiceHistoryParam" + "?"
                            + "loginService" + "="
                            + URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8") + "&"
                            + "passwordService" + "="
                            + URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8") + "&"
                            + "businessCode" + "="
                            + URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8") + "&"
                            + "authCode" + "="
                            + URLEncoder.encode(authDetails.get(TAG_WEBSERVICE_AUTHCODE), "UTF-8")
                            + "&"
                            + "index" + "="
                            + URLEncoder.encode(Integer.toString(this.m_indexList), "UTF-8") + "&"
                            + "count" + "="
                            + URLEncoder.encode(Integer.toString(this.m_countList), "UTF-8");
                    break;

                case Actions.GET_DAILY_ACTIVITY:
                    // Today is bounded from 00:00 to 23:59 of the date from Common.getDateNow(),
                    // and the space in each bound is encoded too.
                    finalURL = "https://cloud.example/TAXI/Wss/"
                            + "TaxiDrivers.svc/ReadDailyActivityParam" + "?" + "loginService" + "="
                            + URLEncoder.encode("YOUR_LOGIN_SERVICE", "UTF-8") + "&"
                            + "passwordService" + "="
                            + URLEncoder.encode("YOUR_PASSWORD_SERVICE", "UTF-8") + "&"
                            + "businessCode" + "="
                            + URLEncoder.encode("YOUR_BUSINESS_CODE", "UTF-8") + "&"
                            + "authCode" + "="
                            + URLEncoder.encode(authDetails.get(TAG_WEBSERVICE_AUTHCODE), "UTF-8") + "&"
                            + "startDate=" + URLEncoder.encode(Common.getDateNow() + " 00:00", "UTF-8") + "&"
                            + "endDate=" + URLEncoder.encode(Common.getDateNow() + " 23:59", "UTF-8");
                    break;

                default:
                    return null;
            }

            url = new URI(finalURL);
        }
        catch (Exception e)
        {
            return null;
        }
        return url;
    }
//#endregion
//	
//#########################################################
    private void fillList()
    {
        // Appends rather than replaces, so each successful page adds to the rows already shown.
        if (m_servicesRequest != null && m_servicesRequest.size() > 0)
        {
            m_servicesList.addAll(m_servicesRequest);
        }

        // The empty state shows only while no page has brought any service; once rows exist, a
        // later empty page leaves them visible.
        if (m_servicesList == null || m_servicesList.size() == 0)
        {
            m_imgNoItems.setVisibility(View.VISIBLE);
            m_txtNoItems2.setVisibility(View.VISIBLE);
            m_txtNoItems1.setVisibility(View.VISIBLE);
            m_lytServicesToday.setVisibility(View.GONE);
            m_lytKmToday.setVisibility(View.GONE);
            m_lytCostToday.setVisibility(View.GONE);
        }
        else
        {
            m_imgNoItems.setVisibility(View.INVISIBLE);
            m_txtNoItems2.setVisibility(View.INVISIBLE);
            m_txtNoItems1.setVisibility(View.INVISIBLE);
            m_lytServicesToday.setVisibility(View.VISIBLE);
            m_lytKmToday.setVisibility(View.VISIBLE);
            m_lytCostToday.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is set each time; it reads the whole m_servicesList, so the list redraws
        // with every page loaded so far.
        ServicesListAdapter sla = new ServicesListAdapter(this);
        m_listView.setAdapter(sla);

    }

    /**
     * Action codes that crearURL switches on to pick the endpoint and its parameters.
     */
    private class Actions
    {
        static final int GET_HISTORY_SERVICES = 0;
        static final int GET_DAILY_ACTIVITY = 1;
    }
}
