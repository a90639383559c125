package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class CallOpParam {
    pjsip_status_code statusCode;

    public CallOpParam() {
    }

    /**
     * Flag ignored; in pjsua2 true fills in default call settings.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }
}
