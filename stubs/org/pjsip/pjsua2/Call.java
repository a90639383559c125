package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for pjsua2's Call (see Endpoint): the INVITE session through JAIN-SIP, with its states
 * CALLING or INCOMING, EARLY, CONNECTING, CONFIRMED and DISCONNECTED. An SDP offer and answer are
 * exchanged, but no RTP flows. DTMF goes as SIP INFO (application/dtmf-relay).
 */
public class Call {

    private final Account account;
    private int id;
    private String sipCallId;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private int lastStatus = 0;
    private Address remote;
    private String remoteSdp;
    private Dialog dialog;
    private ClientTransaction invite;
    private ServerTransaction incoming;
    private final String localTag = Long.toHexString(System.nanoTime());

    /** With the id that onIncomingCall gave, the call takes over that incoming INVITE. */
    public Call(Account acc, int call_id) {
        account = acc;
        id = call_id;
        if (call_id >= 0) {
            incoming = account.ep.incoming.remove(call_id);
            Request request = incoming.getRequest();
            sipCallId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
            remote = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
            remoteSdp = body(request);
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            account.ep.calls.put(sipCallId, this);
        }
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        Endpoint ep = account.ep;
        URI uri = ep.addressFactory.createURI(dst_uri);
        id = ep.nextCallId.getAndIncrement();
        remote = ep.addressFactory.createAddress(uri);
        sipCallId = ep.provider.getNewCallId().getCallId();
        Request request = ep.newRequest(Request.INVITE, uri, ep.addressFactory.createAddress(account.cfg.idUri),
                remote, sipCallId, 1);
        request.setContent(sdp(null), ep.headerFactory.createContentTypeHeader("application", "sdp"));
        ep.calls.put(sipCallId, this);
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        invite = ep.send(request, this, null);
    }

    /** Answers an incoming call with the status code of the parameter: 180, 200, 486... */
    public void answer(CallOpParam prm) throws Exception {
        respond(prm.statusCode.swigValue());
    }

