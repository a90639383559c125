/*
 * Called with the callee's peer once an outgoing call is placed.
 */
package com.garvitor.sipsdk;

public interface SipOutgoingListener {

    public void onCallOutgoing(SipApCallPeer peer);
}
