package seltafen.quaretor.configuration;

import seltafen.quaretor.helpers.GfaInfraestructure;

/**
 * Static configuration read across the library; values marked (cust) vary per company and (std)
 * are shared by every deployment.
 */
public class AppConfig {
    /** Nombre de la empresa que ofrece este servicio (std){0} */
    public static final String companyName = "Example Mobility S.L.";

    /** Dominio web del desarrollador y/o empresa que ofrece este servicio (std){0} */
    public static final String urlDeveloper = "http://www.provider.example/";

    /** URL al servicio de taxistapp web compartida (std){0} */
    public static final String urlTaxiAssistance = "https://taxicommercial.provider.example/TAXI/Wss/";


    /** ID de la compañía con la que el taxista asociará sus vehículos (cust){1} */
    public static final String companyID = "0020";

    /** Código de la aplicación compartida para todos las compañías (std){0} */
    public static final String appCode = "TXI"; //nombre corto y código de la applicación

    /** ID descriptivo de la aplicación (std){0} */
    public static final String appID = "Taxistapp"; //nombre corto descriptivo de la aplicación

    /** Zona horaria en el que se encuentra el servidor **/
    public static final String SERVER_TIMEZONE = "GMT-6";

    /** ID del servicio de notificaciones push (cust){1} */
    public static final String IDSender = "YOUR_PUSH_SENDER_ID";

    /** Credenciales para acceder al servicio de taxistapp web compartida (cust){1} */
    public static final String serverUser = companyID + "_" + appID;
    /**
     * serverUser is built from companyID and appID, so with the values here it is
     * "0020_Taxistapp"; changing either constant changes the login user as well.
     */
    public static final String serverPassword = "YOUR_SERVER_PASSWORD";

    /** Nombre de FLOW utilizado por el AGENTE (std){0} **/
    public static final String clientFlowType = GfaInfraestructure.GfaFlowTypes.TAXIDRIVER;

    /** Latitud por defecto al iniciar el mapa **/
    public static final double defaultLat = 39.469595;

    /** Longitud por defecto al iniciar el mapa **/
    public static final double defaultLng = -0.380280;

    /** Zoom por defecto al iniciar el mapa **/
    public static final int defaultZoom = 17;

    /** Formato de fecha (Y-m-d h:M:s) utilizado por el servidor y fuentes de datos en general (std){0,1} */
    public static final String serverDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";

    /** Formato de fecha (d/m/Y H:M:s) utilizado por el cliente. Cualquier cambio de este parámetro requerirá comprobar que se puede parsear el string si se ha cambiado el formato de carácteres de separación (std){0,1}  */
    public static final String localDateTimeFormat = "dd/MM/yyyy HH:mm:ss";


    /** Tamaño ancho/alto en pixeles para imágenes del perfil (1:1){0} */
    public static final int photoProfileDefaulWidth = 250;
    /**
     * Width and height are kept equal so profile images stay square (1:1), as the comment above
     * states.
     */
    public static final int photoProfileDefaulHeight = 250;



    /**
     * Used in place of the id carried by a push notification when a different client id must be
     * recognised.
     */
    public static final int clientDefaultId = 1; // cambiar este valor si se desea reconocer un id diferente al recibido por notificación PUSH (std){0}


    /** Valor máximo del radio para una búsqueda de nuevos clientes (cust){1} */
    public static final int maxValueRadius = 50;
    /**
     * Together with maxValueRadius this bounds the search radius to the range 1..50.
     */
    public static final int minValueRadius = 1;



    /** Descripción máxima de la petición (cust) de un nuevo servicio **/
    public static final int maxLengthDescriptionService = 100;
    //******************************* PARAMETROS PERFILES ********************************** //

    /** Valor máximo de cada campo de las áreas de acción de los profiles (cust){0} **/
    public static final int maxValueFieldRadius = 50;
    /**
     * maxValueFieldCapacity of 10 fits within maxLengthFieldCapacity of 2 characters; raising it
     * past 99 needs that length raised too.
     */
    public static final int maxValueFieldCapacity = 10;

