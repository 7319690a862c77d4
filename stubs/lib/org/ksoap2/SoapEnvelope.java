/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request to write and the answer read back.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** The request body; the answer's body once a call is done. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
