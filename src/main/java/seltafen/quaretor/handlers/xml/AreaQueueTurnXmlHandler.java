/*
 * Reads an XML document through SAX callbacks and turns an AreaQueueTurnModel element into a model
 * object. startElement opens text capture only for the four leaf elements. While capture is open,
 * characters fills a shared buffer. endElement then copies the buffer into the matching public
 * field, empties the buffer and closes capture. When the wrapper closes, the four fields become a
 * new model and are reset. A later wrapper therefore replaces the earlier model, and the last one
 * in the document is the one the getter returns.
 */
package seltafen.quaretor.handlers.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.models.AreaQueueTurnModel;

public class AreaQueueTurnXmlHandler extends DefaultHandler {
    /**
     * These fields hold the record being read. Each keeps the last leaf value seen until the
     * wrapper closes and resets it.
     */
    public String m_Flow = "";
    public String m_Code = "";
    public int m_Turn = 0;
    public String m_PreviousID = "";

    private boolean m_isReady = false;
    private AreaQueueTurnModel m_areaQueueTurnModel =
            new AreaQueueTurnModel();
    private StringBuilder m_builder =
            new StringBuilder();

    public AreaQueueTurnXmlHandler() {

    }

    /**
     * Returns the empty default model if no AreaQueueTurnModel element has closed.
     */
    public AreaQueueTurnModel getAreaQueueTurnModel() {
        return m_areaQueueTurnModel;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if(m_isReady) {
            // Every chunk is appended, as the parser may split one value into several.
            m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Names are matched against localName, ignoring case. Any other element, the wrapper
        // included, turns capture off, so whitespace between child tags is not gathered.
        if(localName.equalsIgnoreCase("Flow"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("Code"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("Turn"))
            m_isReady = true;
        else if(localName.equalsIgnoreCase("PreviousID"))
            m_isReady = true;
        else
            m_isReady = false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if(localName.equalsIgnoreCase("Flow"))
            m_Flow = m_builder.toString();
        if(localName.equalsIgnoreCase("Code"))
            m_Code = m_builder.toString();
        // Turn is the only numeric leaf and goes through Common.parseStringToInt. A record without
        // a Turn element keeps the reset value 0.
        if(localName.equalsIgnoreCase("Turn"))
            m_Turn = Common.parseStringToInt(m_builder.toString());
        if(localName.equalsIgnoreCase("PreviousID"))
            m_PreviousID = m_builder.toString();

        if(localName.equalsIgnoreCase("AreaQueueTurnModel")) {
            m_areaQueueTurnModel = new AreaQueueTurnModel(m_Flow, m_Code, m_Turn, m_PreviousID);
            m_Flow = "";
            m_Code = "";
            m_Turn = 0;
            m_PreviousID = "";
        }

        m_isReady = false;

        if(m_builder != null)
            m_builder.setLength(0);
    }
}
