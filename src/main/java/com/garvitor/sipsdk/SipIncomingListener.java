/*
 * Called with the caller's peer when an incoming call begins ringing.
 */
package com.garvitor.sipsdk;

public interface SipIncomingListener {

    public void onCallIncoming(SipApCallPeer peer);
}
