/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/**
 * Envelope that writes a SoapObject request and hands back the method's result.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Arguments are written in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object request) {
        bodyOut = request;
    }

    /**
     * The result of the last call: the text of the response's first element, or null when it has
     * none.
     */
    public Object getResponse() throws SoapFault {
        // The result is a plain String here, where ksoap2 gives a SoapPrimitive or SoapObject.
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>");
        ((SoapObject) bodyOut).write(xml);
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString();
    }
}
