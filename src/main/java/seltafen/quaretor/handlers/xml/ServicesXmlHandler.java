/*
 * Builds a list of ServiceDetailsModel objects from a SAX event stream. Each record holds start
 * and end location fields, five date-times, five boolean flags and several text fields.
 * startElement turns text capture on for thirty-six known field element names and off for every
 * other tag, and characters appends captured text to one shared StringBuilder. endElement converts
 * that text into the matching pending field, converting dates, coordinates and flags through
 * Common helpers, then empties the buffer and clears the flag. A ServiceDetailsModel end tag turns
 * the pending fields into a model appended to the list and resets them, so the list is complete
 * only after the parse ends.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.ServiceDetailsModel;

public class ServicesXmlHandler extends DefaultHandler {
    /**
     * Result list, created in the constructor and only ever appended to; nothing resets it between
     * documents, so reusing the handler adds to earlier results.
     */
    private ArrayList<ServiceDetailsModel> services = null;
    /* Values of the service currently being parsed. */
    private String m_authCode = null;
    private String m_channel = null;
    /**
     * Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not zero or a negative
     * value; a record that omits a latitude or longitude element passes it to the model.
     */
    private double m_startLatitude = Double.MIN_VALUE;
    private double m_startLongitude = Double.MIN_VALUE;
    private String m_startAddress = null;
    private String m_startCity = null;
    private String m_startPostalCode = null;
    private String m_startState = null;
    private String m_startCountry = null;
    /**
     * End coordinates share the Double.MIN_VALUE default and the GPS parsing used for the start
     * pair.
     */
    private double m_endLatitude = Double.MIN_VALUE;
    private double m_endLongitude = Double.MIN_VALUE;
    private String m_endAddress = null;
    private String m_endCity = null;
    private String m_endPostalCode = null;
    private String m_endState = null;
    private String m_endCountry = null;
    /**
     * Date fields stay null unless their element appears: service, created, assigned, collect and
     * finish times are kept.
     */
    private Date m_serviceDateTime = null;
    /**
     * The five flags default to false and change only through Common.parseStringToBoolean at their
     * own end tags.
     */
    private boolean m_isAdapted = false;
    private boolean m_pets = false;
    private boolean m_lifter = false;
    private boolean m_trailer = false;
    private boolean m_mvp = false;
    private String m_moreDetails = null;
    private String m_code = null;
    private Date m_createdDateTime = null;
    private String m_status = null;
    private Date m_assignedDateTime = null;
    private Date m_collectDateTime = null;
    private Date m_finishDateTime = null;
    private String m_passengerCode = null;
    private String m_passengerName = null;
    private String m_passengerPhone = null;
    private String m_taxiDriverCode = null;
    private String m_taxiDriverName = null;
    /**
     * Cost and the rating are kept as the element's raw text; no numeric conversion happens in
     * this handler.
     */
    private String m_cost = null;
    private String m_ratePassenger = null;

    /**
     * Shared buffer for the current field's text, filled across calls to characters and read and
     * emptied in endElement.
     */
    private StringBuilder m_builder;

    /**
     * Capture switch: set by startElement, read by characters, cleared by every endElement.
     */
    private boolean m_isReady = false;

    public ServicesXmlHandler() {
        services = new ArrayList<ServiceDetailsModel>();
        m_builder = new StringBuilder();
    }

    // Accessor to obtain the collectins of services obtained
    public ArrayList<ServiceDetailsModel> getServices() {
        // Hands out the internal list itself, not a copy, so later parsing changes what the caller
        // holds.
        return services;
    }

    @Override
    public void startDocument() throws SAXException {
        // Only delegates: pending fields and the list are not cleared at the start of a new
        // document.
        super.startDocument();
    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        // Text can arrive split across calls; a postal code 28001 could come as 280 and then 01,
        // and both parts are appended in order.
        super.characters(buffer, start, length);

        // Here we get the XML values
        if (this.m_isReady) {// Only while inside a node we want to read
            // we append the built value in the buffer to get the whole value
            this.m_builder.append(buffer, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every start tag decides the flag; names below are compared with localName without regard
        // to case, and a match turns capture on.
        super.startElement(uri, localName, qName, attributes);

        // We check the code region to get in the xml file
        if (localName.equalsIgnoreCase("AuthCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Channel")) {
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
        } else if (localName.equalsIgnoreCase("EndLatitude")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndLongitude")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndAddress")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndCity")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndPostalCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndState")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("EndCountry")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("ServiceDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("IsAdapted")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Pets")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Lifter")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Trailer")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Mvp")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("MoreDetails")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Code")) {
            // The comparison is on the whole name, so this branch matches only an element named
            // Code in any case, never AuthCode, PassengerCode or TaxiDriverCode.
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("CreatedDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Status")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("AssignedDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("CollectDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("FinishDateTime")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("PassengerCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("PassengerName")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("PassengerPhone")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("TaxiDriverCode")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("TaxiDriverName")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("Cost")) {
            this.m_isReady = true;
        } else if (localName.equalsIgnoreCase("RatePassenger")) {
            this.m_isReady = true;
        } else {
            // Unlisted start tags, including the record tag and any wrapper tags, turn capture
            // off, so whitespace between field elements is never captured.
            this.m_isReady = false;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Branches are separate ifs, but at most one field name matches a given tag; each reads
        // the buffer before the clean-up at the end of this method empties it.
        super.endElement(uri, localName, qName);
        // According to the code, we store the correct data
        if (localName.equalsIgnoreCase("AuthCode")) {
            this.m_authCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Channel")) {
            this.m_channel = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("StartLatitude")) {
            // Start coordinates are converted by Common.parseStringToDouble_GPS from the element's
            // full text.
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
        if (localName.equalsIgnoreCase("EndLatitude")) {
            // The end pair goes through the same GPS parser, so both pairs accept the same text
            // format.
            this.m_endLatitude = Common.parseStringToDouble_GPS(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("EndLongitude")) {
            this.m_endLongitude = Common.parseStringToDouble_GPS(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("EndAddress")) {
            this.m_endAddress = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("EndCity")) {
            this.m_endCity = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("EndPostalCode")) {
            this.m_endPostalCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("EndState")) {
            this.m_endState = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("EndCountry")) {
            this.m_endCountry = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("ServiceDateTime")) {
            // ServiceDateTime and the four other date elements all go through
            // Common.parseStringToDateTime.
            this.m_serviceDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("IsAdapted")) {
            // Each of the five flags is converted by Common.parseStringToBoolean from the
            // element's complete text.
            this.m_isAdapted = Common.parseStringToBoolean(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Pets")) {
            this.m_pets = Common.parseStringToBoolean(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Lifter")) {
            this.m_lifter = Common.parseStringToBoolean(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Trailer")) {
            this.m_trailer = Common.parseStringToBoolean(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Mvp")) {
            this.m_mvp = Common.parseStringToBoolean(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("MoreDetails")) {
            // Free text is stored as given: the buffer is never trimmed, so whitespace inside the
            // element stays in the value.
            this.m_moreDetails = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Code")) {
            // Code, Status and the passenger and driver fields are plain text copies of the
            // buffer.
            this.m_code = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("CreatedDateTime")) {
            this.m_createdDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Status")) {
            this.m_status = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("AssignedDateTime")) {
            // The assigned, collect and finish times use the same date parser as the created time.
            this.m_assignedDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("CollectDateTime")) {
            this.m_collectDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("FinishDateTime")) {
            this.m_finishDateTime = Common.parseStringToDateTime(this.m_builder.toString());
        }
        if (localName.equalsIgnoreCase("PassengerCode")) {
            this.m_passengerCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("PassengerName")) {
            this.m_passengerName = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("PassengerPhone")) {
            this.m_passengerPhone = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("TaxiDriverCode")) {
            this.m_taxiDriverCode = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("TaxiDriverName")) {
            this.m_taxiDriverName = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Cost")) {
            // Cost stays a string here, even when its text is numeric.
            this.m_cost = this.m_builder.toString();
        }
        if (localName.equalsIgnoreCase("RatePassenger")) {
            this.m_ratePassenger = this.m_builder.toString();
        }
        // A record is added only at the ServiceDetailsModel end tag, matched without regard to
        // case; field elements after the last such tag are parsed but never added.
        if (localName.equalsIgnoreCase("ServiceDetailsModel")) {
            // The thirty-six arguments follow the field declaration order and must stay aligned
            // with the ServiceDetailsModel constructor; many neighbours share a type, so swapping
            // two Strings or doubles would still compile.
            this.services.add(new ServiceDetailsModel(
                    m_authCode,
                    m_channel,
                    m_startLatitude,
                    m_startLongitude,
                    m_startAddress,
                    m_startCity,
                    m_startPostalCode,
                    m_startState,
                    m_startCountry,
                    m_endLatitude,
                    m_endLongitude,
                    m_endAddress,
                    m_endCity,
                    m_endPostalCode,
                    m_endState,
                    m_endCountry,
                    m_serviceDateTime,
                    m_isAdapted,
                    m_pets,
                    m_lifter,
                    m_trailer,
                    m_mvp,
                    m_moreDetails,
                    m_code,
                    m_createdDateTime,
                    m_status,
                    m_assignedDateTime,
                    m_collectDateTime,
                    m_finishDateTime,
                    m_passengerCode,
                    m_passengerName,
                    m_passengerPhone,
                    m_taxiDriverCode,
                    m_taxiDriverName,
                    m_cost,
                    m_ratePassenger));
            // Clean the resources for the new objects
            m_authCode = null;
            m_channel = null;
            // Values go back to their declared defaults so a following record that omits an
            // element gets the default; a second record without EndCity gets null, not the first
            // record's city.
            m_startLatitude = Double.MIN_VALUE;
            m_startLongitude = Double.MIN_VALUE;
            m_startAddress = null;
            m_startCity = null;
            m_startPostalCode = null;
            m_startState = null;
            m_startCountry = null;
            // End coordinates return to the same Double.MIN_VALUE default they were declared with.
            m_endLatitude = Double.MIN_VALUE;
            m_endLongitude = Double.MIN_VALUE;
            m_endAddress = null;
            m_endCity = null;
            m_endPostalCode = null;
            m_endState = null;
            m_endCountry = null;
            m_serviceDateTime = null;
            // Flags return to false, matching their declarations.
            m_isAdapted = false;
            m_pets = false;
            m_lifter = false;
            m_trailer = false;
            m_mvp = false;
            m_moreDetails = null;
            m_code = null;
            m_createdDateTime = null;
            m_status = null;
            m_assignedDateTime = null;
            m_collectDateTime = null;
            m_finishDateTime = null;
            m_passengerCode = null;
            m_passengerName = null;
            m_passengerPhone = null;
            m_taxiDriverCode = null;
            m_taxiDriverName = null;
            m_cost = null;
            m_ratePassenger = null;
        }
        // Clear all the data from the used elements
        // Make the flag to false to read a new value
        this.m_isReady = false;
        // Emptying the buffer at every end tag also discards text gathered before a nested child.
        // <MoreDetails>ab<b/>cd</MoreDetails> stores an empty string: b's start turns capture off,
        // b's end clears ab, and cd is not captured.
        if (this.m_builder != null) {
            this.m_builder.setLength(0);
        }
    }
}
