/*
 * Gets only the SIP status that ended the call, such as 486 or 603.
 */
package com.garvitor.sipsdk;

public interface SipCallDisConnectListener {

    public void onCallDisConnect(int status);
}
