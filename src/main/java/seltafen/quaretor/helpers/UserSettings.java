package seltafen.quaretor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import seltafen.quaretor.R;
import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.models.AuthUserModel;

import static android.content.Context.MODE_PRIVATE;
import static seltafen.quaretor.helpers.Common.isNullOrEmpty;
import static seltafen.quaretor.helpers.GfaInfraestructure.GeopositionStatus.T_DISPONIBLE;
import static seltafen.quaretor.helpers.GfaInfraestructure.GeopositionStatus.T_OCUPADO;

/**
 * Se encarga del guardado de los datos del usuario.
 */
public class UserSettings {

    /**
     * Carga el idioma actual seleccionado por el usuario.
     *
     * @param context Contexto actual de la aplicación.
     * @return Idioma actual de la aplicación.
     */
    public static String loadLanguage(Context context) {
        // Any index other than 1 falls back to Spanish, so an unknown stored index still yields a
        // usable code.
        return translateLanguageIndex(loadLanguageIndex(context));
    }

    /**
     * Carga el tipo de idioma seleccionado por el usuario.
     *
     * @param context Contexto actual de la aplicación.
     * @return Índice del idioma actual de la aplicación.
     */
    public static int loadLanguageIndex(Context context) {
        // The language is stored as text and parsed here, so saveLanguage must be given an integer
        // string such as "0" or "1". Any other text makes parseInt throw NumberFormatException.
        // With no stored value this returns 0.
        return Integer.parseInt(context.getSharedPreferences("app_preferences", MODE_PRIVATE).getString("detailLanguage", "0"));
    }

    /**
     * Traduce el código de idioma a su nombre en el idioma cargado.
     * @param context Actividad actual para acceder a las traducciones del recurso.
     * @param langId Código de idioma.
     * @return Nombre del idioma traducido.
     */
    public static String translateLanguageId(Context context, String langId) {
        switch (langId){
            case "es": return context.getString(R.string.spanish);
            case "en": return context.getString(R.string.english);
            // Unknown codes show the Spanish label, matching the fallback in
            // translateLanguageIndex.
            default: return context.getString(R.string.spanish);
        }
    }

    /**
     * Traduce el índice usado en la configuración por el código de idioma necesario para
     * configurar el idioma a nivel de sistema en la actividad actual.
     * @param langIndex Índice usado en la configuración.
     * @return Código de idioma.
     */
    public static String translateLanguageIndex(int langIndex) {
        switch (langIndex){
            case 0: return "es";
            case 1: return "en";
            // Indices other than 0 and 1, including negative ones, map to "es".
            default: return "es";
        }
    }

    /**
     * Guarda en memoria el idioma seleccionado.
     * @param context Contexto actual de la aplicación.
     * @param value Valor a almacenar.
     */
    public static void saveLanguage(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // The value is stored unchecked; it must stay parseable by loadLanguageIndex.
        editor.putString("detailLanguage", value);
        editor.apply();
    }

    /**
     * Guarda en memoria la puntuación actual del usuario.
     * @param context Contexto actual de la aplicación.
     * @param value Valor a almacenar.
     */
    public static void saveRating(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // The rating is stored as free text; getRating returns "" when it has never been saved.
        editor.putString("rating", value);
        editor.apply();
    }

