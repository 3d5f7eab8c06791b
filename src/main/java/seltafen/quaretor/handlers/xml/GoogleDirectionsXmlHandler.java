/*
 * Extracts the encoded points, duration text and distance text from an XML directions response and
 * wraps them in a RouteModel. Text is buffered only inside points or text elements. A duration or
 * distance start tag raises a flag that the next closing text element consumes. So
 * <duration><value>120</value><text>2 mins</text></duration> yields 2 mins, while the value text
 * is never buffered. Later matches overwrite earlier ones, so the last points, duration and
 * distance in the document win, and the model is built when DirectionsResponse closes.
 */
package seltafen.quaretor.handlers.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import seltafen.quaretor.models.RouteModel;

public class GoogleDirectionsXmlHandler extends DefaultHandler {
    /**
     * The duration and distance flags stay raised from their start tag until a text element
     * closes, not until their own end tag.
     */
    private boolean m_points = false;
    private boolean m_duration = false;
    private boolean m_distance = false;
    private boolean m_text = false;
    private String points = "";
    private String duration = "";
    private String distance = "";
    /**
     * Stays an empty route until a DirectionsResponse element closes.
     */
    private RouteModel recorrido = new RouteModel();
    private StringBuilder m_builder;

    public GoogleDirectionsXmlHandler() {
        super();
        this.m_builder = new StringBuilder();
    }

    public RouteModel getRecorrido() {
        return this.recorrido;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is captured inside any points or text element, every chunk of it.
        if (this.m_points || this.m_text) {
            this.m_builder.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Flags are set by independent checks, and unrelated start tags never clear them, unlike
        // the leaf capture in the other handlers.
        if (localName.equalsIgnoreCase("points"))
            this.m_points = true;
        if (localName.equalsIgnoreCase("duration"))
            this.m_duration = true;
        if (localName.equalsIgnoreCase("distance"))
            this.m_distance = true;
        if (localName.equalsIgnoreCase("text"))
            this.m_text = true;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("points")) {
            this.points = this.m_builder.toString();
            this.m_points = false;
        }
        // If both flags are raised when a text element closes, duration and distance both receive
        // the same text.
        if (localName.equalsIgnoreCase("text") && this.m_duration) {
            this.duration = this.m_builder.toString();
            this.m_duration = false;
        }
        if (localName.equalsIgnoreCase("text") && this.m_distance) {
            this.distance = this.m_builder.toString();
            this.m_distance = false;
        }
        // Clearing m_text after the flag checks means text closing with neither flag raised is
        // buffered and then dropped.
        if (localName.equalsIgnoreCase("text"))
            this.m_text = false;

        if(localName.equalsIgnoreCase("DirectionsResponse")) {
            this.recorrido = new RouteModel(this.points,this.duration,this.distance);
        }

        // The buffer is emptied at every end tag, so only text between a points or text start tag
        // and its own end tag survives.
        if(this.m_builder != null)
            this.m_builder.setLength(0);
    }
}
