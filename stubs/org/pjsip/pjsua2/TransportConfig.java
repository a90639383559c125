package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class TransportConfig {
    int port = 0;

    public void setPort(int port) {
        this.port = port;
    }
}
