package org.pjsip.pjsua2;

/** Stand-in for the pjsua2 class of that name (see Endpoint): only the members that are called. */
public class LogConfig {
    int level = 5;
    int consoleLevel = 4;
    /**
     * Only the newline bit is read; pjsua2 honours every decoration flag.
     */
    long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue();
    LogWriter writer;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setConsoleLevel(int consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
