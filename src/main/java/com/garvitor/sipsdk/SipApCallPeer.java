/*
 * Mutable holder handed to the call listeners, with public fields and no checks.
 */
package com.garvitor.sipsdk;

/**
 * The other side of a call as the listeners see it: its URI or display name and the SIP status.
 */
public class SipApCallPeer {
    public String callUri;
    public int status;
}
