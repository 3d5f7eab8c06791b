/*
 * Collects every AreaUserCountModel element of an XML document into a list, using SAX callbacks.
 * Capture opens at the start of Flow, Code, Name or UsersCount, and characters fills a shared
 * buffer. endElement stores the buffer text in the matching field and then empties the buffer.
 * Each closing wrapper appends one model built from the current fields, then resets them to null
 * and 0. A leaf missing from a record therefore yields null or 0 rather than the previous record's
 * value. Two wrappers give a list of two, in document order.
 */
package seltafen.quaretor.handlers.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.AreaUserCountModel;

public class AreaUserCountXmlHandler extends DefaultHandler {
    public String m_flow = null;
    public String m_code = null;
    public String m_name = null;
    public int m_usersCount = 0;

    private boolean m_isReady = false;
    private ArrayList<AreaUserCountModel> m_areaUserCountModel =
            new ArrayList<>();
    private StringBuilder m_builder =
            new StringBuilder();

    public AreaUserCountXmlHandler() {

    }

    /**
     * Returns the handler's own list, so models appear in it as their wrappers close. It is empty
     * if no wrapper closed.
     */
    public ArrayList<AreaUserCountModel> getAreasUserCount() {
        return m_areaUserCountModel;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Every chunk is appended, as the parser may split one value into several.
        if(m_isReady) {
            m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Only these four leaf names turn capture on. Every other start tag turns it off, so
        // container whitespace stays out of the buffer.
        if(localName.equalsIgnoreCase("Flow"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("Code"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("Name"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("UsersCount"))
            m_isReady = true;
        else
            m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equalsIgnoreCase("Flow"))
            m_flow = m_builder.toString();
        if(localName.equalsIgnoreCase("Code"))
            m_code = m_builder.toString();
        if(localName.equalsIgnoreCase("Name"))
            m_name = m_builder.toString();
        // UsersCount is the only numeric leaf, parsed with Common.parseStringToInt.
        if(localName.equalsIgnoreCase("UsersCount"))
            m_usersCount = Common.parseStringToInt(m_builder.toString());

        if(localName.equalsIgnoreCase("AreaUserCountModel")) {
            m_areaUserCountModel.add(new AreaUserCountModel(m_flow, m_code, m_name, m_usersCount));
            m_flow = null;
            m_code = null;
            m_name = null;
            m_usersCount = 0;
        }

        // Closing any element ends capture and empties the buffer. Text after a leaf's end tag
        // therefore never leaks into the next leaf's value.
        m_isReady = false;

        if(m_builder != null)
            m_builder.setLength(0);
    }
}
