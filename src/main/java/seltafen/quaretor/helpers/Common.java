/*
 * Gathers stateless static helpers. They cover date and time formatting and conversion between the
 * device zone and UTC or server formats, and parsing strings to values with fixed fallbacks.
 * Others query Android for connectivity, the Wi-Fi MAC address and the phone number, map a service
 * status code to a label and color, compute a great-circle distance and check an email pattern. No
 * method keeps shared state, and each builds its own SimpleDateFormat per call, so no formatter is
 * shared between threads. The parse helpers rely on isNullOrEmpty, and the server-time conversions
 * format a date and then parse it back through parseStringToDateTime.
 */
package seltafen.quaretor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seltafen.quaretor.R;
import seltafen.quaretor.configuration.AppConfig;

public class Common {

    /**
     * Reads date in the device's current zone with pattern_original under the default locale, then
     * writes the same instant in UTC with pattern_utc under Locale.US; on a device fixed at UTC+2,
     * "10:00" with "HH:mm" both ways gives "08:00". Unparsable input returns "".
     */
    public static String convertLocalTimeToUtc(String date, String pattern_utc, String pattern_original) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        SimpleDateFormat utc = new SimpleDateFormat(pattern_utc, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat original = new SimpleDateFormat(pattern_original);
        original.setTimeZone(tz);

        try {
            Date date_original = original.parse(date);
            return utc.format(date_original);
        } catch (ParseException e) { return ""; }
    }

    /**
     * The reverse of convertLocalTimeToUtc, with both formatters under Locale.US: on a device
     * fixed at UTC+2, "08:00" read as UTC comes back as "10:00"; unparsable input returns "".
     */
    public static String convertUtcTimeToLocal(String date, String pattern_utc, String pattern_local) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        SimpleDateFormat utc = new SimpleDateFormat(pattern_utc, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat local = new SimpleDateFormat(pattern_local, Locale.US);
        local.setTimeZone(tz);

        try {
            Date date_utc = utc.parse(date);
            return local.format(date_utc);
        } catch (ParseException e) { return ""; }
    }

    /**
     * Formats the current moment in the device zone under the default locale; an invalid pattern
     * throws IllegalArgumentException from SimpleDateFormat.
     */
    public static String getDatetime(String pattern) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(tz);

