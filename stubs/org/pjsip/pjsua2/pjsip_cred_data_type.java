package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public enum pjsip_cred_data_type {
    PJSIP_CRED_DATA_PLAIN_PASSWD;

    public int swigValue() {
        return ordinal();
    }
}
