/*
 * Reads a DailyActivityModel element from XML via SAX and builds a DailyActivityModel from three
 * numeric leaves. startElement opens capture for ServicesProvided, DistanceCovered or
 * MoneyCollected, and characters buffers their text. endElement parses the buffer into the
 * matching field and then empties it. The closing wrapper creates a new model from the three
 * numbers and resets them to zero. A later wrapper replaces the earlier one, and a leaf missing
 * from a record contributes 0.
 */
package seltafen.quaretor.handlers.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.DailyActivityModel;

public class DailyActivityXmlHandler extends DefaultHandler {
    public int m_servicesProvided = 0;
    /**
     * Distance and money are kept as doubles from Common.parseStringToDouble, and the services
     * count as an int.
     */
    public double m_distanceCovered = 0;
    public double m_moneyCollected = 0;

    private boolean m_isReady = false;
    private DailyActivityModel m_dailyActivityModel =
            new DailyActivityModel();
    private StringBuilder m_builder =
            new StringBuilder();

    public DailyActivityXmlHandler() {

    }

    /**
     * Returns the default model until a DailyActivityModel element has closed.
     */
    public DailyActivityModel getDailyActivityModel() {
        return m_dailyActivityModel;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if(m_isReady) {
            m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Every other start tag sets capture off, so text outside these three leaves is never
        // buffered.
        if(localName.equalsIgnoreCase("ServicesProvided"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("DistanceCovered"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("MoneyCollected"))
            m_isReady = true;
        else
            m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // The buffer holds exactly one leaf's text, for example 12.5 for
        // <DistanceCovered>12.5</DistanceCovered>, because it was emptied at the previous end tag.
        if(localName.equalsIgnoreCase("ServicesProvided"))
            m_servicesProvided = Common.parseStringToInt(m_builder.toString());
        if(localName.equalsIgnoreCase("DistanceCovered"))
            m_distanceCovered = Common.parseStringToDouble(m_builder.toString());
        if(localName.equalsIgnoreCase("MoneyCollected"))
            m_moneyCollected = Common.parseStringToDouble(m_builder.toString());

        // Zeroing the fields after building stops a second record from inheriting numbers from the
        // first.
        if(localName.equalsIgnoreCase("DailyActivityModel")) {
            m_dailyActivityModel = new DailyActivityModel(
                    m_servicesProvided,m_distanceCovered,m_moneyCollected);
            m_servicesProvided = 0;
            m_distanceCovered = 0;
            m_moneyCollected = 0;
        }

        m_isReady = false;

        if(m_builder != null)
            m_builder.setLength(0);
    }
}
