/*
 * Looks up a postal address for coordinates, or coordinates for an address text, through Android's
 * platform geocoder with English results. It keeps the first match's parts in instance fields that
 * the getters read back. Each lookup overwrites every field. On a match the text parts are set,
 * using an empty string where the platform gave none, and joined into a full address. No match or
 * any exception resets the text to null and the coordinates to Double.MIN_VALUE. The Location
 * overload only unpacks its argument and delegates to the LatLng one.
 */
package seltafen.quaretor.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class Geocoder
{
    /**
     * Null before any lookup and after a failed one; after a match each part is non-null, possibly
     * empty.
     */
    private String m_localityName = null;
    private String m_streetName = null;
    private String m_fullAddress = null;
    private String m_postalCode = null;
    private String m_countryName = null;


    /**
     * Double.MIN_VALUE stands for no coordinates; it is the smallest positive double, not a
     * negative number, so callers must compare against that constant.
     */
    private Double m_latitude = Double.MIN_VALUE;
    private Double m_longitude = Double.MIN_VALUE;

    public String getLocality(){
        return m_localityName;
    }
    public String getStreet(){
        return m_streetName;
        }
    public String getFullAddress(){
        return m_fullAddress;
    }
    public String getPostalCode(){
        return m_postalCode;
    }
    public String getCountry(){
        return m_countryName;
        }

    public Double getLatitude(){
        return m_latitude;
    }
    public Double getLongitude(){
        return m_longitude;
    }

    public void reverseGeocode(Context ctx, Location loc)
    {
        // A null location returns without touching any field, so the results of an earlier lookup
        // stay readable.
        if (loc == null) { return; }

        reverseGeocode(ctx, new LatLng(loc.getLatitude(), loc.getLongitude()));

    }

    /**
     * A null coords throws inside the try and ends in the catch, which resets all fields.
     */
    public void reverseGeocode(Context ctx, LatLng coords)
    {
        try {

            android.location.Geocoder geocoder = new android.location.Geocoder(ctx, Locale.ENGLISH);

            // Stored before the lookup, so after a match the coordinates are the ones passed in,
            // not the matched address's position.
            m_latitude = coords.latitude;
            m_longitude = coords.longitude;

            // Asks for at most one result; a platform I/O failure throws IOException and ends in
            // the catch.
            List<Address> listAddresses = geocoder.getFromLocation(
                    m_latitude,
                    m_longitude,
                    1);

            if (listAddresses != null && listAddresses.size() > 0) {

                Address addr = listAddresses.get(0);

                m_localityName = Common.isNullOrEmpty(addr.getLocality()) ? "" : addr.getLocality();
                m_streetName = Common.isNullOrEmpty(addr.getAddressLine(0)) ? "" : addr.getAddressLine(0);
                m_postalCode = Common.isNullOrEmpty(addr.getPostalCode()) ? "" : addr.getPostalCode();
                m_countryName = Common.isNullOrEmpty(addr.getCountryName()) ? "" : addr.getCountryName();

                // Each part fills one slot: street S, postal code P, locality L and country C give
                // "S P, L, C", and with all parts empty the result is " , , ".
                m_fullAddress = String.format("%s %s, %s, %s", m_streetName, m_postalCode, m_localityName, m_countryName);

            } else {

                m_localityName = null;
                m_streetName = null;;
                m_fullAddress = null;
                m_postalCode = null;
                m_countryName = null;

                m_latitude = Double.MIN_VALUE;
                m_longitude = Double.MIN_VALUE;
            }

        } catch (Exception ex) {
            m_localityName = null;
            m_streetName = null;
            m_fullAddress = null;
            m_postalCode = null;
            m_countryName = null;

            m_latitude = Double.MIN_VALUE;
            m_longitude = Double.MIN_VALUE;
        }
    }


    /**
     * Forward lookup from free text; a null text makes the platform geocoder throw
     * IllegalArgumentException, which the catch turns into the reset state.
     */
    public void geocode(Context ctx, String location)
    {
        try
        {
            android.location.Geocoder geo = new android.location.Geocoder(ctx, Locale.ENGLISH);

            List<Address> direcciones = geo.getFromLocationName(location, 1);

            if (direcciones != null && direcciones.size() > 0)
            {
                Address addr= direcciones.get(0);

                m_localityName = Common.isNullOrEmpty(addr.getLocality()) ? "" : addr.getLocality();
                m_streetName = Common.isNullOrEmpty(addr.getAddressLine(0)) ? "" : addr.getAddressLine(0);
                m_postalCode = Common.isNullOrEmpty(addr.getPostalCode()) ? "" : addr.getPostalCode();
                m_countryName = Common.isNullOrEmpty(addr.getCountryName()) ? "" : addr.getCountryName();

                m_fullAddress = String.format("%s %s, %s, %s", m_streetName, m_postalCode, m_localityName, m_countryName);

                // Here the coordinates come from the matched address, unlike in reverseGeocode.
                m_latitude = addr.getLatitude();
                m_longitude = addr.getLongitude();
            }
            else
            {
                m_localityName = null;
                m_streetName = null;;
                m_fullAddress = null;
                m_postalCode = null;
                m_countryName = null;

                m_latitude = Double.MIN_VALUE;
                m_longitude = Double.MIN_VALUE;
            }

        }
        catch (Exception ex)
        {
            m_localityName = null;
            m_streetName = null;
            m_fullAddress = null;
            m_postalCode = null;
            m_countryName = null;

            m_latitude = Double.MIN_VALUE;
            m_longitude = Double.MIN_VALUE;
        }

    }

}
