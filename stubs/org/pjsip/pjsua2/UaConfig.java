package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class UaConfig {
    String userAgent = "pjsua2";
    /**
     * Never read by Endpoint, whereas pjsua2 uses these STUN servers for address discovery.
     */
    StringVector stunServer = new StringVector();

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setStunServer(StringVector stunServer) {
        this.stunServer = stunServer;
    }
}