    private void respond(int code) throws Exception {
        Endpoint ep = account.ep;
        Response response = ep.messageFactory.createResponse(code, incoming.getRequest());
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(localTag);
        String transport = ((ViaHeader) incoming.getRequest().getHeader(ViaHeader.NAME)).getTransport();
        response.addHeader(ep.contact(account.user(), transport.toLowerCase()));
        if (code / 100 == 2) {
            response.setContent(sdp(remoteSdp), ep.headerFactory.createContentTypeHeader("application", "sdp"));
        }
        incoming.sendResponse(response);
        dialog = incoming.getDialog();
        if (code < 200) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
            return;
        }
        lastStatus = code;
        if (code < 300) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
            onCallMediaState(new OnCallMediaStateParam());
        } else {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    /**
     * CANCEL for an outgoing call not yet answered, the given code (603 when none) for an incoming
     * one, BYE once answered.
     */
    public void hangup(CallOpParam prm) throws Exception {
        Endpoint ep = account.ep;
        if (incoming != null && lastStatus < 200) {
            respond(prm.statusCode != null ? prm.statusCode.swigValue() : Response.DECLINE);
        } else if (lastStatus == 0 && invite != null) {
            ep.send(invite.createCancel(), null, null);
        } else if (isActive()) {
            ep.send(dialog.createRequest(Request.BYE), this, dialog);
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    /** Sends each digit as a SIP INFO request in the call's dialog. */
    public void dialDtmf(String digits) throws Exception {
        Endpoint ep = account.ep;
        for (char digit : digits.toCharArray()) {
            Request info = dialog.createRequest(Request.INFO);
            info.setContent("Signal=" + digit + "\r\nDuration=160\r\n",
                    ep.headerFactory.createContentTypeHeader("application", "dtmf-relay"));
            ep.send(info, this, dialog);
        }
    }

    public CallInfo getInfo() throws Exception {
        CallInfo info = new CallInfo();
        info.callIdString = sipCallId;
        info.state = state;
        info.lastStatusCode = pjsip_status_code.swigToEnum(lastStatus);
        info.remoteUri = remote == null ? "" : remote.toString();
        info.media = new CallMediaInfoVector();
        pjmedia_type type = null;
        for (String line : (remoteSdp == null ? "" : remoteSdp).split("\r?\n")) {
            if (line.startsWith("m=audio") || line.startsWith("m=video")) {
                type = line.startsWith("m=audio") ? pjmedia_type.PJMEDIA_TYPE_AUDIO : pjmedia_type.PJMEDIA_TYPE_VIDEO;
                info.media.add(new CallMediaInfo(type, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
            } else if (line.startsWith("m=")) {
                type = null;
            } else if (type != null && (line.equals("a=sendonly") || line.equals("a=inactive"))) {
                info.media.set(info.media.size() - 1,
                        new CallMediaInfo(type, pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD));
            }
        }
        return info;
    }

    public boolean isActive() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public int getId() {
        return id;
    }

    public void delete() {
        if (sipCallId != null) {
            account.ep.calls.remove(sipCallId);
        }
    }

    public boolean libIsThreadRegistered() {
        return Endpoint.registeredThreads.contains(Thread.currentThread());
    }

    public void libRegisterThread(String name) {
        Endpoint.registeredThreads.add(Thread.currentThread());
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onCallDtmf() {
    }

    private void setState(pjsip_inv_state state) {
        this.state = state;
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            account.ep.calls.remove(sipCallId);
        }
        onCallState(new OnCallStateParam());
    }

    void onResponse(Response response, ClientTransaction transaction) throws Exception {
        int code = response.getStatusCode();
        if (!Request.INVITE.equals(transaction.getRequest().getMethod()) || !isActive()) {
            return;
        }
        if (code < 200) {
            if (code > 100 && state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
            }
            return;
        }
        ClientTransaction retry = account.authenticate(response, transaction);
        if (retry != null) {
            invite = retry;
            return;
        }
        lastStatus = code;
        if (code < 300) {
            dialog = transaction.getDialog();
            dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            remoteSdp = body(response);
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
            onCallMediaState(new OnCallMediaStateParam());
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        } else {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        }
    }

    void onAck() {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        }
    }

    /** BYE ends the call, CANCEL ends an unanswered one with 487, INFO may carry a DTMF digit. */
    void onRequest(ServerTransaction transaction) throws Exception {
        Request request = transaction.getRequest();
        String method = request.getMethod();
        boolean known = method.equals(Request.BYE) || method.equals(Request.CANCEL) || method.equals(Request.INFO);
        // Any method other than BYE, CANCEL or INFO gets 501 here and changes nothing in the call,
        // whereas pjsua2 also handles re-INVITE, UPDATE and REFER within a call.
        transaction.sendResponse(account.ep.messageFactory.createResponse(known ? Response.OK
                : Response.NOT_IMPLEMENTED, request));
        if (method.equals(Request.CANCEL) && lastStatus < 200) {
            respond(Response.REQUEST_TERMINATED);
        } else if (method.equals(Request.BYE)) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        } else if (method.equals(Request.INFO) && body(request).startsWith("Signal=")) {
            onCallDtmf();
        }
    }

    private static String body(Message message) {
        return message.getRawContent() == null ? "" : new String(message.getRawContent());
    }

    /** The local SDP: an answer to the offer given, with a line for each of its media, or an offer. */
    private static String sdp(String offer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.currentTimeMillis() + " 1 IN IP4 "
                + Endpoint.ADDRESS + "\r\ns=pjsua2\r\nc=IN IP4 " + Endpoint.ADDRESS + "\r\nt=0 0\r\n");
        for (String line : (offer == null || offer.isEmpty() ? "m=audio\nm=video" : offer).split("\r?\n")) {
            if (line.startsWith("m=audio")) {
                // The answer always offers payloads 0 and 8 on port 4000 and H264 on port 4002,
                // whatever codecs and ports the offer lists; pjsua2 negotiates these against its
                // own codec settings and media ports.
                sdp.append("m=audio 4000 RTP/AVP 0 8\r\na=sendrecv\r\n");
            } else if (line.startsWith("m=video")) {
                sdp.append("m=video 4002 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=sendrecv\r\n");
            } else if (line.startsWith("m=")) {
                sdp.append(line.replaceFirst(" \\d+ ", " 0 ")).append("\r\n");
            }
        }
        return sdp.toString();
    }
}
