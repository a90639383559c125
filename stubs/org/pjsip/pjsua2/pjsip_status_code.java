package org.pjsip.pjsua2;

/**
 * Stand-in for the pjsua2 class of that name (see Endpoint): a SIP status code. Any code can be
 * carried; the named ones are single instances and compare with ==.
 */
public final class pjsip_status_code {
    public static final pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code(180);
    public static final pjsip_status_code PJSIP_SC_OK = new pjsip_status_code(200);
    public static final pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code(486);
    public static final pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code(603);
    private static final pjsip_status_code[] NAMED = {PJSIP_SC_RINGING, PJSIP_SC_OK, PJSIP_SC_BUSY_HERE, PJSIP_SC_DECLINE};

    private final int value;

    private pjsip_status_code(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static pjsip_status_code swigToEnum(int value) {
        for (pjsip_status_code code : NAMED) {
            if (code.value == value) {
                return code;
            }
        }
        // Unknown codes get a new object each call, where pjsua2's swigToEnum throws
        // IllegalArgumentException.
        return new pjsip_status_code(value);
    }
}
