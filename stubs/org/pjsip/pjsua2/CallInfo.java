package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class CallInfo {
    String callIdString;
    pjsip_inv_state state;
    pjsip_status_code lastStatusCode;
    String remoteUri;
    CallMediaInfoVector media;

    public String getCallIdString() {
        return callIdString;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
