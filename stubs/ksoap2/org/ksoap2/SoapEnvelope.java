// Stand-in for the ksoap2 library, which no registry here serves: written from the app's calls
// (SoapClient, WuxiTrafficBusStationActivity), with only the members that they use.
package org.ksoap2;

/** A SOAP message: the object sent as the body, and the one read back from the response. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request's body element, written by the transport. */
    public Object bodyOut;
    /** The first element of the response's Body, filled in by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
