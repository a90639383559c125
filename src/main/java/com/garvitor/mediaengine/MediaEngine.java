/*
 * Holds one VoiceEngine and one VideoEngine, both created in the constructor and returned
 * unchanged by the two getters.
 */
package com.garvitor.mediaengine;

public class MediaEngine {

    private VoiceEngine voe;
    private VideoEngine vie;

    public MediaEngine() {
        voe = new VoiceEngine();
        vie = new VideoEngine();
    }

    public VoiceEngine GetVoiceEngine() {
        return voe;
    }
    public VideoEngine GetVideoEngine() {
        return vie;
    }
}
