// Working replacement for the ksoap2 SOAP envelope (SOAP 1.1 only): holds the outgoing body and the parsed reply body.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 1;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    /**
     * The version argument is ignored.
     */
    public SoapEnvelope(int version) {
    }
}
