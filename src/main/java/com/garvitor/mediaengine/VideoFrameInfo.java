/*
 * Public fields only: the rx_ fields hold receive-side rates and frame size, and the tx_ fields
 * hold the send side.
 */
package com.garvitor.mediaengine;

/**
 * The rates and frame size that the video engine last reported.
 */
public class VideoFrameInfo {
    public int rx_bitrate;
    public int rx_framerate;
    public int tx_bitrate;
    public int tx_framerate;
    public int rx_video_width;
    public int rx_video_height;
}
