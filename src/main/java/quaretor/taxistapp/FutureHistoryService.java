/*
 * Shows a driver's upcoming services one page at a time, with today's service count, distance and
 * takings above the list. Each resume and each tap on the more button calls getServices.
 * getServices opens a progress dialog that cannot be cancelled and fetches one page on a worker
 * thread. The worker stores the raw reply in m_serverResponse and then dismisses the dialog, and
 * the dismiss listener runs readServerResponse, which either shows an error alert or parses the
 * XML and passes it to fillList. Today's totals come separately from an AsyncTask, and crearURL
 * builds both requests from the saved auth code and the paging values.
 */
package quaretor.taxistapp;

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

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * One click handler serves both the back area and the more button; onClick tells them apart by
 * view id.
 */
public class FutureHistoryService extends AppCompatActivity implements View.OnClickListener{

    //region Global variables

    private ArrayList<ServiceMainModel> m_servicesList;
    /**
     * Read by this screen's ServicesListAdapter; onCreate starts it empty.
     */
    private ArrayList<ServiceMainModel> m_servicesRequest;
    /**
     * Raw reply of the last page request. The worker thread writes it before it dismisses the
     * dialog, and readServerResponse reads it from the dismiss listener.
     */
    private String m_serverResponse = "";
    /**
     * While this dialog is showing, a page load is under way; onResume checks this so it does not
     * start a second load.
     */
    private ProgressDialog m_dialog;
    /**
     * Saved login details; crearURL reads the DETAIL_AUTHCODE entry for both kinds of request.
     */
    Map<String, String> authDetails;
    /**
     * Paging offset and page size, sent as index and count. The offset starts at 0 and only grows,
     * by one page size for each tap on more.
     */
    private int m_indexList, m_countList;

    //Interfaz gráfica
    private ListView m_listView;
    /**
     * Filled by the totals task; fillList shows or hides their containers.
     */
    private TextView m_txtServicesToday;
    private TextView m_txtKmToday;
    private TextView m_txtCostToday;
    private ImageView m_imgNoItems;
    private TextView m_txtNoItems1;
    private TextView m_txtNoItems2;

    //Otros
    private LinearLayout m_lytServicesToday;
    private LinearLayout m_lytKmToday;
    private LinearLayout m_lytCostToday;


    //endregion

