/*
 * Collects a flat list of ServiceMainModel objects from a SAX event stream. startElement turns
 * text capture on for thirteen known field element names and off for every other tag. characters
 * appends captured text to one shared StringBuilder. endElement converts that text into the
 * matching pending field, then empties the buffer and clears the flag. A ServiceMainModel end tag
 * turns the pending fields into a new model in the list and resets them to their declared
 * defaults, so the list is complete only once the parse has finished.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.ServiceMainModel;

public class ServicesBasicXmlHandler extends DefaultHandler {

    /**
     * Output list, created once in the constructor and only appended to, never cleared, so it
     * holds every record from every document this handler has parsed.
     */
    private ArrayList<ServiceMainModel> services = null;
    /* Values of the service currently being parsed. */
    private String m_businessCode = null;
    private String m_flowType = null;
    private String m_gfaCode = null;
    private String m_flowState = null;
    private Date m_createdDateTime = null;
    /**
     * Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not a negative number; a
     * coordinate keeps it when the record has no element for it.
     */
    private double m_startLatitude = Double.MIN_VALUE;
    private double m_startLongitude = Double.MIN_VALUE;
    private String m_startAddress = null;
    private String m_startCity = null;
    private String m_startPostalCode = null;
    private String m_startState = null;
    private String m_startCountry = null;
    private boolean m_isDelayed = false;

    /**
     * One reused buffer for the current field's text: characters may deliver a value in several
     * chunks, so the text builds up here and is read only at the end tag.
     */
    private StringBuilder m_builder;

    /**
     * True only between the start tag of a known field and the next start or end tag, so
     * whitespace between elements never reaches the buffer.
     */
    private boolean m_isReady = false;

    public ServicesBasicXmlHandler() {
        services = new ArrayList<ServiceMainModel>();
        m_builder = new StringBuilder();
    }

    // Accessor to obtain the collectins of services obtained
    public ArrayList<ServiceMainModel> getServices() {
        // Returns the handler's own list rather than a copy, so further parsing with this handler
        // changes what the caller holds.
        return services;
    }

    @Override
    public void startDocument() throws SAXException {
        // Only delegates: pending fields and the list carry over if one handler parses several
        // documents.
        super.startDocument();
    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        // Example: the text 12.5 may arrive as 12 and then .5; both are appended, and endElement
        // reads 12.5.
        super.characters(buffer, start, length);

        // Here we get the XML values
        if (this.m_isReady) {// Only while inside a node we want to read
            // we append the built value in the buffer to get the whole value
            this.m_builder.append(buffer, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every start tag sets the flag one way or the other, comparing localName with the names
        // below without regard to case.
        super.startElement(uri, localName, qName, attributes);

        // We check the code region to get in the xml file
        if (localName.equalsIgnoreCase("BusinessCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("FlowType")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("GfaCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("FlowState")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("CreatedDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartLatitude")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartLongitude")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartAddress")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartCity")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartPostalCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartState")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("StartCountry")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("IsDelayed")) {
            this.m_isReady = true;
        } else {
            // Example of the edge case: <BusinessCode>AB<x/>CD</BusinessCode> stores an empty
            // string, because x turns capture off, its end tag clears AB, and CD is never
            // captured.
            this.m_isReady = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // According to the code, we store the correct data
        if (localName.equalsIgnoreCase("BusinessCode")) {
            this.m_businessCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("FlowType")) {
            this.m_flowType = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("GfaCode")) {
            this.m_gfaCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("FlowState")) {
            this.m_flowState = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("CreatedDateTime")) {
            // A record with no CreatedDateTime element passes null to the model.
            this.m_createdDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("StartLatitude")) {
            this.m_startLatitude = Common.parseStringToDouble_GPS(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("StartLongitude")) {
            this.m_startLongitude = Common.parseStringToDouble_GPS(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("StartAddress")) {
            this.m_startAddress = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("StartCity")) {
            this.m_startCity = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("StartPostalCode")) {
            this.m_startPostalCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("StartState")) {
            this.m_startState = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("StartCountry")) {
            this.m_startCountry = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("IsDelayed")) {
            this.m_isDelayed = Common.parseStringToBoolean(this.m_builder.toString());
        }
        // The argument order must match the ServiceMainModel constructor; flow state is passed
        // ahead of m_gfaCode here.
        if(localName.equalsIgnoreCase("ServiceMainModel")){
            // we add the models according to the parser data
            // The model is built only when a closing ServiceMainModel tag arrives. Fields that
            // appear after the last such tag are parsed but never added.
            this.services.add(new ServiceMainModel(
                    this.m_businessCode,
                    this.m_flowType,
                    this.m_flowState,
                    this.m_gfaCode,
                    this.m_createdDateTime,
                    this.m_startLatitude,
                    this.m_startLongitude,
                    this.m_startAddress,
                    this.m_startCity,
                    this.m_startPostalCode,
                    this.m_startState,
                    this.m_startCountry,
                    this.m_isDelayed));
            // Clean the resources for the new objects
            this.m_businessCode = null;
            this.m_flowType = null;
            this.m_gfaCode = null;
            this.m_flowState = null;
            this.m_createdDateTime = null;
            // Resetting to the declared defaults keeps one record's values out of the next; a
            // second record without StartCity gets null, not the first record's city.
            this.m_startLatitude = Double.MIN_VALUE;
            this.m_startLongitude = Double.MIN_VALUE;
            this.m_startAddress = null;
            this.m_startCity = null;
            this.m_startPostalCode = null;
            this.m_startState = null;
            this.m_startCountry = null;
            this.m_isDelayed = false;
        }
        // Clear all the data from the used elements
        // Make the flag to false to read a new value
        this.m_isReady = false;
        // Emptying the buffer in place at every end tag, container tags included, keeps each
        // field's text separate from the next.
        if (this.m_builder != null) {
            this.m_builder.setLength(0);
        }
    }
}