    /**
     * Valida si existen datos de autenticación en memoria.
     *
     * @param context Contexto actual de la aplicación.
     * @return 'True' si los datos son válidos, 'false' de lo contrario.
     */
    public static boolean validateAuthDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        boolean result = true;
        // Every field is checked, with no early exit. The result is true only if all four auth
        // keys hold non-empty text, and any absent key reads as "".
        result &= !isNullOrEmpty(prefs.getString("detailGfaID", ""));
        result &= !isNullOrEmpty(prefs.getString("detailUserCode", ""));
        result &= !isNullOrEmpty(prefs.getString("detailUserPass", ""));
        result &= !isNullOrEmpty(prefs.getString("detailAuthCode", ""));
        return result;
    }

    /**
     * Validación de los datos a nivel de perfil del usuario.
     *
     * @param context Contexto de la actividad actual.
     * @return 'True' si el perfil tiene los datos requeridos, False de lo contrario.
     */
    public static boolean validateProfileDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        boolean result = true;
        // Fields such as detailMoreDetails, the schedule keys and the vehicle extras are saved but
        // not required; only these nine must be non-empty.
        result &= !isNullOrEmpty(prefs.getString("detailName", ""));
        result &= !isNullOrEmpty(prefs.getString("detailSecondName", ""));
        result &= !isNullOrEmpty(prefs.getString("detailFamilyName", ""));
        result &= !isNullOrEmpty(prefs.getString("detailMobile", ""));
        result &= !isNullOrEmpty(prefs.getString("detailEmail", ""));
        result &= !isNullOrEmpty(prefs.getString("detailLicense", ""));
        result &= !isNullOrEmpty(prefs.getString("detailModel", ""));
        result &= !isNullOrEmpty(prefs.getString("detailBrand", ""));
        result &= !isNullOrEmpty(prefs.getString("detailPlate", ""));
        return result;
    }

    /**
     * Guarda de manera local los datos de autenticación.
     * @param context Contexto actual de la aplicación.
     * @param authUser_M Información obtenida en el proceso de autenticación.
     */
    public  static void saveAuthDetails(Context context, AuthUserModel authUser_M){
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // The password is not written here; validateAuthDetails also needs detailUserPass, which
        // only saveProfileDetails stores.
        editor.putString("detailGfaID", authUser_M.GfaCode);
        editor.putString("detailUserCode", authUser_M.UserCode);
        editor.putString("detailAuthCode", authUser_M.AuthCode);
        editor.apply();
    }

    /**
     * Guarda de manera local el token FCM.
     * @param context Contexto actual de la aplicación.
     * @param token Token a guardar.
     */
    public  static void saveTokenFcm(Context context, String token){
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Obtiene el token de las preferencias del usuario
     *
     * @param context Contexto actual de la aplicación.
     * @return Token FCM guardado.
     */
    public static String getTokenFcm(Context context){
       // This returns "" when no FCM token has been saved.
       return  context.getSharedPreferences("app_preferences", MODE_PRIVATE).getString("token", "");
    }

    /**
     * Obtiene la puntuación del usuario de las preferencias del mismo.
     *
     * @param context Contexto actual de la aplicación.
     * @return Puntuación del usuario.
     */
    public static String getRating(Context context){
        return  context.getSharedPreferences("app_preferences", MODE_PRIVATE).getString("rating", "");
    }

    /**
     * Guarda todos los datos del perfil en memoria interna.
     * @param context Contexto actual de la aplicación.
     * @param details Datos del perfil a guardar.
     */
    public static void saveProfileDetails(Context context, HashMap<String, String> details) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // Every value comes from the map by its upper-case key. A missing key yields null, which
        // removes the stored preference instead of writing an empty string, and the validators
        // then treat that field as empty.
        editor.putString("detailName", details.get("DETAIL_NAME"));
        editor.putString("detailSecondName", details.get("DETAIL_SECONDNAME"));
        editor.putString("detailFamilyName", details.get("DETAIL_FAMILYNAME"));
        editor.putString("detailMobile", details.get("DETAIL_MOBILE"));
        editor.putString("detailEmail", details.get("DETAIL_EMAIL"));
        editor.putString("detailMoreDetails", details.get("DETAIL_MORE_DETAILS"));
        editor.putString("detailProvider", details.get("DETAIL_PROVIDER"));
        editor.putString("detailRaidus", details.get("DETAIL_RADIUS"));
        editor.putString("detailIsAdapted", details.get("DETAIL_IS_ADAPTED"));
        editor.putString("detailIsPets", details.get("DETAIL_PETS"));
        editor.putString("detailLifter", details.get("DETAIL_LIFTER"));
        editor.putString("detailTrailer", details.get("DETAIL_TRAILER"));
        editor.putString("detailMvp", details.get("DETAIL_MVP"));
        editor.putString("detailCapacity", details.get("DETAIL_CAPACITY"));
        editor.putString("detailLicense", details.get("DETAIL_LICENSE"));
        editor.putString("detailModel", details.get("DETAIL_MODEL"));
        editor.putString("detailBrand", details.get("DETAIL_BRAND"));
        editor.putString("detailPlate", details.get("DETAIL_PLATE"));
        editor.putString("detailMonday", details.get("DETAIL_MONDAY"));
        editor.putString("detailMonFromH", details.get("DETAIL_MON_FROM_H"));
        editor.putString("detailMonFromM", details.get("DETAIL_MON_FROM_M"));
        editor.putString("detailMonToH", details.get("DETAIL_MON_TO_H"));
        editor.putString("detailMonToM", details.get("DETAIL_MON_TO_M"));
        editor.putString("detailTueday", details.get("DETAIL_TUESDAY"));
        editor.putString("detailTueFromH", details.get("DETAIL_TUE_FROM_H"));
        editor.putString("detailTueFromM", details.get("DETAIL_TUE_FROM_M"));
        editor.putString("detailTueToH", details.get("DETAIL_TUE_TO_H"));
        editor.putString("detailTueToM", details.get("DETAIL_TUE_TO_M"));
        editor.putString("detailWednesday", details.get("DETAIL_WEDNESDAY"));
        editor.putString("detailWedFromH", details.get("DETAIL_WED_FROM_H"));
        editor.putString("detailWedFromM", details.get("DETAIL_WED_FROM_M"));
        editor.putString("detailWedToH", details.get("DETAIL_WED_TO_H"));
        editor.putString("detailWedToM", details.get("DETAIL_WED_TO_M"));
        editor.putString("detailThursday", details.get("DETAIL_THURSDAY"));
        editor.putString("detailThuFromH", details.get("DETAIL_THU_FROM_H"));
        editor.putString("detailThuFromM", details.get("DETAIL_THU_FROM_M"));
        editor.putString("detailThuToH", details.get("DETAIL_THU_TO_H"));
        editor.putString("detailThuToM", details.get("DETAIL_THU_TO_M"));
        editor.putString("detailFriday", details.get("DETAIL_FRIDAY"));
        editor.putString("detailFriFromH", details.get("DETAIL_FRI_FROM_H"));
        editor.putString("detailFriFromM", details.get("DETAIL_FRI_FROM_M"));
        editor.putString("detailFriToH", details.get("DETAIL_FRI_TO_H"));
        editor.putString("detailFriToM", details.get("DETAIL_FRI_TO_M"));
        editor.putString("detailSaturday", details.get("DETAIL_SATURDAY"));
        editor.putString("detailSatFromH", details.get("DETAIL_SAT_FROM_H"));
        editor.putString("detailSatFromM", details.get("DETAIL_SAT_FROM_M"));
        editor.putString("detailSatToH", details.get("DETAIL_SAT_TO_H"));
        editor.putString("detailSatToM", details.get("DETAIL_SAT_TO_M"));
        editor.putString("detailSunday", details.get("DETAIL_SUNDAY"));
        editor.putString("detailSunFromH", details.get("DETAIL_SUN_FROM_H"));
        editor.putString("detailSunFromM", details.get("DETAIL_SUN_FROM_M"));
        editor.putString("detailSunToH", details.get("DETAIL_SUN_TO_H"));
        editor.putString("detailSunToM", details.get("DETAIL_SUN_TO_M"));
        // The password is stored here with the profile, while the other three auth fields come
        // from saveAuthDetails. validateAuthDetails passes only after both methods have run.
        editor.putString("detailUserPass", details.get("DETAIL_USERPASS"));
        editor.apply();
    }

    /**
     * Borra todo lo almacenado en memoria en la sección de perfil.
     *
     * @param context Contexto actual de la aplicación.
     */
    public static void clearProfileDetails(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // This also clears language, notification, location, queue, GPS, service and cost keys,
        // not only the profile. After a call every getter returns its default: language index 0,
        // notifications on, queue status 3, GPS available, km cost 5.0 and time cost 2.0.
        editor.remove("detailGfaID");
        editor.remove("detailUserCode");
        editor.remove("detailUserPass");
        editor.remove("detailAuthCode");
        editor.remove("detailName");
        editor.remove("detailSecondName");
        editor.remove("detailFamilyName");
        editor.remove("detailMobile");
        editor.remove("detailEmail");
        editor.remove("detailMoreDetails");
        editor.remove("detailProvider");
        editor.remove("detailRaidus");
        editor.remove("detailIsAdapted");
        editor.remove("detailIsPets");
        editor.remove("detailLifter");
        editor.remove("detailTrailer");
        editor.remove("detailMvp");
        editor.remove("detailCapacity");
        editor.remove("detailLicense");
        editor.remove("detailModel");
        editor.remove("detailBrand");
        editor.remove("detailPlate");
        editor.remove("detailMonday");
        editor.remove("detailMonFromH");
        editor.remove("detailMonFromM");
        editor.remove("detailMonToH");
        editor.remove("detailMonToM");
        editor.remove("detailTueday");
        editor.remove("detailTueFromH");
        editor.remove("detailTueFromM");
        editor.remove("detailTueToH");
        editor.remove("detailTueToM");
        editor.remove("detailWednesday");
        editor.remove("detailWedFromH");
        editor.remove("detailWedFromM");
        editor.remove("detailWedToH");
        editor.remove("detailWedToM");
        editor.remove("detailThursday");
        editor.remove("detailThuFromH");
        editor.remove("detailThuFromM");
        editor.remove("detailThuToH");
        editor.remove("detailThuToM");
        editor.remove("detailFriday");
        editor.remove("detailFriFromH");
        editor.remove("detailFriFromM");
        editor.remove("detailFriToH");
        editor.remove("detailFriToM");
        editor.remove("detailSaturday");
        editor.remove("detailSatFromH");
        editor.remove("detailSatFromM");
        editor.remove("detailSatToH");
        editor.remove("detailSatToM");
        editor.remove("detailSunday");
        editor.remove("detailSunFromH");
        editor.remove("detailSunFromM");
        editor.remove("detailSunToH");
        editor.remove("detailSunToM");
        editor.remove("detailLanguage");
        editor.remove("ConfigReadNotif");
        editor.remove("currentLatitude");
        editor.remove("currentLongitude");
        editor.remove("isQueued");
        editor.remove("currentGpsStatus");
        editor.remove("currentServiceId");
        editor.remove("CurrentServiceLat");
        editor.remove("CurrentServiceLon");
        editor.remove("CurrentServiceStatus");
        editor.remove("costeKm");
        editor.remove("costeTiempo");
        editor.apply();
    }

    /**
     * Obtiene los datos de autenticación guardados.
     * @param context Contexto actual de la aplicación.
     * @return Último hashmap guardado.
     */
    public static Map<String, String> getAuthDetails(Context context) {
        Map<String, String> details = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        // Absent fields come back as "", never null, so callers can test with isEmpty directly.
        details.put("DETAIL_USERCODE", prefs.getString("detailUserCode", ""));
        details.put("DETAIL_USERPASS", prefs.getString("detailUserPass", ""));
        details.put("DETAIL_GFA_ID", prefs.getString("detailGfaID", ""));
        details.put("DETAIL_AUTHCODE", prefs.getString("detailAuthCode", ""));
        return details;
    }

    /**
     * Guarda en memoria local la última ubicación del dispositivo.
     * @param context Contexto actual de la aplicación.
     * @param cur Latitud y longitud actual del dispositivo.
     */
    public static void saveCurrentLocation(Context context, Map<String, String> cur) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // A missing key in cur removes the stored coordinate, and getCurrentLocation then returns
        // "" for it.
        editor.putString("currentLatitude", cur.get("CURRENT_LATITUDE"));
        editor.putString("currentLongitude", cur.get("CURRENT_LONGITUDE"));
        editor.apply();
    }

    /**
     * Carga la última ubicación guardada del dispositivo.
     * @param context Contexto actual de la aplicación.
     * @return HashMap con la latitud y longitud actual del dispositivo.
     */
    public static Map<String, String> getCurrentLocation(Context context) {
        Map<String, String> current = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        // Coordinates stay as text, with "" when unset; callers must handle the empty string
        // before parsing.
        current.put("CURRENT_LATITUDE", prefs.getString("currentLatitude", ""));
        current.put("CURRENT_LONGITUDE", prefs.getString("currentLongitude", ""));
        return current;
    }


    /**
     * Guarda el último estado del GPS configurado.
     * @param context Contexto actual de la aplicación.
     * @param status Estado del dispositivo.
     */
    public static void saveCurrentGpsStatus(Context context, String status) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        editor.putString("currentGpsStatus", status);
        editor.apply();
    }

    /**
     * Obtiene el último estado guardado.
     * @param context Contexto actual de la aplicación.
     * @return Último estado guardado.
     */
    public static String getCurrentGpsStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        // With nothing stored, the status defaults to available, so a fresh install or a cleared
        // profile starts as available.
        return prefs.getString("currentGpsStatus", T_DISPONIBLE);
    }

    /**
     * Obtiene el último color configurado.
     * @param context Contexto actual de la aplicación.
     * @return Último color guardado.
     */
    public static int getCurrentGpsStatusColor(Context context) {
        // Only an exact match with T_DISPONIBLE counts as available; any other stored text, not
        // just T_OCUPADO, gets the busy color.
        if (getCurrentGpsStatus(context).equals(T_DISPONIBLE)) {
            return context.getResources().getColor(R.color.t_disponible_c);
        }
        return context.getResources().getColor(R.color.t_ocupado_c);
    }

    /**
     * Obtiene el último índice configurado: 0 -> 'Disponible', 1 -> 'Ocupado'.
     * @param context Contexto actual de la aplicación.
     * @return Último índice guardado.
     */
    public static int getCurrentGpsStatusIndex(Context context) {
        // As with the color, any value other than T_DISPONIBLE maps to index 1.
        if (getCurrentGpsStatus(context).equals(T_DISPONIBLE)) {
            return 0;
        }
        return 1;
    }

    /**
     * Traduce el índice de estado deseado al valor necesario para guardarlo en memoria local.
     * @return Estado de servicio en el sistema.
     */
    public static String translateGpsStatusIndex(int statusIndex) {
        // Only index 0 is available; every other index, including out-of-range ones, saves as
        // busy.
        switch (statusIndex) {
            case 0: return T_DISPONIBLE;
            default: return T_OCUPADO;
        }
    }

    /**
     * Traduce el valor necesario para guardarlo en memoria local al la etiqueta respectiva en el
     * idioma cargado.
     * @return Estado de servicio del usuario.
     */
    public static String translateGpsStatusId(Context context, String statusId) {
        // statusId must not be null, or equals throws. Any value other than T_DISPONIBLE gets the
        // busy label.
        if (statusId.equals(T_DISPONIBLE)) {
            return context.getString(R.string.t_disponible);
        }
        return context.getString(R.string.t_ocupado);
    }

    /**
     * Obtiene el último servicio en curso.
     * @param context Contexto actual de la aplicación.
     * @return Datos del último servicio en curso.
     */
    public static Map<String, String> getOngoingServiceDetails(Context context) {
        Map<String, String> ongoing = new HashMap<>();
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", MODE_PRIVATE);
        ongoing.put("CURRENT_SERVICE_ID", prefs.getString("currentServiceId", ""));
        // The default is Double.MIN_VALUE as text, "4.9E-324". That is the smallest positive
        // double, not zero, so a caller that checks for "no coordinate" must compare against this
        // exact string or value, not against 0.
        ongoing.put("CURRENT_SERVICE_LAT", prefs.getString("CurrentServiceLat", Double.toString(Double.MIN_VALUE)));
        ongoing.put("CURRENT_SERVICE_LON", prefs.getString("CurrentServiceLon", Double.toString(Double.MIN_VALUE)));
        ongoing.put("CURRENT_SERVICE_STATUS", prefs.getString("CurrentServiceStatus", ""));
        return ongoing;
    }

    /**
     * Guarda los datos proporcionados del último servicio en curso.
     * @param context Contexto actual de la aplicación.
     * @param infoOngoing Mapeo resumido de información del servicio actual.
     */
    public static void updateOngoingServiceDetails(Context context, Map<String, String> infoOngoing) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // If a key is missing from the map, get returns null, and putString with null acts like
        // remove, so that field falls back to its read default. For example, a missing id reads
        // back as "" and the service counts as not ongoing.
        editor.putString("currentServiceId", infoOngoing.get("CURRENT_SERVICE_ID"));
        editor.putString("CurrentServiceLat", infoOngoing.get("CURRENT_SERVICE_LAT"));
        editor.putString("CurrentServiceLon", infoOngoing.get("CURRENT_SERVICE_LON"));
        editor.putString("CurrentServiceStatus", infoOngoing.get("CURRENT_SERVICE_STATUS"));
        editor.apply();
        // This runs as a second, separate edit after the service fields are applied, so a caller
        // reading in between could briefly see the new service with the previous GPS status. Keep
        // this order so the status always ends up busy once service data exists.
        saveCurrentGpsStatus(context, T_OCUPADO);
    }

    /**
     * Borra todos los campos en los que se almacenan los datos del servicio actual del autenticado.
     * @param context Contexto actual de la aplicación.
     */
    public static void clearOngoingServiceDetails(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        editor.remove("currentServiceId");
        editor.remove("CurrentServiceLat");
        editor.remove("CurrentServiceLon");
        editor.remove("CurrentServiceStatus");
        editor.apply();
        // This mirrors updateOngoingServiceDetails: clearing the service always sets the status
        // back to available, after the removals have been applied.
        saveCurrentGpsStatus(context, T_DISPONIBLE);
    }

    /**
     * Valida si existe algún servicio en curso.
     * @param context Contexto actual de la aplicación.
     */
    public static boolean validateOngoingService(Context context) {
        boolean result;
        Map<String, String> ongoing = getOngoingServiceDetails(context);
        // An empty id, or a missing key that falls back to "", means there is no ongoing service;
        // any other stored id, whatever its content, counts as one in progress.
        result = !ongoing.get("CURRENT_SERVICE_ID").equals("");
        return result;
    }

    /**
     * Obtiene el estado de la cola de peticiones, su vigencia, activación o desactivación.
     * @param context Contexto actual de la aplicación.
     */
    public static int getQueueStatus(Context context) {
        // The default of 3 is what callers see when no queue status has been saved, including
        // right after clearProfileDetails.
        return context.getSharedPreferences("app_preferences", MODE_PRIVATE).getInt("isQueued", GfaInfraestructure.QueuedStatus.UNKNOWN);
    }

    /**
     * Guarda el estado de la cola de peticiones, su vigencia, activación o desactivación.
     * @param context Contexto actual de la aplicación.
     * @param value Valor a guardar.
     */
    public static void saveQueueStatus(Context context, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // This is stored with putInt, so the same key must never be written as another type, or
        // getInt would fail on read.
        editor.putInt("isQueued", value);
        editor.apply();
    }

    /**
     * Obtiene si se puede leer las notificaciones externas.
     * @param context Contexto actual de la aplicación.
     * @return 'True' en caso de que se activen, 'false' en caso de desactivarse.
     */
    public static boolean getConfigReadNotifications(Context context) {
        // With nothing stored, reading notifications defaults to enabled.
        return context.getSharedPreferences("app_preferences", MODE_PRIVATE).getBoolean("ConfigReadNotif", true);
    }

    /**
     * Actualiza el permiso de leer notificaciones externes.
     * @param context Contexto actual de la aplicación.
     * @param value Estado indicado por el usuario.
     */
    public static void updateConfigReadNotifications(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        editor.putBoolean("ConfigReadNotif", value);
        editor.apply();
    }

    /**
     * Obtiene el coste actual por km.
     */
    public static String loadCosteKm(Context context){
        // The cost is kept as text. The default 5.0 matches the fallback used in saveCosteKm, so
        // an unset value and a rejected value read back the same.
        return context.getSharedPreferences("app_preferences", MODE_PRIVATE).getString("costeKm", String.valueOf(AppConfig.costeFijoPorKilometro));
    }

    /**
     * Guarda el coste actual por km.
     */
    public static void saveCosteKm(Context context, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // Input that fails to parse, or that is zero or negative, is replaced by 5.0. For example,
        // "abc" or "-3" store "5.0", and "7" stores "7.0" because the parsed double is written
        // back with String.valueOf.
        double number = AppConfig.costeFijoPorKilometro;
        try {
            number = Double.parseDouble(value);
            if (number <= 0){
                number = AppConfig.costeFijoPorKilometro;
            }
        } catch (Exception ex){}
        editor.putString("costeKm", String.valueOf(number));
        editor.apply();
    }

    /**
     * Obtiene el coste actual por tiempo.
     */
    public static String loadCosteTiempo(Context context){
        // The default 2.0 matches the fallback in saveCosteTiempo.
        return context.getSharedPreferences("app_preferences", MODE_PRIVATE).getString("costeTiempo", String.valueOf(AppConfig.costeFijoPorMinuto));
    }

    /**
     * Guarda el coste actual por tiempo.
     */
    public static void saveCosteTiempo(Context context, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("app_preferences", MODE_PRIVATE).edit();
        // The same rule applies as for the km cost, with 2.0 as the fallback. For example, "0"
        // stores "2.0" and "1.5" stores "1.5".
        double number = AppConfig.costeFijoPorMinuto;
        try {
            number = Double.parseDouble(value);
            if (number <= 0){
                number = AppConfig.costeFijoPorMinuto;
            }
        } catch (Exception ex){}
        editor.putString("costeTiempo", String.valueOf(number));
        editor.apply();
    }

}
