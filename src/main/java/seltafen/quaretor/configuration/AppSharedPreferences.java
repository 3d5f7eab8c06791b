/*
 * Holds constants shared across the app: integer ids for notifications and for activity request
 * codes, and string keys for stored values such as the token, GPS status, current position, the
 * ongoing service, cost settings and the driver's profile and weekly schedule. The class has no
 * logic. Each value only has to match between the code that writes it and the code that reads or
 * compares it. The ints must also stay distinct within their group.
 */
package seltafen.quaretor.configuration;

public class AppSharedPreferences {

    //NOTIFICACION
    public static final int APP_ID_NOTIFICATION = 5439;
    /**
     * The two notification ids differ, so code that posts, updates or cancels a notification by id
     * can tell the app notification from the geolocation one.
     */
    public static final int GEOLOCATION_ID_NOTIFICATION = 8431;

    //ACTIVITIES
    public static final int WIRELEES_SETTINGS_REQUEST = 666;
    /**
     * All five request codes differ from one another. A result handler that branches on the
     * returned code depends on that, so any new code must use an unused value.
     */
    public static final int LOCATION_SETTINGS_REQUEST = 555;
    /**
     * Has its own value, separate from LOCATION_SETTINGS_REQUEST, so a result check can tell which
     * of the two location-settings requests came back.
     */
    public static final int LOCATION_SETTINGS_REQUEST_ON_RESTART = 434;
    public static final int SELECT_PICTURE_FROM_GALLERY = 1851;
    public static final int CAMERA_PIC_REQUEST = 1337;
    //HOSTING_ID DATAROID
    public static final String TOKEN = "token";
    /**
     * Keys are plain strings looked up by exact text. Renaming the text of any key loses access to
     * values already stored under the old one.
     */
    public static final String CURRENT_GPS_STATUS = "currentGpsStatus";

    //CURRENT POSITION DATA
    public static final String CURRENT_LATITUDE = "currentLatitude", CURRENT_LONGITUDE = "currentLongitude";

    //CURRENT SERVICE DATA
    public static final String CURRENT_SERVICE_LAT = "CurrentServiceLat", CURRENT_SERVICE_LON = "CurrentServiceLon";

    //EXTRA DATA
    public static final String RATING = "rating", IS_QUEUED = "isQueued", CURRENT_SERVICE_STATUS = "CurrentServiceStatus";

    //PRIVATE
    public static final String APP_PREFERENCES = "app_preferences";
    /**
     * Id of the service currently in progress. Together with the CURRENT_SERVICE_* keys above, it
     * describes one active service at a time.
     */
    public static final String CURRENT_SERVICE_ID = "currentServiceId";
    /**
     * Per-kilometre and per-time cost keys. AppConfig keeps fixed default rates per kilometre and
     * per minute, but nothing here links the two.
     */
    public static final String COSTE_KM = "costeKm";
    public static final String COSTE_TIEMPO = "costeTiempo";

    /**
     * Key for a notification-reading setting. Its text starts with a capital letter, unlike most
     * keys, and must be kept exactly as written.
     */
    public static final String CONFIG_READ_NOTIF = "ConfigReadNotif";

    //paramns

