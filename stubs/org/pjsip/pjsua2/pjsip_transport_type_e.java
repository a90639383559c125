package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public enum pjsip_transport_type_e {
    PJSIP_TRANSPORT_UDP("udp"),
    PJSIP_TRANSPORT_TCP("tcp"),
    PJSIP_TRANSPORT_TLS("tls");

    final String transport;

    pjsip_transport_type_e(String transport) {
        this.transport = transport;
    }
}
