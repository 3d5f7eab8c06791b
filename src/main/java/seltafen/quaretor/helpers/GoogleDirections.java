package seltafen.quaretor.helpers;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.handlers.xml.GoogleDirectionsXmlHandler;
import seltafen.quaretor.models.RouteModel;

public class GoogleDirections
{
    /**
     * Returns null on the -100 or -101 HTTP error codes, on any parse failure and on any
     * exception, including null coordinates.
     */
    public RouteModel obtainPolyData(Context ctx, LatLng coordStart, LatLng coordFin, boolean siwalking)
    {
        try
        {
            double originLat = coordStart.latitude;
            double originLon = coordStart.longitude;
            double destLat = coordFin.latitude;
            double destLon = coordFin.longitude;

            // Si viene siendo caminando, tiene que ir toda la ruta caminando
            String mode = siwalking ? "&mode=walking" : "";

            // Coordinates go into the query through Double.toString, which always uses a dot as
            // the decimal separator whatever the locale.
            String url = "http://maps.google.com/maps/api/directions/xml?"
                    + "origin=" + Double.toString(originLat) + "," + Double.toString(originLon)
                    + "&destination=" + Double.toString(destLat) + "," + Double.toString(destLon)
                    + "&sensor=false" + mode;

            URI uri = new URI(url);

            String response = HttpConnections.doBasicHttpConnection(ctx, uri);

            // -100 and -101 are the error sentinels returned by HttpConnections instead of a body,
            // so a real body equal to either would be read as an error.
            if (response.equals(String.valueOf(ResultCodes.CONNECTION_ERROR)) || response.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED)))
            {
                // Error al obtener respuesta del Servicio Web
                return null;
            }
            else
            {
                // Respuesta correcta
                // Utilizaremos la api SAX2 de java para parsear el xml directamente y lograr un mejor rendimiento y flexibilidad

                // Obtenemos un "parser SAX suministrado por Android" que nos proporcione un objeto XMLReader compatible con SAX2
                SAXParserFactory factoria = SAXParserFactory.newInstance();
                factoria.setNamespaceAware(true);
                SAXParser parser = factoria.newSAXParser();
                XMLReader procesadorXML = parser.getXMLReader();

                // No se resuelven entidades externas de la respuesta
                try
                {
                    // Each feature is set on its own line; a parser that rejects the first throws
                    // before the second is tried.
                    procesadorXML.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    procesadorXML.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException ex)
                {
                    // El parser no admite estas opciones
                }

                byte[] arrayBytes = response.getBytes("UTF-8");

                // The bytes are encoded as UTF-8 here but the reader decodes them with the
                // platform default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(arrayBytes));

                InputSource inputSource = new InputSource(inputStreamReader);

                // Establecemos nuestro "manipulador de contenido" para las llamadas en los eventos
                GoogleDirectionsXmlHandler manejadorXML = new GoogleDirectionsXmlHandler();
                procesadorXML.setContentHandler(manejadorXML);
                // Iniciamos el parsing del XML
                procesadorXML.parse(inputSource);

                // Por último, obtenemos los resultados a través del objeto handler
                return manejadorXML.getRecorrido();

            }
        }
        catch (Exception ex)
        {
            return null;
        }
    }


    /**
     * Decodes an encoded polyline: each point is two zigzag varints of 5-bit chunks offset by 63,
     * stored as deltas from the previous point.
     */
    public ArrayList<LatLng> decodePoly(String encoded)
    {
        int len = encoded.length();

        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len)
        {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Bit 0x20 marks that another chunk follows; a string cut off in the middle of a
                // value throws StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag: an odd result is negative, e.g. result 3 gives ~1 = -2 and result 4 gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // lat and lng are the summed values in units of 1e-5 degrees.
            LatLng p = new LatLng(lat / 1E5, lng / 1E5);
            poly.add(p);
        }

        return poly;
    }
}