    public static final String DETAIL_GFA_ID = "detailGfaID";
    /**
     * Profile detail keys, one per field. Most match a maxLengthField* limit in AppConfig, such as
     * name, phone, mail, license, plate, model, brand, capacity and more details.
     */
    public static final String DETAIL_NAME = "detailName";
    public static final String DETAIL_USERCODE = "detailUserCode";
    public static final String DETAIL_USERPASS = "detailUserPass";
    public static final String DETAIL_AUTHCODE = "detailAuthCode";
    public static final String DETAIL_PROVIDER = "detailProvider";
    public static final String DETAIL_LICENSE = "detailLicense";
    public static final String DETAIL_PLATE = "detailPlate";
    public static final String DETAIL_MODEL = "detailModel";
    public static final String DETAIL_BRAND = "detailBrand";
    public static final String DETAIL_CAPACITY = "detailCapacity";
    public static final String DETAIL_LIFTER = "detailLifter";
    public static final String DETAIL_TRAILER = "detailTrailer";
    public static final String DETAIL_MVP = "detailMvp";
    public static final String DETAIL_IS_ADAPTED = "detailIsAdapted";
    public static final String DETAIL_PETS = "detailIsPets";
    public static final String DETAIL_MORE_DETAILS = "detailMoreDetails";
    /**
     * The stored key text is "detailRaidus". Code reading the radius must use this constant rather
     * than retyping the string.
     */
    public static final String DETAIL_RADIUS = "detailRaidus";
    public static final String DETAIL_MOBILE = "detailMobile";
    public static final String DETAIL_EMAIL = "detailEmail";
    public static final String DETAIL_LANGUAGE = "detailLanguage";
    public static final String DETAIL_FAMILYNAME = "detailFamilyName";
    public static final String DETAIL_SECONDNAME = "detailSecondName";

    /**
     * Each weekday has one key for whether it is active plus four keys for the start and end hour
     * and minute, so a day's window is saved as four separate numbers.
     */
    public static final String DETAIL_MONDAY = "detailMonday";
    public static final String DETAIL_MON_FROM_H = "detailMonFromH";
    public static final String DETAIL_MON_FROM_M = "detailMonFromM";
    public static final String DETAIL_MON_TO_H = "detailMonToH";
    public static final String DETAIL_MON_TO_M = "detailMonToM";
    /**
     * The Tuesday flag key text is "detailTueday". Its neighbours use the Tue prefix, so always go
     * through the constant.
     */
    public static final String DETAIL_TUESDAY = "detailTueday";
    public static final String DETAIL_TUE_FROM_H = "detailTueFromH";
    public static final String DETAIL_TUE_FROM_M = "detailTueFromM";
    public static final String DETAIL_TUE_TO_H = "detailTueToH";
    public static final String DETAIL_TUE_TO_M = "detailTueToM";
    public static final String DETAIL_WEDNESDAY = "detailWednesday";
    public static final String DETAIL_WED_FROM_H = "detailWedFromH";
    public static final String DETAIL_WED_FROM_M = "detailWedFromM";
    public static final String DETAIL_WED_TO_H = "detailWedToH";
    public static final String DETAIL_WED_TO_M = "detailWedToM";
    public static final String DETAIL_THURSDAY = "detailThursday";
    public static final String DETAIL_THU_FROM_H = "detailThuFromH";
    public static final String DETAIL_THU_FROM_M = "detailThuFromM";
    public static final String DETAIL_THU_TO_H = "detailThuToH";
    public static final String DETAIL_THU_TO_M = "detailThuToM";
    public static final String DETAIL_FRIDAY = "detailFriday";
    public static final String DETAIL_FRI_FROM_H = "detailFriFromH";
    public static final String DETAIL_FRI_FROM_M = "detailFriFromM";
    public static final String DETAIL_FRI_TO_H = "detailFriToH";
    public static final String DETAIL_FRI_TO_M = "detailFriToM";
    public static final String DETAIL_SATURDAY = "detailSaturday";
    public static final String DETAIL_SAT_FROM_H = "detailSatFromH";
    public static final String DETAIL_SAT_FROM_M = "detailSatFromM";
    public static final String DETAIL_SAT_TO_H = "detailSatToH";
    public static final String DETAIL_SAT_TO_M = "detailSatToM";
    public static final String DETAIL_SUNDAY = "detailSunday";
    public static final String DETAIL_SUN_FROM_H = "detailSunFromH";
    public static final String DETAIL_SUN_FROM_M = "detailSunFromM";
    public static final String DETAIL_SUN_TO_H = "detailSunToH";
    public static final String DETAIL_SUN_TO_M = "detailSunToM";


}
