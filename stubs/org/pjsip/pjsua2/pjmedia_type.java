package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public enum pjmedia_type {
    PJMEDIA_TYPE_AUDIO,
    PJMEDIA_TYPE_VIDEO
}
