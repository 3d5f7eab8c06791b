/*
 * Plain JUnit checks, with no Android runner, of the helpers that turn server replies into values.
 * They cover a wrapped, entity-escaped XML list, bare and wrapped status codes, a numeric field
 * left empty, and route polyline decoding.
 */
package quaretor.taxistapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.google.android.gms.maps.model.LatLng;

import seltafen.quaretor.helpers.GoogleDirections;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.XmlParserMethods;
import seltafen.quaretor.models.ServiceMainModel;
import seltafen.quaretor.models.TaxiStopModel;

/** The reply shapes of the server that every job parses (notes/server-protocol.md §2). */
public class ReplyRulesTest {
    /**
     * Opening tag of the serialization wrapper. Replies put their XML inside it escaped, so inner
     * tags arrive as &lt; and &gt; entities.
     */
    private static final String WRAP = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">";

    /**
     * The list root carries its own namespace, and the second model has only GfaCode. The parser
     * must still yield two models, leaving the missing fields of the second unset.
     */
    @Test
    public void wrappedEscapedListParsesThroughNamespaceAwareHandlers() {
        String body = WRAP + "&lt;ArrayOfServiceMainModel xmlns=\"http://schemas.datacontract.org/2004/07/Gfa\"&gt;"
                + "&lt;ServiceMainModel&gt;&lt;GfaCode&gt;41&lt;/GfaCode&gt;&lt;FlowState&gt;EN_CURSO&lt;/FlowState&gt;"
                + "&lt;StartLatitude&gt;39.47&lt;/StartLatitude&gt;&lt;StartLongitude&gt;-0.38&lt;/StartLongitude&gt;&lt;/ServiceMainModel&gt;"
                + "&lt;ServiceMainModel&gt;&lt;GfaCode&gt;42&lt;/GfaCode&gt;&lt;/ServiceMainModel&gt;"
                + "&lt;/ArrayOfServiceMainModel&gt;</string>";
        ArrayList<ServiceMainModel> services = XmlParserMethods.readXmlServicesMainDetail(body);
        assertEquals(2, services.size());
        assertEquals("41", services.get(0).GfaCode);
        assertEquals("EN_CURSO", services.get(0).FlowState);
        // StartLongitude is parsed as a double, so it is compared within a tolerance.
        assertEquals(-0.38, services.get(0).StartLongitude, 1e-9);
        assertEquals("42", services.get(1).GfaCode);
    }

    @Test
    public void statusCodesReadBareAndWrapped() {
        // A bare code comes back unchanged, while a code inside the int form of the wrapper comes
        // back as its inner text.
        assertEquals("-1100", HttpConnections.getServerResponse("-1100"));
        assertEquals("0", HttpConnections.getServerResponse(WRAP.replace("string", "int") + "0</int>"));
        // repararXML removes the wrapper and unescapes the entities, leaving the inner XML.
        assertEquals("<a>1</a>", HttpConnections.repararXML(WRAP + "&lt;a&gt;1&lt;/a&gt;</string>"));
    }

    /**
     * With Latitude "39.4" the stop parses. With Latitude empty, the whole list comes back empty
     * rather than just that one stop.
     */
    @Test
    public void emptyStrictNumberAbortsTheDocument() {
        String stop = "<ArrayOfTaxiStopModel><TaxiStopModel><Code>7</Code><Name>Norte</Name>"
                + "<GeolocationCenter><Latitude>%s</Latitude><Longitude>-0.38</Longitude></GeolocationCenter>"
                + "</TaxiStopModel></ArrayOfTaxiStopModel>";
        ArrayList<TaxiStopModel> ok = XmlParserMethods.readXmlTaxiStopDetail("<s>" + String.format(stop, "39.4") + "</s>");
        assertEquals("Norte", ok.get(0).Name);
        assertTrue(XmlParserMethods.readXmlTaxiStopDetail("<s>" + String.format(stop, "") + "</s>").isEmpty());
    }

    @Test
    public void routePolylineDecodesToDegrees() {
        // The test expects the encoded string to decode into two points with these coordinates.
        ArrayList<LatLng> route = new GoogleDirections().decodePoly("_p~iF~ps|U_ulLnnqC");
        assertEquals(38.5, route.get(0).latitude, 1e-9);
        assertEquals(-120.2, route.get(0).longitude, 1e-9);
        assertEquals(40.7, route.get(1).latitude, 1e-9);
        assertEquals(-120.95, route.get(1).longitude, 1e-9);
    }
}
