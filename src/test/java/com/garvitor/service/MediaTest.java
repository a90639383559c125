/*
 * Checks how the service drives Android media: speaker and mute through AudioManager, ring sound
 * and vibration, voice and video channels, camera orientation and video statistics. Robolectric
 * shadows stand in for the hardware and record its state, and the CameraRecorder shadow captures
 * each opened camera. Most checks poll with await, because the effects may appear after the call
 * returns.
 */
package com.garvitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceView;

import com.garvitor.mediaengine.VideoFrameInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MediaTest extends ServiceHarness {

    @Test
    public void loudspeakerAndMicrophoneReachTheAudioManager() {
        AudioManager am = service.getSystemService(AudioManager.class);
        service.SetLoudspeakerStatus(false);
        assertFalse(am.isSpeakerphoneOn());
        service.SetLoudspeakerStatus(true);
        assertTrue(am.isSpeakerphoneOn());
        service.MuteMic(true);
        assertTrue(am.isMicrophoneMute());
    }

    @Test
    public void callSoundRingsAndVibratesUntilStopped() {
        // Registers the ringtone with a 1000 ms duration and no preparation delay, so the shadow
        // player can be created and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Captures every player the service creates so that its state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowVibrator vibrator = shadowOf(service.getSystemService(Vibrator.class));

        service.playCallSound(true, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(vibrator.isVibrating());

        service.stopCallSound();
        // END means the player was released, not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void voiceChannelRunsInCommunicationModeDuringACall() {
        AudioManager am = service.getSystemService(AudioManager.class);
        // Started before any call exists; the assertion below expects this to have no lasting
        // effect once a call connects.
        service.StartVoiceChannel();
        connectCall();
        assertEquals("no voice outside a call", AudioManager.MODE_NORMAL, am.getMode());

        // Started again during the call, it should reach MODE_IN_COMMUNICATION, the mode
        // VoiceEngine sets while it sends or receives.
        service.StartVoiceChannel();
        await(() -> am.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        service.StopVoiceChannel();
        await(() -> am.getMode() == AudioManager.MODE_NORMAL);
    }

    @Test
    @Config(shadows = CameraRecorder.class)
    public void videoChannelCapturesFromTheCameraGiven() {
        // The static field outlives each test, so it is cleared first.
        CameraRecorder.last = null;
        connectCall();
        SurfaceView local = new SurfaceView(service);
        // Camera index 1 and rotation 90 should reach Camera.open and setDisplayOrientation, with
        // the local view's holder as the preview display.
        service.StartVideoChannel(1, 90, local, new SurfaceView(service));
        await(() -> CameraRecorder.last != null && shadowOf(CameraRecorder.last).isPreviewing());
        Camera back = CameraRecorder.last;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(back).getDisplayOrientation());
        assertSame(local.getHolder(), shadowOf(back).getPreviewDisplay());

        service.SetCameraOutputRotation(180);
        await(() -> shadowOf(back).getDisplayOrientation() == 180);
        // Swapping should release the old camera and open camera 0 at the new rotation, previewing
        // on the same local view.
        service.SwapCamera(0, 270, local);
        await(() -> CameraRecorder.last != back && shadowOf(CameraRecorder.last).isPreviewing());
        Camera front = CameraRecorder.last;
        assertTrue(shadowOf(back).isReleased());
        assertEquals(270, shadowOf(front).getDisplayOrientation());

        service.StopVideoChannel();
        await(() -> shadowOf(front).isReleased());
        service.StartVideoSending(0, 0, local);
        await(() -> CameraRecorder.last != front && shadowOf(CameraRecorder.last).isPreviewing());
        // No await follows, so the camera must already be released when ResetVideoChannelRunnable
        // returns.
        service.ResetVideoChannelRunnable();
        assertTrue(shadowOf(CameraRecorder.last).isReleased());
    }

    @Test
    public void cameraOrientationComesFromTheCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.orientation = 270;
        // Robolectric cameras report what addCameraInfo gives them: index 0 at 90 and index 1 at
        // 270.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        await(() -> service.GetCameraOrientation(1) == 270);
        assertEquals(90, service.GetCameraOrientation(0));
    }

    @Test
    public void videoStatisticsFollowTheVideoEngine() {
        connectCall();
        service.SetupVideoChannel(640, 480, 15, 512000);
        service.StartVideoChannel(0, 0, new SurfaceView(service), new SurfaceView(service));
        // The values set above come back through the observer: tx rates from sending start, and rx
        // rates plus the 640 by 480 size from receiving start.
        await(() -> service.GetVideoFrameInfo().tx_bitrate == 512000);
        VideoFrameInfo info = service.GetVideoFrameInfo();
        assertEquals(15, info.tx_framerate);
        assertEquals(512000, info.rx_bitrate);
        assertEquals(15, info.rx_framerate);
        assertEquals(640, info.rx_video_width);
        assertEquals(480, info.rx_video_height);
    }
}