    //region On Create
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The no-title feature has to be requested before setContentView adds the content, or the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_future_history_service);

        //Inicializaciones
        m_servicesRequest = new ArrayList<>();
        m_servicesList = new ArrayList<>();
        m_serverResponse = "";

        //Evinculamos eventos a controles
        LinearLayout lytBtnBack = (LinearLayout) findViewById(R.id.HistoryServicesBtnBack);
        lytBtnBack.setOnClickListener(this);
        Button btnMore = (Button) findViewById(R.id.historyServicesBtnMore);
        btnMore.setOnClickListener(this);
        m_imgNoItems = (ImageView) findViewById(R.id.historyServicesImgNoItems) ;
        m_txtNoItems1 = (TextView) findViewById(R.id.historyServicesTxtNoItems1);
        m_txtNoItems2 = (TextView) findViewById(R.id.historyServicesTxtNoItems2);

        m_lytServicesToday = (LinearLayout) findViewById(R.id.historyServicesLytServicesToday);
        // The totals start hidden; fillList shows them only once a page with at least one service
        // is listed.
        m_lytServicesToday.setVisibility(View.GONE);
        m_txtServicesToday = (TextView)findViewById(R.id.historyServicesTxtServicesToday);
        Common.setZ(m_txtServicesToday);

        m_lytKmToday = (LinearLayout) findViewById(R.id.historyServicesLytKmToday);
        m_lytKmToday.setVisibility(View.GONE);
        m_txtKmToday = (TextView)findViewById(R.id.historyServicesTxtKmToday);
        Common.setZ(m_txtKmToday);

        m_lytCostToday = (LinearLayout) findViewById(R.id.historyServicesLytCostToday);
        m_lytCostToday.setVisibility(View.GONE);
        m_txtCostToday = (TextView)findViewById(R.id.historyServicesTxtCostToday);
        Common.setZ(m_txtCostToday);


        //Inicializamos control de lista
        m_listView = (ListView)findViewById(android.R.id.list);

        //leemos detalles autenticacion
        authDetails = UserSettings.getAuthDetails(this);
        //Paginación inicial
        m_indexList = 0;
        // Example: if the configured maximum were 20, the first request asks for index 0 and count
        // 20, and one tap on more moves to index 20.
        m_countList = AppConfig.maxItemForRequestList;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from DetailService reloads the
        // page at the current offset, unless a load still runs; today's totals are refreshed as well.
        if (m_dialog == null || !m_dialog.isShowing()) getServices();
        getTodayInformationTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running ends with this screen: its dialog goes, and its answer is not read.
        if (m_dialog != null) {
            m_dialog.setOnDismissListener(null);
            m_dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        this.close();
    }
    //endregion

    //region Control Events
    private void close(){
        //cerramos ventana
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HistoryServicesBtnBack:
                close();
                break;
            case R.id.historyServicesBtnMore:
                // The offset is raised before getServices because crearURL reads it only when the
                // worker builds the request.
                m_indexList += m_countList;
                getServices();
                break;
        }//End switch
    }

    //endregion

    //region Get Today Data
    private class Actions {
        /**
         * Selects which request crearURL builds; any other value makes it return null.
         */
        final static int GET_HISTORY_SERVICES = 0;
        final static int GET_DAILY_ACTIVITY = 1;
    }

    /**
     * Loads today's totals; started on every resume.
     */
    public class getTodayInformationLookupTask extends AsyncTask<Void, Void, String> {
        /**
         * Set to the activity before execute, then passed to the HTTP helper from the background
         * thread.
         */
        Context m_applicationContext;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as the connection-error code, so a URL that cannot be built ends the same way
            // as a failed connection.
            String serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
            URI host;
            host = crearURL(Actions.GET_DAILY_ACTIVITY);
            if (host == null)
                return serverResponse;
            serverResponse = HttpConnections.doBasicHttpConnection(m_applicationContext, host);

            return serverResponse;
        }
        @Override
        protected void onPostExecute(String serverResponse) {
            // On an error reply the newly constructed model is shown as it is; only a null from
            // the parser leads to the literal zero texts below.
            DailyActivityModel dailyActivityModel = new DailyActivityModel();
            if (validateServerResponse(serverResponse)) //Respuesta parseo correcta (XML)
                dailyActivityModel = XmlParserMethods.readXmlDailyActivity(serverResponse);


            if (dailyActivityModel!=null) {
                m_txtServicesToday.setText(String.valueOf(dailyActivityModel.ServicesProvided));
                m_txtKmToday.setText(String.valueOf(dailyActivityModel.DistanceCovered));
                m_txtCostToday.setText(String.valueOf(dailyActivityModel.MoneyCollected));
            }
            else {
                m_txtServicesToday.setText("0");
                m_txtKmToday.setText("0.0");
                m_txtCostToday.setText("0.0");
            }

        }//End onPostExecute


        /**
         * Returns true only when the text that HttpConnections.getServerResponse takes from the
         * reply does not parse as an integer, and such a reply is read as XML. Any exception
         * counts here, including one from a null or empty result.
         */
        private boolean validateServerResponse(String serverResponse){
            try{//Si se recibe un numero es un codigo de error
                Integer.parseInt(HttpConnections.getServerResponse(serverResponse));
                return false;
            } catch (Exception ex){//Si se produce una excepcion es por que se recibe un XML
                return true;
            }
        }
    }

    //endregion

    //region Get Data
    private void getTodayInformationTask(){
        // Each resume starts a new task, because an AsyncTask instance can be executed only once.
        getTodayInformationLookupTask lookupTask = new getTodayInformationLookupTask();
        lookupTask.m_applicationContext = this;
        lookupTask.execute();
    }
    private void getServices() {
        //Limpiamos lista
        m_serverResponse = "";
        m_servicesRequest = new ArrayList<>();
        // Indeterminate and not cancelable, so only the worker's dismiss closes it, and that
        // dismiss is what triggers readServerResponse.
        m_dialog = ProgressDialog.show(this, getResources().getString(R.string.dialogMessagePleaseWait),
                getResources().getString(R.string.connectingServer), true, false);
        m_dialog.setOnDismissListener(onDimissGettingServices);

        Thread thread = new Thread() {
            public void run() {
                // The reply must be stored before dismiss, because the dismiss listener reads
                // m_serverResponse on the UI thread as soon as the dialog closes.
                m_serverResponse = readServicesFromCloud();
                m_dialog.dismiss();
            }
        };
        thread.start();
    }

    /**
     * Runs on the UI thread when the dialog closes, so this is where the worker's reply is read
     * and the views are changed.
     */
    private final DialogInterface.OnDismissListener onDimissGettingServices = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface _dialog) {
            readServerResponse();
        }
    };

    private String readServicesFromCloud() {
        // Any exception, or a URL that cannot be built, leaves this connection-error code, which
        // readServerResponse turns into the connection error alert.
        String serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
        try {
            URI host = crearURL(Actions.GET_HISTORY_SERVICES);
            if (host != null) {
                serverResponse = HttpConnections.doBasicHttpConnection(this, host);
            }
        } catch (Exception ex) {
        }
        return serverResponse;
    }

    /**
     * Checks in this order. First it compares the whole reply with the two local codes. Then it
     * reads an integer through the helper: positive values are ignored, and zero or negative ones
     * pick an alert. If no integer can be read, the reply is taken as XML and listed.
     */
    private void readServerResponse() {
        //Analiza si hay errores
        if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)))
            showErrorMessage(getResources().getString(R.string.httpConnectionError));
        else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) {
                showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
        } else {
            try {
                int serverCode = Integer.parseInt(HttpConnections.getServerResponse(m_serverResponse));
                if (serverCode > 0) //Codigo positivo, descartado
                {
                } else {//Se recibe un codigo de error del servidor
                    switch (serverCode) {
                        case ResultCodes.INSUFFICIENT_PRIVILEGES:
                            showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
                            break;
                        case ResultCodes.INVALID_OPERATION_EXCEPTION:
                            showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
                            break;
                        case ResultCodes.NOT_FOUND_ERROR:
                            showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
                            break;
                        default:
                            showErrorMessage(getResources().getString(R.string.httpUnknownError));
                            break;
                    }//End switch
                }//End else
            } catch (Exception ex) { //Si se produce una excepcion es por que se recibe un XML
                // fillList accepts a null or empty result and then shows the no-items views.
                m_servicesRequest = XmlParserMethods.readXmlServicesMainDetail(m_serverResponse);
                    fillList();
            }//End catch
        }//End else
    }

    private void showErrorMessage(String error) {
        // Not cancelable, so the user must press OK, whose null listener just closes the alert.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.dialogMessageAttention));
        dialog.setMessage(error);
        dialog.setPositiveButton(getResources().getString(R.string.commandOk), null);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Builds the full request text by appending query parameters, each value URL-encoded as UTF-8,
     * and then parses it. Any exception while building, for example from a null value passed to
     * URLEncoder, returns null, and both callers treat that as a connection error.
     */
    private URI crearURL(int accion) {
        URI host;
        String variables;
        try {

            switch (accion) {
                case Actions.GET_HISTORY_SERVICES:
                    variables = "https://taxi-service.example/TAXI/Wss/Services.svc/";
                    variables += "ReadFutureServiceHistoryParam?";
                    variables += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
                    variables += "&passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
                    variables += "&businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8");
                    variables += "&authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
                    // Read when the request is built, so the values current at the time the worker
                    // runs are the ones sent.
                    variables += "&index=" + URLEncoder.encode(Integer.toString(m_indexList), "UTF-8");
                    variables += "&count=" + URLEncoder.encode(Integer.toString(m_countList), "UTF-8");
                    break;
                case Actions.GET_DAILY_ACTIVITY:
                    variables = "https://taxi-service.example/TAXI/Wss/TaxiDrivers.svc/";
                    variables += "ReadDailyActivityParam?";
                    variables += "loginService=" + URLEncoder.encode("LOGIN_SERVICE_PLACEHOLDER", "UTF-8");
                    variables += "&passwordService=" + URLEncoder.encode("PASSWORD_SERVICE_PLACEHOLDER", "UTF-8");
                    variables += "&businessCode=" + URLEncoder.encode("BUSINESS_CODE_PLACEHOLDER", "UTF-8");
                    variables += "&authCode=" + URLEncoder.encode(authDetails.get("DETAIL_AUTHCODE"), "UTF-8");
                    // The day runs from 00:00 to 23:59 of the date Common.getDateNow gives.
                    // Encoding turns the space into + and each colon into %3A, so 00:00 goes out
                    // as 00%3A00.
                    variables += "&startDate=" + URLEncoder.encode(Common.getDateNow() + " 00:00", "UTF-8");
                    variables += "&endDate=" + URLEncoder.encode(Common.getDateNow() + " 23:59", "UTF-8");
                    break;
                default:
                    return null;
            }
            host = new URI(variables);
        } catch (Exception ex) {
            return null;
        }
        return host;
    }

    private void fillList(){
        //Limpiamos lista
        m_servicesList.clear();
        if (m_servicesRequest != null && m_servicesRequest.size() > 0) {
            //Agregamos a la lista nuevos elementos
            m_servicesList.addAll(m_servicesRequest);
        }
        //Verificar si se listo alguno
        if (m_servicesList != null && m_servicesList.size() != 0) {
            // A non-empty list hides the no-items image and texts and shows the totals; an empty
            // one does the reverse.
            m_imgNoItems.setVisibility(View.INVISIBLE);
            m_txtNoItems2.setVisibility(View.INVISIBLE);
            m_txtNoItems1.setVisibility(View.INVISIBLE);
            m_lytServicesToday.setVisibility(View.VISIBLE);
            m_lytKmToday.setVisibility(View.VISIBLE);
            m_lytCostToday.setVisibility(View.VISIBLE);
        } else {
            m_imgNoItems.setVisibility(View.VISIBLE);
            m_txtNoItems2.setVisibility(View.VISIBLE);
            m_txtNoItems1.setVisibility(View.VISIBLE);
            m_lytServicesToday.setVisibility(View.GONE);
            m_lytKmToday.setVisibility(View.GONE);
            m_lytCostToday.setVisibility(View.GONE);
        }
        // A new adapter is set on every fill instead of calling notifyDataSetChanged; it reads this
        // screen's list directly.
        ServicesListAdapter servicesListAdapter = new ServicesListAdapter(this);
        m_listView.setAdapter(servicesListAdapter);
    }

    //endregion

    //region Classes
    public class ServicesListAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private Context m_context;
        /**
         * Keeps the context so that row clicks can open DetailService.
         */
        ServicesListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.m_context = context;
        }

        /**
         * Every row reports id 0.
         */
        public long getItemId(int pos) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            HistoryServices.ServicesListAdapter.ViewHolderService holder;
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_services_row, null);
                // Creates a ViewHolder and stores references to the children views we want to bind data to.
                holder = new HistoryServices.ServicesListAdapter.ViewHolderService();
                holder.m_txtId = (TextView) convertView.findViewById(R.id.historyServicesTxtID);
                holder.m_txtFullAddress = (TextView) convertView.findViewById(R.id.historyServicesTxtFullAddress);
                holder.m_txtDatetime = (TextView) convertView.findViewById(R.id.historyServicesTxtDatetime);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (HistoryServices.ServicesListAdapter.ViewHolderService) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.m_txtId.setText(getItem(position).GfaCode);
            holder.m_txtFullAddress.setText(getServiceAddress(getItem(position)));
            holder.m_txtDatetime.setText(Common.readDateTimeToFormatString(getItem(position).CreatedDateTime));
            // A new listener is set on every bind, reused views included, so each row opens the
            // service at the position it now shows. The id passed is GfaCode parsed as an int, and
            // on return onResume reloads the page.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(m_context, DetailService.class);
                    intent.putExtra("idService", Integer.parseInt(getItem(position).GfaCode) );
                    m_context.startActivity(intent);
                }
            });

            return convertView;
        }

        public int getCount() {
            // Reads the activity's list directly, so the count follows whatever fillList last put
            // there.
            return m_servicesList.size();
        }

        public ServiceMainModel getItem(int position) {
            return m_servicesList.get(position);
        }

        /**
         * No filter is supplied; callers get null.
         */
        public Filter getFilter() {
            return null;
        }

        /**
         * Joins only the non-empty parts of the start address. Example: address Main St 5, postal
         * code 28001, an empty city and country Spain give Main St 5, 28001, Spain. With an empty
         * address but a postal code, the text starts with a comma.
         */
        private String  getServiceAddress(ServiceMainModel service){
            String address = "";
            address = (Common.isNullOrEmpty(service.StartAddress)) ? "" : service.StartAddress ;
            address += (Common.isNullOrEmpty(service.StartPostalCode)) ? "" : ", " + service.StartPostalCode ;
            address += (Common.isNullOrEmpty(service.StartCity)) ? "" : " " + service.StartCity ;
            address += (Common.isNullOrEmpty(service.StartCountry)) ? "" : ", " + service.StartCountry ;

            return address;
        }
    }
    //endregion

}
