/*
 * Stand-in for ksoap2-android (not served by Maven Central): only what ServiceClient calls.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A fault that the server answered instead of a result; the message is its faultstring.
 */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
