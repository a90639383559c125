/*
 * Exercises calls between the service and SipPeer through the harness: outgoing and incoming
 * setup, rejection, busy on a second call, hangup in each state, and DTMF unlock. Each step waits
 * both for the SIP message the peer received and for the listener event, because they arrive on
 * different threads.
 */
package com.garvitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvitor.util.Direction;

import org.junit.Test;

public class CallTest extends ServiceHarness {

    @Test
    public void outgoingCallIsAnsweredThenEndedByThePeer() throws Exception {
        connectCall();
        // connectCall has already waited for connected, but the INVITE is still in the peer's
        // list; it must target 1002 at the peer's UDP address and carry an SDP body.
        assertTrue(peer.await("INVITE sip:1002@" + peer.server("udp") + " SIP/2.0", "application/sdp") != null);
        // The outgoing event stays in events until it is taken here.
        awaitEvent("outgoing");
        assertTrue(service.InCalling());
        assertEquals(Direction.Outgoing, service.GetCallDirection());

        // The peer ends the call it answered; the service should answer the BYE with 200 and
        // report 200 to the disconnect listener.
        peer.bye();
        awaitEvent("disconnected 200");
        peer.await("SIP/2.0 200", "BYE");
        assertFalse(service.InCalling());

        // A second call after the first one ended shows that the call state was reset.
        service.MakeCall("1002", false);
        awaitEvent("connected");
    }

    @Test
    public void rejectedCallReachesTheDisconnectListenerWithItsCode() {
        // The peer now sends 180 and then 486 to every INVITE, so the disconnect status is the
        // peer's own code.
        peer.inviteAnswer = 486;
        register("udp");
        service.MakeCall("1002", false);
        awaitEvent("disconnected 486");
        assertFalse(service.InCalling());
    }

    @Test
    public void incomingCallRingsAndASecondOneIsBusy() throws Exception {
        register("udp");
        peer.invite("first-call");
        peer.await("SIP/2.0 180", "first-call");
        // 1001 is the caller user that the peer puts in From.
        awaitEvent("incoming 1001");
        assertEquals(Direction.Incoming, service.GetCallDirection());

        // While the first call is still ringing, the service should answer the new INVITE with 486
        // and leave the first call as it was.
        peer.invite("second-call");
        peer.await("SIP/2.0 486", "second-call");
        assertTrue(service.InCalling());
        assertEquals(Direction.Incoming, service.GetCallDirection());
    }

    @Test
    public void answeredCallIsHungUpWithBye() throws Exception {
        register("udp");
        peer.invite("call");
        awaitEvent("incoming");
        service.AnswerCall(false);
        peer.await("SIP/2.0 200", "application/sdp");
        String connected = awaitEvent("connected");
        assertTrue(connected, connected.contains("sip:1001@"));

        service.Hangup();
        peer.await("BYE", "call");
        awaitEvent("disconnected 200");
        assertFalse(service.InCalling());
    }

    @Test
    public void hangupBeforeAnswerCancelsOrDeclines() throws Exception {
        // 0 makes the peer only ring, so the call is still unanswered when Hangup runs.
        peer.inviteAnswer = 0;
        register("udp");
        service.MakeCall("1002", false);
        peer.await("INVITE", "");
        service.Hangup();
        // For an unanswered outgoing call, Hangup sends CANCEL, the peer answers 487, and that
        // status reaches the listener.
        peer.await("CANCEL", "");
        awaitEvent("disconnected 487");

        peer.invite("declined");
        awaitEvent("incoming");
        // For an unanswered incoming call, Hangup declines it with 603.
        service.Hangup();
        peer.await("SIP/2.0 603", "declined");
        awaitEvent("disconnected 603");
    }

    @Test
    public void unlockSendsTheStarTone() throws Exception {
        connectCall();
        service.unlock();
        String info = peer.await("INFO", "application/dtmf-relay");
        // unlock is expected to send the star key as a SIP INFO with a dtmf-relay body.
        assertTrue(info, info.contains("Signal=*"));
    }
}
