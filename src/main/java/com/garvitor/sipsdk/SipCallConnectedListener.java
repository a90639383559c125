/*
 * Gets the call id and the peer once a call is answered.
 */
package com.garvitor.sipsdk;

public interface SipCallConnectedListener {

    public void onCallConnected(int callId, SipApCallPeer peer);
}
