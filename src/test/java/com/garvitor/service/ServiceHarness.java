/*
 * Before each test, starts a fresh SipPeer and a service through Robolectric, with every listener
 * writing a short text to events. After each test, destroys the service if it is still up and
 * closes the peer. Tests then drive the service and use awaitEvent or peer.await to keep in step
 * with the threads that deliver replies. The polling helpers give up after 500 tries 20 ms apart,
 * about ten seconds.
 */
package com.garvitor.service;

import android.hardware.Camera;

import com.garvitor.sipsdk.SipRegisterListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts PjSipService as Android does, with listeners that record each event, and a SIP peer on
 * loopback; destroys both after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceHarness {

    protected SipPeer peer;
    protected ServiceController<PjSipService> controller;
    protected PjSipService service;
    /**
     * Written from service threads and read by the test; CopyOnWriteArrayList lets both iterate
     * and remove without locking.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startService() throws Exception {
        peer = new SipPeer();
        controller = Robolectric.buildService(PjSipService.class).create().startCommand(0, 0);
        service = controller.get();
        service.setSipRegisterListener(new SipRegisterListener() {
            public void OnRegistrationProgress(int id) {
                events.add("progress");
            }

            public void OnRegistrationSuccess(int id) {
                events.add("success");
            }

            public void OnRegisterationFailed(int id, int code, String message) {
                events.add("failed " + code + " " + message);
            }

            public void OnRegistrationCleared(int id) {
                events.add("cleared");
            }
        });
        service.setSipIncomingListener(caller -> events.add("incoming " + caller.callUri));
        service.setSipOutgoingListener(callee -> events.add("outgoing"));
        service.setSipCallConnectedListener((id, callee) -> events.add("connected " + id + " " + callee.callUri));
        service.setSipCallDisConnectListener(status -> events.add("disconnected " + status));
        // Waiting until the TLS port reads 8897 means startup has finished before any test runs.
        await(() -> service.GetTLSPort() == 8897);
    }

    @After
    public void stopService() {
        // Some tests destroy the controller themselves, and isready prevents a second destroy.
        if (PjSipService.isready()) {
            controller.destroy();
        }
        peer.close();
        // Waiting until 8897 can be bound again keeps the next test's service from finding it
        // taken.
        await(() -> free(8897, false));
    }

    static void await(BooleanSupplier condition) {
        // The condition is checked before each sleep; after 500 sleeps of 20 ms, the next failed
        // check throws.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first event not yet taken that starts with the prefix. */
    String awaitEvent(String prefix) {
        String[] found = new String[1];
        // Takes the first matching event and removes it, so a later call with the same prefix
        // waits for a new one. remove returning false makes the poll try again, and found[0]
        // carries the match out of the lambda.
        await(() -> events.stream().filter(e -> e.startsWith(prefix)).findFirst()
                .map(e -> found[0] = e).map(events::remove).orElse(false));
        return found[0];
    }

    /**
     * Binds the port on loopback and closes it at once; any failure, such as the address already
     * being in use, counts as not free.
     */
    static boolean free(int port, boolean udp) {
        try {
            (udp ? new DatagramSocket(port, InetAddress.getLoopbackAddress())
                    : new ServerSocket(port, 1, InetAddress.getLoopbackAddress())).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void register(String transport) {
        // User 1001 with the peer's password passes the peer's digest check.
        service.RegisterSipAccount("1001", SipPeer.PASSWORD, peer.server(transport), transport);
        awaitEvent("success");
    }

    /** Registers over UDP and calls 1002, which the peer answers. */
    void connectCall() {
        register("udp");
        service.MakeCall("1002", false);
        awaitEvent("connected");
    }

    /** Camera shadow that keeps the camera opened last. */
    @Implements(Camera.class)
    public static class CameraRecorder extends ShadowCamera {
        /**
         * Set on every open and never cleared here; tests reset it themselves.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera's open, so the returned camera keeps its shadow state.
            return last = ShadowCamera.open(cameraId);
        }
    }
}
