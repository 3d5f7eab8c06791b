/*
 * Turns a SAX stream of UserDetailsModel elements into a list of UserDetailsModel objects.
 * startElement turns on text capture only for the fifteen known field elements, characters gathers
 * their text into one buffer, and endElement copies it into a pending field and then empties the
 * buffer. When a UserDetailsModel element closes, the pending fields are passed to a new model,
 * which is appended. All pending fields are then reset before the next user. Names are matched on
 * localName, ignoring case.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.UserDetailsModel;

public class UsersXmlHandler extends DefaultHandler {

    // fields xml
    private String m_userName = null;
    /**
     * Pending values for the user being read: null means the element has not appeared since the
     * last user closed, while an empty element such as <Phone/> leaves "" instead.
     */
    private String m_secondName = null;
    private String m_familyName = null;
    private String m_phone = null;
    private String m_mail = null;

    private String m_address = null;
    private String m_city = null;
    private String m_postalCode = null;
    private String m_state = null;
    private String m_country = null;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number; it marks a
     * coordinate not given and matches what Common.parseStringToDouble_GPS returns for blank text,
     * so an absent element and <Latitude/> end up the same.
     */
    private double m_latitude = Double.MIN_VALUE;
    private double m_longitude = Double.MIN_VALUE;

    private String m_companyName = null;
    private String m_companyCode = null;
    private String m_moreDetails = null;
    /**
     * True only while a recognised field element is open; set in startElement and cleared at every
     * end tag.
     */
    private boolean m_isReady = false;

    private ArrayList<UserDetailsModel> m_users = null;
    private StringBuilder m_builder;

    public UsersXmlHandler() {
        m_users = new ArrayList<UserDetailsModel>();
        m_builder = new StringBuilder();
    }

    // getters
    public ArrayList<UserDetailsModel> getUserDetailsModel() {
        // Returns the live list the handler appends to, not a copy; startDocument does not clear
        // it, so a reused handler keeps users from earlier parses.
        return m_users;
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

        // Each recognised name sets the flag and any other name clears it, so text directly inside
        // UserDetailsModel or other containers is never captured.
        if (localName.equalsIgnoreCase("UserName")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("SecondName")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("FamilyName")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Phone")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Mail")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Address")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("City")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("PostalCode")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("State")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Country")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Latitude")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("Longitude")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("CompanyName")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("CompanyCode")) {
            m_isReady = true;
        }
        else if (localName.equalsIgnoreCase("MoreDetails")) {
            m_isReady = true;
        }

        else {m_isReady = false;}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("UserName")) {
            // Text is stored as read, without trimming; a field repeated before the user closes
            // keeps its last value.
            m_userName = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("SecondName")) {
            m_secondName = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("FamilyName")) {
            m_familyName = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Phone")) {
            m_phone = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Mail")) {
            m_mail = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Address")) {
            m_address = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("City")) {
            m_city = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("PostalCode")) {
            m_postalCode = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("State")) {
            m_state = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Country")) {
            m_country = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("Latitude")) {
            // Blank text becomes Double.MIN_VALUE; other non-numeric text throws
            // NumberFormatException from Double.parseDouble and stops the parse.
            m_latitude=Common.parseStringToDouble_GPS(m_builder.toString());
        }
        if (localName.equalsIgnoreCase("Longitude")) {
            m_longitude=Common.parseStringToDouble_GPS(m_builder.toString());
        }
        if (localName.equalsIgnoreCase("CompanyName")) {
            m_companyName = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("CompanyCode")) {
            m_companyCode = m_builder.toString();
        }
        if (localName.equalsIgnoreCase("MoreDetails")) {
            m_moreDetails = m_builder.toString();
        }

        if (localName.equalsIgnoreCase("UserDetailsModel")) {
            // Every pending field is passed exactly as gathered, including null strings and
            // MIN_VALUE coordinates for elements that never appeared in this user.
            m_users.add(new UserDetailsModel(
                    m_userName,
                    m_secondName,
                    m_familyName,
                    m_phone,
                    m_mail,
                    m_address,
                    m_city,
                    m_postalCode,
                    m_state,
                    m_country,
                    m_latitude,
                    m_longitude,
                    m_companyName,
                    m_companyCode,
                    m_moreDetails));

            // Resetting here keeps one user's values from leaking into the next; a field element
            // placed after a UserDetailsModel closes is held and goes into the following user.
            m_userName = null;
            m_secondName = null;
            m_familyName = null;
            m_phone = null;
            m_mail = null;
            m_address = null;
            m_city = null;
            m_postalCode = null;
            m_state = null;
            m_country = null;
            m_latitude=Double.MIN_VALUE;
            m_longitude=Double.MIN_VALUE;
            m_companyName = null;
            m_companyCode = null;
            m_moreDetails = null;
        }
        // Runs after every end tag, so each field starts from an empty buffer and stray text
        // between elements is never added.
        m_isReady = false;
        if (m_builder != null) m_builder.setLength(0);
    }

}
