// Stand-in for the platform's geocoding backend (Robolectric shadow of android.location.Geocoder): answers from stubs/geocoder.csv.
package stubs.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers Geocoder lookups from stubs/geocoder.csv, re-read on every call: the nearest rows by
 * distance, or the rows whose address line or locality contains the name.
 */
@Implements(Geocoder.class)
public class GeocoderBackend {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Unlike Geocoder, nothing rejects a latitude outside -90..90 or a longitude outside
        // -180..180 with IllegalArgumentException.
        double scale = Math.cos(Math.toRadians(latitude));
        List<Address> addresses = readAddresses();
        addresses.sort(Comparator.comparingDouble(a -> Math.pow(a.getLatitude() - latitude, 2)
                + Math.pow((a.getLongitude() - longitude) * scale, 2)));
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String text = locationName.trim().toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Address address : readAddresses()) {
            if (found.size() < maxResults && (address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(text)
                    || address.getLocality().toLowerCase(Locale.ROOT).contains(text))) {
                found.add(address);
            }
        }
        return found;
    }

    private static List<Address> readAddresses() throws IOException {
        List<Address> addresses = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/geocoder.csv"), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (line.startsWith("#") || f.length < 8) {
                continue;
            }
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, f[0]);
            address.setLocality(f[1]);
            address.setPostalCode(f[2]);
            address.setAdminArea(f[3]);
            address.setCountryCode(f[4]);
            address.setCountryName(f[5]);
            address.setLatitude(Double.parseDouble(f[6]));
            address.setLongitude(Double.parseDouble(f[7]));
            addresses.add(address);
        }
        return addresses;
    }
}
