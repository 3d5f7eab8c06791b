// Working replacement for the ksoap2 HTTP transport: posts the envelope as SOAP 1.1 and parses the reply body.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds a SOAP 1.1 request from the envelope's outgoing SoapObject and posts it. Any status other
 * than 200 throws an IOException. Otherwise the reply's first body element becomes a SoapObject
 * tree, with a SoapPrimitive for each element that has no child elements, and is stored as the
 * envelope's bodyIn.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soap=\"")
                .append(SoapEnvelope.ENV).append("\"><soap:Body>");
        SoapObject request = (SoapObject) envelope.bodyOut;
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("The SOAP server answered " + status);
            }
            Element body;
            try (InputStream in = connection.getInputStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Node envelopeBody = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
                body = envelopeBody == null ? null : element(envelopeBody.getFirstChild());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Unreadable SOAP reply", e);
            }
            if (body == null) {
                throw new IOException("The SOAP reply has no body");
            }
            // A SOAP fault ends in a plain IOException carrying the fault text, where ksoap2
            // throws its SoapFault, so callers cannot read separate fault fields here.
            if ("Fault".equals(body.getLocalName()) && SoapEnvelope.ENV.equals(body.getNamespaceURI())) {
                throw new IOException("SOAP fault: " + body.getTextContent().trim());
            }
            envelope.bodyIn = read(body);
        } finally {
            connection.disconnect();
        }
    }

    private static Object read(Element element) {
        Element child = element(element.getFirstChild());
        if (child == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = element(child.getNextSibling())) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element element(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
