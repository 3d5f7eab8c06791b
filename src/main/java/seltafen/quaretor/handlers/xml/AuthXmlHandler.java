/*
 * Parses an AuthUserModel element from an XML document with SAX and builds an AuthUserModel from
 * five leaf values. startElement opens capture for UserCode, GfaCode, DeviceId, AuthCode or
 * AuthDate, and characters appends their text to a shared buffer. endElement moves that text into
 * the matching field and clears the buffer. Four values stay raw strings, and AuthDate is
 * converted with Common.parseStringToDateTime. The closing wrapper packs the fields into a new
 * model and resets them to null, so the getter returns the last wrapper in the document.
 */
package seltafen.quaretor.handlers.xml;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.AuthUserModel;

public class AuthXmlHandler extends DefaultHandler {
    public String m_userCode = null;
    public String m_gfaCode = null;
    public String m_deviceId = null;
    public String m_authCode = null;
    /**
     * Stays null until an AuthDate end tag is read. It is reset to null after each wrapper, so a
     * record without AuthDate passes null.
     */
    public Date m_authDate = null;

    private boolean m_isReady = false;
    private AuthUserModel m_authDetails =
            new AuthUserModel();
    private StringBuilder m_builder =
            new StringBuilder();

    public AuthXmlHandler() {

    }

    /**
     * Returns the default AuthUserModel until a wrapper has closed.
     */
    public AuthUserModel getAuthDetails() {
        return m_authDetails;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is gathered only inside one of the five known leaves, every chunk of it.
        if(m_isReady) {
            m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Any element outside these five, the wrapper included, switches capture off, so
        // whitespace between tags is not added to a value.
        if(localName.equalsIgnoreCase("UserCode"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("GfaCode"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("DeviceId"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("AuthCode"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("AuthDate"))
            m_isReady = true;
        else
            m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equalsIgnoreCase("UserCode"))
            m_userCode = m_builder.toString();
        if(localName.equalsIgnoreCase("GfaCode"))
            m_gfaCode = m_builder.toString();
        if(localName.equalsIgnoreCase("DeviceId"))
            m_deviceId = m_builder.toString();
        if(localName.equalsIgnoreCase("AuthCode"))
            m_authCode = m_builder.toString();
        if(localName.equalsIgnoreCase("AuthDate"))
            m_authDate = Common.parseStringToDateTime(m_builder.toString());

        // Leaf values are read before this check. A leaf closing just before the wrapper is
        // therefore already in its field when the model is built.
        if(localName.equalsIgnoreCase("AuthUserModel")) {
            m_authDetails = new AuthUserModel(
                    m_userCode,m_gfaCode,m_deviceId,m_authCode,m_authDate);
            m_userCode = null;
            m_gfaCode = null;
            m_deviceId = null;
            m_authCode = null;
            m_authDate = null;
        }

        // Capture is closed and the buffer emptied at every end tag, so each value holds only the
        // text between its own tags.
        m_isReady = false;

        if(m_builder != null)
            m_builder.setLength(0);
    }
}
