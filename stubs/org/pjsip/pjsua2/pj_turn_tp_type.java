package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public enum pj_turn_tp_type {
    PJ_TURN_TP_UDP
}
