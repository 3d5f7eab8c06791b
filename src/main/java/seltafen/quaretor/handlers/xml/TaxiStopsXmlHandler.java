/*
 * Builds a list of TaxiStopModel objects from a SAX parse. startElement marks which text-bearing
 * elements are open and which containers enclose them. characters collects that text into one
 * shared buffer, and endElement stores it into the current stop or geolocation before emptying the
 * buffer. The ParentArea, GeolocationCenter and GeoOrderModel flags decide where shared leaf names
 * such as Code, Flow, Latitude and Longitude are written. A stop joins the result only when its
 * TaxiStopModel element closes, and names are compared case-insensitively against localName, never
 * qName.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.models.GeoOrderModel;
import seltafen.quaretor.models.TaxiStopModel;

public class TaxiStopsXmlHandler extends DefaultHandler {

    // fields xml
    private GeoOrderModel m_geoOrderModel = null;
    /**
     * Context flags: each is set on its container's opening tag and cleared on its closing tag, so
     * a leaf inside that container is routed to the right object.
     */
    private boolean m_isParentArea = false;
    private boolean m_isGeoOrderModel = false;
    private boolean m_isGeolocationCenter = false;
    /**
     * True only between the start and end of a recognised leaf element; any other start tag clears
     * it, so whitespace between container tags never reaches the buffer.
     */
    private boolean m_isReady = false;
    private ArrayList<TaxiStopModel> m_taxiStops = null;
    /**
     * The stop being filled, replaced by a new instance at each TaxiStopModel start tag; every
     * leaf handler writes into it, so leaves must sit inside a TaxiStopModel element.
     */
    private TaxiStopModel m_taxiStop = null;
    private StringBuilder m_builder;

    public TaxiStopsXmlHandler() {
        m_taxiStops = new ArrayList<TaxiStopModel>();
        m_builder = new StringBuilder();
    }

    // getters
    public ArrayList<TaxiStopModel> getTaxiStopModel() {
        // Returns the very list the handler appends to, not a copy; startDocument does not clear
        // it, so reusing one handler for a second parse adds to the earlier results.
        return m_taxiStops;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (m_isReady) {
            // Every chunk is appended, as the parser may split one value into several.
            m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equalsIgnoreCase("TaxiStopModel")) {
            m_taxiStop = new TaxiStopModel();
        }
        else if (localName.equalsIgnoreCase("ParentArea")) {
            m_isParentArea = true;
        }
        else if (localName.equalsIgnoreCase("GeolocationCenter")) {
            m_isGeolocationCenter = true;
        }
        else if (localName.equalsIgnoreCase("GeoOrderModel")) {
            m_isGeoOrderModel = true;
            // A fresh object per element, so each GeoOrderModel later added to the stop's
            // Geolocations is distinct.
            m_geoOrderModel = new GeoOrderModel();
        }

        else if (localName.equalsIgnoreCase("Flow")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Code")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Name")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Latitude")) {
            m_isReady = true;
        }

        else if (localName.equalsIgnoreCase("Longitude")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Order")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Colour")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Priority")) {
            m_isReady = true;
        }

        else m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("ParentArea")) {
            m_isParentArea = false;
        }
        if (localName.equalsIgnoreCase("GeolocationCenter")) {
            m_isGeolocationCenter = false;
        }

        if (localName.equalsIgnoreCase("GeoOrderModel")) {
            m_taxiStop.Geolocations.add(m_geoOrderModel);
            m_isGeoOrderModel = false;

        }

        if (localName.equalsIgnoreCase("Flow")) {
            // Code and Flow go to ParentArea while inside a ParentArea element and to CurrentArea
            // otherwise; e.g. <ParentArea><Code>X</Code></ParentArea> sets ParentArea.Code to "X".
            if (m_isParentArea) m_taxiStop.ParentArea.Flow = m_builder.toString();
            else m_taxiStop.CurrentArea.Flow = m_builder.toString();
        }

        if (localName.equalsIgnoreCase("Code")) {
            if (m_isParentArea) m_taxiStop.ParentArea.Code = m_builder.toString();
            else m_taxiStop.CurrentArea.Code = m_builder.toString();
        }

        if (localName.equalsIgnoreCase("Name")) {
            m_taxiStop.Name = m_builder.toString();
        }

        if (localName.equalsIgnoreCase("Latitude")) {
            // GeolocationCenter is checked first, so a Latitude there sets the stop's own
            // position, one inside GeoOrderModel sets that geolocation's, and one anywhere else is
            // dropped; non-numeric text throws NumberFormatException out of the parse.
            if (m_isGeolocationCenter)
                m_taxiStop.Latitude = Double.parseDouble(m_builder.toString());
            else if(m_isGeoOrderModel)
                m_geoOrderModel.Latitude = Double.parseDouble(m_builder.toString());
        }

        if (localName.equalsIgnoreCase("Longitude")) {
            if (m_isGeolocationCenter)
                m_taxiStop.Longitude = Double.parseDouble(m_builder.toString());
            else if(m_isGeoOrderModel)
                m_geoOrderModel.Longitude = Double.parseDouble(m_builder.toString());
        }

        // Order is kept only inside a GeoOrderModel, and Integer.parseInt does not trim or accept
        // decimals, so " 2" or "2.0" throws NumberFormatException.
        if (localName.equalsIgnoreCase("Order"))
            if(m_isGeoOrderModel)
                m_geoOrderModel.Order = Integer.parseInt(m_builder.toString());

        if (localName.equalsIgnoreCase("Colour"))
            m_taxiStop.Colour = m_builder.toString();

        if (localName.equalsIgnoreCase("Priority"))
            m_taxiStop.Priority = m_builder.toString();

        if (localName.equalsIgnoreCase("TaxiStopModel")) {
            m_taxiStops.add(m_taxiStop);
        }
        // Runs after every end tag, recognised or not, so the next leaf starts from an empty
        // buffer and nothing is captured until another recognised leaf opens.
        m_isReady = false;
        if (m_builder != null) m_builder.setLength(0);
    }

}
