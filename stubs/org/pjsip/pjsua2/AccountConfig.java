/*
 * Holds account settings in plain fields, where setters only store values and getters return the
 * same nested config objects, so callers fill those objects in place.
 */
package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class AccountConfig {
    String idUri = "";
    final RegConfig regConfig = new RegConfig();
    final SipConfig sipConfig = new SipConfig();
    final NatConfig natConfig = new NatConfig();
    final VideoConfig videoConfig = new VideoConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public RegConfig getRegConfig() {
        return regConfig;
    }

    public SipConfig getSipConfig() {
        return sipConfig;
    }

    public NatConfig getNatConfig() {
        return natConfig;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    /**
     * pjsua2 declares this as the separate class AccountRegConfig rather than a nested class, and
     * likewise AccountSipConfig, AccountNatConfig and AccountVideoConfig.
     */
    public static class RegConfig {
        String registrarUri = "";
        int timeoutSec = 300;

        public void setRegistrarUri(String registrarUri) {
            this.registrarUri = registrarUri;
        }

        public void setTimeoutSec(int timeoutSec) {
            this.timeoutSec = timeoutSec;
        }
    }

    public static class SipConfig {
        final AuthCredInfoVector authCreds = new AuthCredInfoVector();
        final StringVector proxies = new StringVector();

        public AuthCredInfoVector getAuthCreds() {
            return authCreds;
        }

        public StringVector getProxies() {
            return proxies;
        }
    }

    /** ICE and TURN settings: kept, not used, as the stand-in carries no media. */
    public static class NatConfig {
        boolean iceEnabled;
        boolean turnEnabled;
        int turnPasswordType;
        pj_turn_tp_type turnConnType;
        String turnServer;
        String turnUserName;
        String turnPassword;

        public void setIceEnabled(boolean iceEnabled) {
            this.iceEnabled = iceEnabled;
        }

        public void setTurnEnabled(boolean turnEnabled) {
            this.turnEnabled = turnEnabled;
        }

        public void setTurnPasswordType(int turnPasswordType) {
            this.turnPasswordType = turnPasswordType;
        }

        public void setTurnConnType(pj_turn_tp_type turnConnType) {
            this.turnConnType = turnConnType;
        }

        public void setTurnServer(String turnServer) {
            this.turnServer = turnServer;
        }

        public void setTurnUserName(String turnUserName) {
            this.turnUserName = turnUserName;
        }

        public void setTurnPassword(String turnPassword) {
            this.turnPassword = turnPassword;
        }
    }

    public static class VideoConfig {
        boolean autoTransmitOutgoing;
        boolean autoShowIncoming;

        public void setAutoTransmitOutgoing(boolean autoTransmitOutgoing) {
            this.autoTransmitOutgoing = autoTransmitOutgoing;
        }

        public void setAutoShowIncoming(boolean autoShowIncoming) {
            this.autoShowIncoming = autoShowIncoming;
        }
    }
}
