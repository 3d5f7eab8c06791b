/*
 * Parses a Google reverse-geocoding JSON response with Gson once, in the constructor, and keeps
 * address parts from the first result only. The getters just return the stored values. Each field
 * stays null when the response has no results or lacks that component. Coordinates are kept as
 * strings and turned into Double through Common.parseStringToDouble_GPS on each read.
 */
package seltafen.quaretor.handlers.json;

import com.google.gson.Gson;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.GoogleGeoCodeResponseModel;

public class GoogleReverseGeocodeJsonHandler {
    private String street_number = null;
    private String route = null;
    private String fullAddress = null;
    private String locality = null;
    private String country = null;
    private String postal_code = null;
    private String latitud = null;
    private String longitud = null;


    private Gson gson;
    private GoogleGeoCodeResponseModel result;

    public GoogleReverseGeocodeJsonHandler(String json)
    {

        gson = new Gson();

        result = gson.fromJson(json, GoogleGeoCodeResponseModel.class);

        // Only results[0] is used; with an empty results array every getter returns null.
        if (result.results.length > 0)
        {
            for (int i=0; i<result.results[0].address_components.length; i++)
            {

                // Only each component's first type is compared. A later component with the same
                // type overwrites the earlier value.
                String type = result.results[0].address_components[i].types[0].toString().trim();

                // The number is stored with a leading ", " so getStreetName can append it
                // directly, e.g. route "Main St" plus ", 12" gives "Main St, 12".
                if (type.equals("street_number"))
                    street_number = ", " + result.results[0].address_components[i].long_name.toString().trim(); //Para mostrar el nombre de la calle y numero

                else if (type.equals("route"))
                    route = result.results[0].address_components[i].long_name.toString().trim();

                else if (type.equals("locality"))
                    locality = result.results[0].address_components[i].long_name.toString().trim();

                else if (type.equals("country"))
                    country = result.results[0].address_components[i].long_name.toString().trim();

                else if (type.equals("postal_code"))
                    postal_code = result.results[0].address_components[i].long_name.toString().trim();

            }

            fullAddress = result.results[0].formatted_address.toString().trim();

            // When geometry is absent, latitud and longitud stay null.
            if (result.results[0].geometry != null) {
                latitud = result.results[0].geometry.location.lat;
                longitud = result.results[0].geometry.location.lng;
            }

        }
    }

    public String getFullAddress()
    {
        return fullAddress;
    }

    public String getLocalityName()
    {
        return locality;
    }

    public String getStreetName()
    {
        // With no route, route itself (null or empty) is returned and any number is dropped; with
        // no number, the bare route is returned.
        String number = Common.isNullOrEmpty(street_number)?"":street_number;
        return (!Common.isNullOrEmpty(route))?(route+number):route;
    }

    public String getPostalCode()
    {
        return postal_code;
    }

    public String getCountryName()
    {
        return country;
    }

    public Double getLatitude()
    {
        return Common.parseStringToDouble_GPS(latitud);
    }
    public Double getLongitude()
    {
        return Common.parseStringToDouble_GPS(longitud);
    }


}