        Date date = new Date();
        return sdf.format(date);
    }

    public static String getDateNow() {
        String ret = "";
        Calendar c = GregorianCalendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; day and month are zero-padded by hand, so
        // day 5 of the third month begins "05/03/" before the year.
        ret = (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : String.valueOf(c.get(Calendar.DAY_OF_MONTH))) + "/" +
                (c.get(Calendar.MONTH) + 1 < 10 ? "0" + String.valueOf(c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1)) + "/" +
                String.valueOf(c.get(Calendar.YEAR));
        return ret;
    }

    public static String getTimeNow() {
        String ret = "";
        Calendar c = GregorianCalendar.getInstance();
        // HOUR_OF_DAY gives a 24-hour clock and both parts are zero-padded, so 9:07 in the morning
        // gives "09:07" and in the evening "21:07".
        ret = (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) : String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":" +
                (c.get(Calendar.MINUTE) < 10 ? "0" + String.valueOf(c.get(Calendar.MINUTE)) : String.valueOf(c.get(Calendar.MINUTE)));
        return ret;
    }

    public static boolean validateDateTime(String date, String time) {
        Date date1, date2;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        // Strict parsing rejects out-of-range fields such as a 31st of February or hour 25, which
        // then return false through the catch.
        sdf.setLenient(false);

        // Formatting now and parsing it back drops the seconds, so the comparison works to the
        // minute: at 14:30:45, a time of 14:30 today still counts as not past.
        String currentDateandTime = sdf.format(new Date());

        try {
            date1 = sdf.parse(date + " " + time);
            date2 = sdf.parse(currentDateandTime);
        } catch (Exception e) {
            return false;
        }

        // True when the given moment is the current minute or later; past moments and any parse
        // failure give false.
        return !date2.after(date1);
    }

    public static boolean isConnected(Context context) {
        boolean connected = false;
        // Returns true if any network of type WIFI or MOBILE is both connected and available; a
        // null service or no such network gives false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            for (NetworkInfo ni : mConnectivityManager.getAllNetworkInfo()) {
                if ((ni.getTypeName().equalsIgnoreCase("WIFI") || ni.getTypeName().equalsIgnoreCase("MOBILE")))
                    if (ni.isConnected() && ni.isAvailable())
                        connected = true;
            }
        }

        return connected;
    }

    public static String getUniqueIDDevice(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // Returns the hardware address string that WifiInfo reports for the current Wi-Fi
        // connection.
        return wifiInf.getMacAddress();
    }

    public static String getMyPhoneNumber(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null, which is turned into "" so callers always get a string.
        String ph = tMgr.getLine1Number();
        if (ph != null) {
            return ph;
        }
        return "";
    }

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " gives true, as does null.
        if (str == null || str.trim().equals("")) return true;
        return false;
    }

    public static boolean parseStringToBoolean(String str) {
        // Only exact values map: "0" and "false" to false, and "1", "true" and "checked" to true,
        // with words compared ignoring case. Input is not trimmed, so " true" and unknown text
        // such as "yes" give false.
        if (isNullOrEmpty(str)) return false;
        if (str.equals("0")) return false;
        if (str.toLowerCase().equals("false")) return false;
        if (str.equals("1")) return true;
        if (str.toLowerCase().equals("true")) return true;
        if (str.toLowerCase().equals("checked")) return true;
        return false;
    }

    public static double parseStringToDouble_GPS(String str) {
        // Blank text gives Double.MIN_VALUE, the no-coordinate marker UsersXmlHandler also starts
        // from; non-numeric text throws NumberFormatException.
        if (isNullOrEmpty(str)) return Double.MIN_VALUE;
        return Double.parseDouble(str);
    }

    public static double parseStringToDouble(String str) {
        // Blank gives 0.0, so a missing number can't be told from a real zero; bad text still
        // throws NumberFormatException.
        if (isNullOrEmpty(str)) return 0.00;
        return Double.parseDouble(str);
    }

    public static int parseStringToInt(String str) {
        // Blank gives 0; Integer.parseInt does not trim or accept decimals, so " 5" or "5.0"
        // throws NumberFormatException.
        if (isNullOrEmpty(str)) return 0;
        return Integer.parseInt(str);
    }

    public static Date parseStringToDateTime(String str) {
        Date ret = null;
        // Parses with AppConfig.serverDateTimeFormat in the default zone and locale; any failure,
        // including null input, returns null rather than throwing.
        SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.serverDateTimeFormat);
        try {
            ret = sdf.parse(str);
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public static Date parseStringToDateTime(String str, String pattern_original) {
        Date ret = null;
        // Same as the one-argument form but with the caller's pattern; failure or null input gives
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern_original);
        try {
            ret = sdf.parse(str);
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public static String readDateTimeToFormatString(Date datetime) {
        String ret = "";
        // Formats with AppConfig.localDateTimeFormat and returns "" instead of throwing when
        // formatting fails, e.g. for a null date.
        SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.localDateTimeFormat);
        try {
            ret = sdf.format(datetime);
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public static String readDateToFormatString(Date datetime) {
        String ret = "";
        // Day-first date with a four-digit year in the default zone; failure, such as a null date,
        // gives "".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            ret = sdf.format(datetime);
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public static String readTimeToFormatString(Date datetime) {
        String ret = "";
        // 24-hour time to the minute in the default zone; failure gives "".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            ret = sdf.format(datetime);
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public static Map<String, String> getServiceStatus(Context ctx, String statusInput) {
        Map<String, String> data = new HashMap<String, String>();
        // statusInput is the receiver of each equals call, so it must not be null. Each known code
        // puts the localized label under STATUS and the resolved color int as a decimal string
        // under COLOR. An opaque color has its top bit set and prints negative, e.g. 0xFFFFFFFF as
        // "-1", so readers must use Integer.parseInt.
        if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.PEN_ASIGNAR)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_PEN_ASIGNAR));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_PEN_ASIGNAR)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.PEN_RECOGER)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_PEN_RECOGER));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_PEN_RECOGER)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.EN_CURSO)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_EN_CURSO));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_EN_CURSO)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.FINALIZADO)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_FINALIZADO));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_FINALIZADO)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.CANCELADO)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_CANCELADO));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_CANCELADO)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.FUTURE_ASSIGN)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_FUTURE_ASSIGN));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_FUTURE_ASSIGN)));
        } else if (statusInput.equals(GfaInfraestructure.ServiceFlowStatus.FUTURE_CONFIRM)) {
            data.put("STATUS", ctx.getResources().getString(R.string.Service_FUTURE_CONFIRM));
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.status_FUTURE_CONFIRM)));
        } else {
            // Unknown codes get an empty label together with the white color resource.
            data.put("STATUS", "");
            data.put("COLOR", Integer.toString(ctx.getResources().getColor(R.color.white)));
        }

        return data;
    }

    public static long getDifferenceOfDatesInMinutes(Date dateStart, Date dateStop) {
        long diff = -1;
        // Null on either side gives -1, a value a real result can't take, since the difference
        // below is absolute.
        if(dateStart==null||dateStop==null) return diff;
        try {
            //milliseconds
            diff = Math.abs(dateStart.getTime() - dateStop.getTime());
            // Integer division truncates, so 150,000 ms gives 2 minutes; swapping the arguments
            // gives the same result.
            diff = diff / 1000 / 60;
        } catch (Exception e) {
        }
        return diff;
    }

    public static boolean isValidEmailAddress(String email) {

        if (Common.isNullOrEmpty(email)) return false;

        String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static void setZ(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation is raised only from API 21, where View.setZ exists; older devices keep
                // their default drawing order, and any exception is ignored.
                view.setZ(2000);
            }
        } catch (Exception e) {
        }
    }

    public static double meters(double degreeX0_Lat, double degreeY0_Lon, double degreeX1_Lat, double degreeY1_Lon) {
        //Returns the distance in meters between 2 points as computed by the spherical law of cosinus
        //Conversions to radians
        if(Double.isNaN(degreeX0_Lat) || Double.isNaN(degreeY0_Lon) || Double.isNaN(degreeX1_Lat) || Double.isNaN(degreeY1_Lon)) return 0;
        // 0.017453292519943295 is π/180, turning degrees into radians; the longitude difference is
        // converted the same way inside the cosine below.
        double x0 = degreeX0_Lat * 0.017453292519943295;
        double x1 = degreeX1_Lat * 0.017453292519943295;

        //Spherical law of cosinus (Earth radius = 6370693.485653059 m)
        double distance = 6370693.485653059 * Math.abs(
                Math.acos(
                        Math.sin(x0) * Math.sin(x1) + Math.cos(x0) * Math.cos(x1) * Math.cos((degreeY0_Lon - degreeY1_Lon) * 0.017453292519943295)
                )
        );
        // Rounding can push the acos argument just above 1 for identical or very close points,
        // giving NaN, which returns 0. Two points one degree of latitude apart on the same
        // meridian come out near 111,190 m.
        if(Double.isNaN(distance)) return 0;
        return distance;
    }



    public static Date convertServerTimeToLocal(Date date, String pattern_original, String pattern_local) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        SimpleDateFormat original = new SimpleDateFormat(pattern_original, Locale.US);
        original.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIMEZONE));

        SimpleDateFormat local = new SimpleDateFormat(pattern_local, Locale.US);
        local.setTimeZone(tz);

        String date_local = convertDateTimeFormat(date, original, local);
        // Returns null if the formatted text can't be parsed back with pattern_local, since
        // parseStringToDateTime catches the error.
        return parseStringToDateTime(date_local, pattern_local);
    }

    public static Date convertLocalTimeToServer(Date date, String pattern_original, String pattern_local) {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        SimpleDateFormat original = new SimpleDateFormat(pattern_original, Locale.US);
        original.setTimeZone(TimeZone.getTimeZone(AppConfig.SERVER_TIMEZONE));

        SimpleDateFormat local = new SimpleDateFormat(pattern_local, Locale.US);
        local.setTimeZone(tz);

        String date_original = convertDateTimeFormat(date, local, original);
        // Returns null if the formatted text can't be parsed back with pattern_original, since
        // parseStringToDateTime catches the error.
        return parseStringToDateTime(date_original, pattern_original);
    }

    private static String convertDateTimeFormat(Date date, SimpleDateFormat original, SimpleDateFormat format_result) {
        return format_result.format(date);
    }

}
