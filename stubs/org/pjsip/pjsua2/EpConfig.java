package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class EpConfig {
    private final LogConfig logConfig = new LogConfig();
    private final UaConfig uaConfig = new UaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }
}
