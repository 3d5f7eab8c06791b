/*
 * Reads a SAX stream of GeolocationEntityModel elements, each holding GeolocationModel points,
 * into a list of entity models. startElement opens capture for fourteen leaf names, and characters
 * fills a shared buffer. endElement stores the buffered text in the matching string field. Closing
 * a GeolocationModel appends a point built from the nine point fields to a pending list and resets
 * those fields. Closing a GeolocationEntityModel builds an entity from the five entity fields plus
 * the pending list, then starts a new list. Leaves are told apart only by name, not by their
 * parent element, and every value stays a string.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.models.GeolocationEntityModel;
import seltafen.quaretor.models.GeolocationModel;

public class GeoLocationEntitiesXmlHandler extends DefaultHandler {
    /**
     * These entity-level values keep their text across all points inside an entity. They are reset
     * only when the entity closes.
     */
    private String m_businessCode = "";
    private String m_flowType = "";
    private String m_gfaCode = "";
    private String m_flowState = "";
    private String m_mapEntity = "";
    /**
     * These point-level values are passed to GeolocationModel unparsed and reset after each point
     * closes. A later point without, say, Speed gets an empty string.
     */
    private String m_latitude = "";
    private String m_longitude = "";
    private String m_status = "";
    private String m_date = null;
    private String m_medium = "";
    private String m_accuracy = "";
    private String m_speed = "";
    private String m_altitude = "";
    private String m_bearing = "";

    private boolean m_isReady = false;
    /**
     * Holds the points of the entity being read. Each closing GeolocationModel adds to it, and the
     * whole list is handed to the entity when it closes.
     */
    private ArrayList<GeolocationModel> m_geolocations = null;
    /**
     * Holds the finished entities in the order their closing tags appear.
     */
    private ArrayList<GeolocationEntityModel> geolocationEntities = null;
    private StringBuilder m_builder = null;

    /**
     * The two lists and the buffer are created here. characters and endElement use them from the
     * first callback on.
     */
    public GeoLocationEntitiesXmlHandler() {
        super();
        this.m_geolocations =
                new ArrayList<>();
        this.geolocationEntities =
                new ArrayList<>();
        this.m_builder =
                new StringBuilder();
    }

    /**
     * Returns the handler's own list, so entities appear in it as they close during parsing.
     */
    public ArrayList<GeolocationEntityModel> getGeolocationEntities() {
        return this.geolocationEntities;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if(m_isReady) {
            this.m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Any element not in this chain, either wrapper included, switches capture off, so
        // whitespace between child tags is not added to a value.
        if(localName.equalsIgnoreCase("BusinessCode"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("FlowType"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("GfaCode"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("FlowState"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("MapEntity"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Latitude"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Longitude"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Status"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Date"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Medium"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Accuracy"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Speed"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Altitude"))
            this.m_isReady = true;
        else if(localName.equalsIgnoreCase("Bearing"))
            this.m_isReady = true;
        else
            this.m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // Entity and point leaves share one buffer. A leaf is assigned by its name alone, so an
        // entity-level value may appear before, between or after the points.
        if(localName.equalsIgnoreCase("BusinessCode"))
            this.m_businessCode = this.m_builder.toString();
        if(localName.equalsIgnoreCase("FlowType"))
            this.m_flowType = this.m_builder.toString();
        if(localName.equalsIgnoreCase("GfaCode"))
            this.m_gfaCode = this.m_builder.toString();
        if(localName.equalsIgnoreCase("FlowState"))
            this.m_flowState = this.m_builder.toString();
        if(localName.equalsIgnoreCase("MapEntity"))
            this.m_mapEntity = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Latitude"))
            this.m_latitude = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Longitude"))
            this.m_longitude = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Status"))
            this.m_status = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Date"))
            this.m_date = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Medium"))
            this.m_medium = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Accuracy"))
            this.m_accuracy = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Speed"))
            this.m_speed = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Altitude"))
            this.m_altitude = this.m_builder.toString();
        if(localName.equalsIgnoreCase("Bearing"))
            this.m_bearing = this.m_builder.toString();

        // For example, an entity with two GeolocationModel children reaches its closing tag with
        // two points pending, in document order.
        if(localName.equalsIgnoreCase("GeolocationModel")) {
            this.m_geolocations.add(new GeolocationModel(
                    this.m_latitude,this.m_longitude,this.m_status,
                    this.m_date,this.m_medium,this.m_accuracy,
                    this.m_speed,this.m_altitude,this.m_bearing
            ));
            this.m_latitude = "";
            this.m_longitude = "";
            this.m_status = "";
            this.m_date = "";
            this.m_medium = "";
            this.m_accuracy = "";
            this.m_speed = "";
            this.m_altitude = "";
            this.m_bearing = "";
        }

        // A GeolocationModel that closes outside any entity still lands in the pending list and
        // goes to the next entity that closes.
        if(localName.equalsIgnoreCase("GeolocationEntityModel")) {
            this.geolocationEntities.add(new GeolocationEntityModel(
                    this.m_businessCode,this.m_flowType,this.m_flowState,
                    this.m_mapEntity,this.m_gfaCode,this.m_geolocations));

            this.m_businessCode = "";
            this.m_flowType = "";
            this.m_flowState = "";
            this.m_mapEntity = "";
            this.m_gfaCode = "";
            // A new list is assigned instead of clearing the old one, because the old list object
            // was just passed to the entity. Clearing it would empty that entity's points if the
            // model keeps the reference.
            this.m_geolocations = new ArrayList<>();
        }

        // Capture ends at every closing tag and the buffer is emptied, so each value is only the
        // text between its own tags.
        this.m_isReady = false;

        if(this.m_builder != null)
            this.m_builder.setLength(0);
    }
}
