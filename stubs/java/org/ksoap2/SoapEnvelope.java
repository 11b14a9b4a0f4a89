/*
 * Stand-in for the ksoap2 library, which no reachable registry serves: a small SOAP 1.1 client
 * written for this app, with only the members that IFFSService calls.
 */
package org.ksoap2;

/**
 * SOAP envelope versions; only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
