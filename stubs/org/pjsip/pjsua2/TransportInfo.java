package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class TransportInfo {
    private final String localName;

    TransportInfo(String localName) {
        this.localName = localName;
    }

    /** The address and port that the transport listens on, as "host:port". */
    public String getLocalName() {
        return localName;
    }
}