    /** Número máximo de caracteres admitido por los campos del formulario de 'Perfil' (cust){0} **/
    public static final int maxLengthFieldRadius = 5;
    public static final int maxLengthFieldUsername = 30;
    public static final int maxLengthFieldMail = 50;
    public static final int maxLengthFieldPhone = 20;
    public static final int maxLengthFieldPass = 30;
    public static final int maxLengthFieldFamilyname = 30;
    public static final int maxLengthFieldSecondname = 30;
    public static final int maxLengthFieldProvider = 30;
    public static final int maxLengthFieldLicense = 30;
    public static final int maxLengthFieldPlate = 30;
    public static final int maxLengthFieldModel = 30;
    public static final int maxLengthFieldBrand = 30;
    public static final int maxLengthFieldCapacity = 2;
    public static final int maxLengthFieldMoreDetails = 150;

    /** Timeout [mseg]. Tiempo mínimo que la petición debe de esperar en la cola para que la pueda recoger otro taxista (std) en caso que se quiera hacer un sondeo*/
    public static final int newServiceTimeout = 30000;


    /**
     * Timeout in milliseconds, so 15000 is 15 seconds.
     */
    public static final int logoutTimeout = 15000;

    /** Timeout [mseg]. */
    public static final int sendPositionTimeout = 5000;

    /**
     * Readings whose accuracy in metres is worse than this are not sent to the server.
     */
    public static final double maxAccuracyGPSValue = 16.00; //la precisión máxima del GPS para transmitir el valor al servidor (std) [m].
    /**
     * These GPS timeouts are in seconds, unlike the millisecond timeouts elsewhere in this class.
     */
    public static final int networkGpsTimeout = 30; //segundos (std)
    public static final int satelliteGpsTimeout = 30; //segundos (std)

    /**
     * Maximum number of characters for a service cost entered for the passenger.
     */
    public static final int maxLengthCostService = 10; // pasajero

    /**
     * Field names under which profile photos are stored for drivers and passengers respectively.
     */
    public static final String gfaField_taxidrivers_photoProfile = "t_img";
    public static final String gfaField_passengers_photoProfile = "p_img";

    /**
     * Per-minute and per-kilometre rates; the preference keys COSTE_TIEMPO and COSTE_KM hold the
     * stored versions of these costs.
     */
    public static final double costeFijoPorMinuto = 2.00;
    public static final double costeFijoPorKilometro = 5.00;

    //******************************* TIMEOUTS **********************************************//
    /** Timeout [mseg] (std). Cada cuanto se comprueba el estado del servicio (curso/completo/cancelado).  */
    public static final int refreshOngoingServiceTimeout = 90000;

    /** Timeout [mseg] (std). Cada cuanto se comprueba el estado del GPS del taxista en cola (curso/completo/cancelado de cliente/taxista/recogida).  */
    public static final int refreshIsQueuedTimeout = 90000;

    /** Timeout [mseg] (std). Cada cuanto se actualizan las paradas, tarifas y areas nuevos de la compañía.  */
    public static final int refreshEntitiesTimeout = 120000;

    //******************************* PETICIONES A LOS SERVICIOS **********************************************//
    public static final String defaultNamespace = "http://tempuri.org/";

    /**
     * Milliseconds, so 30000 is 30 seconds.
     */
    public static final int httpConnectionTimeout = 30000;

    /**
     * Service paths are relative and meant to be appended to urlTaxiAssistance; each base path
     * ends in "/" so operation names can be concatenated directly.
     */
    public static final int maxItemForRequestList = 10; //los últimos 10 elementos del historial servicios de pasajero
    public static final String serviceAuth = "Auth.svc/"; //Authentication
    public static final String serviceAuthPost = serviceAuth + "SignIn";
    public static final String serviceAreas = "Areas.svc/";
    public static final String serviceTaxiDrivers = "TaxiDrivers.svc/";
    public static final String serviceTaxiDriversCreateAccount = serviceTaxiDrivers + "CreateAccount";
    public static final String serviceTaxiDriversModify = serviceTaxiDrivers + "ModifyProfile";
    public static final String recoveryPassword = serviceTaxiDrivers + "RecoveryPassword";
    public static final String recoveryProfile = serviceTaxiDrivers + "RecoveryProfile";
    public static final String serviceGeolocation = "Geolocation.svc/";
    public static final String serviceClients = "Passengers.svc/";
    public static final String serviceTaxiStops = "TaxiStops.svc/";
    public static final String servicePetitions = "Services.svc/";
    public static final String servicePetitionsNewService = servicePetitions + "CreateTaxiService";
    public static final String servicePushNotifications = "PushNotifications.svc/";
    public static final String serviceUploader = "AttachmentsFiles.svc/";



}
