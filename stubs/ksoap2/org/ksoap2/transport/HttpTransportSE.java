// Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Sends a SOAP 1.1 request over HTTP POST and parses the response's Body into bodyIn. */
public class HttpTransportSE {
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();
        // An HTTP error status makes getInputStream throw IOException in this stub, and a SOAP
        // Fault is read back as a plain SoapObject, whereas ksoap2 parses a Fault into a
        // SoapFault.
        InputStream in = connection.getInputStream();
        try {
            envelope.bodyIn = readBody(in);
        } finally {
            in.close();
        }
    }

    private static String writeEnvelope(SoapObject method) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENVELOPE_NS).append("\"><soap:Body>");
        xml.append('<').append(method.name).append(" xmlns=\"").append(escape(method.namespace)).append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.propertyNames.get(i);
            Object value = method.getProperty(i);
            xml.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(method.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object readBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        Object envelope = readElement(parser);
        if (envelope instanceof SoapObject) {
            SoapObject root = (SoapObject) envelope;
            for (int i = 0; i < root.getPropertyCount(); i++) {
                Object body = root.getProperty(i);
                if ("Body".equals(root.propertyNames.get(i)) && body instanceof SoapObject) {
                    return ((SoapObject) body).getProperty(0);
                }
            }
        }
        throw new XmlPullParserException("the response has no SOAP Body element");
    }

    /** Reads the element the parser stands on: a SoapObject when it has child elements, else its text. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the response");
            }
        }
        // A text-only element comes back as a plain String and all attributes are dropped in this
        // stub, unlike ksoap2, which gives a SoapPrimitive and keeps attributes on its SoapObject.
        return element.getPropertyCount() > 0 ? element : text.toString();
    }
}
