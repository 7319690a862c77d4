/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a SOAP 1.1 envelope over HTTP and reads the answer back into it.
 */
public class HttpTransportSE {
    protected String url;
    protected int timeout;
    /** Kept for callers that set it; this transport keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope's request with the SOAPAction header; the result, the text of the
     * response's first element, becomes the envelope's bodyIn. A fault is thrown as SoapFault.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = ((SoapSerializationEnvelope) envelope).toXml();
        byte[] body = request.getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        // A null soapAction goes out as "null" here, where ksoap2 sends an empty quoted action.
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream os = connection.getOutputStream();
        os.write(body);
        os.close();

        int status = connection.getResponseCode();
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String response = is == null ? "" : read(is);
        connection.disconnect();
        if (response.length() == 0) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }

        // bodyIn gets the result's text, with nested elements dropped, where ksoap2 stores the
        // parsed response as a SoapObject.
        envelope.bodyIn = parse(response);
        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
    }

    /**
     * Reads the first element in the Body: a Fault, or the method's response whose first child
     * holds the result.
     */
    protected Object parse(String response) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(response));

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
                break;
            }
        }
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No SOAP Body in the answer");
        }
        parser.nextTag();
        if (parser.getName().equals("Fault") && SoapEnvelope.ENV.equals(parser.getNamespace())) {
            String code = null;
            String message = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String text = readText(parser);
                if (name.equals("faultcode")) {
                    code = text;
                } else if (name.equals("faultstring")) {
                    message = text;
                }
            }
            return new SoapFault(code, message);
        }
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return null;
        }
        return readText(parser);
    }

    /**
     * The text of the current element, its child elements skipped; leaves the parser at its end.
     */
    protected static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            }
        }
        return text.toString();
    }

    protected static String read(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = is.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        is.close();
        return buffer.toString("UTF-8");
    }
}
