/*
 * Opens and previews one Camera from StartSending until StopSending releases it, and
 * ChangeCaptureRotation acts only while that camera is held. The observer callbacks report the
 * fps, bitrate, width and height stored by SetupVideoChannel, so that method should run first;
 * otherwise they report zeros. The observer must be registered before StartSending or
 * StartReceiving to hear about them, since each reports only at the moment it is called.
 */
package com.garvitor.mediaengine;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Video engine. Its codecs and media transport are a native engine that can't be had here: this
 * part does the Android side. It opens the capture camera with the rotation given and previews it
 * on the local view, keeps the channel and the hardware codec flags, and tells the observer the
 * rate and frame size of the channel that it sends and receives.
 */
public class VideoEngine {

    private static final String TAG = "VideoEngine";
    /**
     * Single channel id passed in every observer callback; this engine never reports any other.
     */
    private static final int VIDEO_CHANNEL = 0;

    private int width;
    private int height;
    private int fps;
    private int bitrate;
    private int hwEncoderAcceleration = 0;
    private int hwDecoderAcceleration = 0;
    private Camera camera = null;
    private SurfaceView remoteView = null;
    private VideoStreamObserver observer = null;

    public void SetupVideoChannel(int width, int height, int fps, int bitrate) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
    }

    public void RegisterVideoStreamObserver(VideoStreamObserver observer) {
        this.observer = observer;
    }

    /**
     * If open succeeds but a later step throws, camera still holds the opened camera, so
     * StopSending will still release it.
     */
    public void StartSending(int camera_index, int rotation, SurfaceView localView) {
        try {
            camera = Camera.open(camera_index);
            camera.setDisplayOrientation(rotation);
            camera.setPreviewDisplay(localView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers Camera.open failing when the camera is missing or busy, and
            // IOException comes from setPreviewDisplay; either way the observer hears no outgoing
            // rate.
            Log.e(TAG, "Cannot capture from camera " + camera_index, e);
            return;
        }
        if (observer != null) {
            observer.OnOutgoingRate(VIDEO_CHANNEL, fps, bitrate);
        }
    }

    public void StopSending() {
        // The null check lets StopSending run when sending never started or has already stopped.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field keeps ChangeCaptureRotation and a second StopSending from
            // touching a released camera.
            camera = null;
        }
    }

    /**
     * The incoming rate repeats the configured fps and bitrate, and the frame size is the
     * configured one rather than one measured from a stream.
     */
    public void StartReceiving(SurfaceView remoteView) {
        this.remoteView = remoteView;
        if (observer != null) {
            observer.OnIncomingRate(VIDEO_CHANNEL, fps, bitrate);
            observer.OnVideoFrameSizeChanged(VIDEO_CHANNEL, width, height);
        }
    }

    public void StopReceiving() {
        remoteView = null;
    }

    public void ChangeCaptureRotation(int rotation) {
        if (camera != null) {
            camera.setDisplayOrientation(rotation);
        }
    }

    /**
     * Reads the mounting orientation from CameraInfo without opening the camera, so it works
     * whether or not sending is running.
     */
    public int GetCameraOrientation(int camera_index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camera_index, info);
        return info.orientation;
    }

    public void SetVideoCodecHwEncoderAcceleration(int enable) {
        hwEncoderAcceleration = enable;
    }

    public void SetVideoCodecHwDecoderAcceleration(int enable) {
        hwDecoderAcceleration = enable;
    }
}
