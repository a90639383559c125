/*
 * Drives a full call against a real server named by the user, password, server and transport
 * system properties, with transport defaulting to udp. Every listener pushes a text event into a
 * blocking queue, and next consumes the queue to decide each step, so the flow is a chain of timed
 * waits: 30 s to register, 120 s for an incoming call and 60 s to connect. A failed or timed-out
 * registration skips straight to destroy. A call that never connects skips ahead to unregister.
 * Neither case fails the test.
 */
package com.garvitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.garvitor.service.PjSipService;
import com.garvitor.sipsdk.SipRegisterListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: an app that runs PjSipService in its host, Android (here Robolectric), prints each
 * event, registers, calls -Dcall or else waits for a call and answers it, sends unlock, hangs up,
 * unregisters and stops the service. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Listener threads fill this queue and the test thread drains it; LinkedBlockingQueue lets add
     * and poll run from different threads.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startService only asks for the service; under Robolectric nothing is created until the
        // controller below runs the started intent.
        PjSipService.startService(app);
        // Android's part: create the service that the app asked for and deliver the start.
        ServiceController<PjSipService> controller = Robolectric.buildService(PjSipService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
        PjSipService service = PjSipService.instance();
        service.setSipRegisterListener(new SipRegisterListener() {
            public void OnRegistrationProgress(int id) {
                event("registration in progress");
            }

            public void OnRegistrationSuccess(int id) {
                event("registered");
            }

            public void OnRegisterationFailed(int id, int code, String message) {
                event("registration failed " + code + " " + message);
            }

            public void OnRegistrationCleared(int id) {
                event("unregistered");
            }
        });
        service.setSipOutgoingListener(peer -> event("calling"));
        service.setSipIncomingListener(peer -> event("incoming call from " + peer.callUri));
        service.setSipCallConnectedListener((id, peer) -> event("connected " + id + " with " + peer.callUri));
        service.setSipCallDisConnectListener(status -> event("disconnected " + status));

        // A fixed one-second pause for the service to settle before registering; it waits on no
        // condition.
        Thread.sleep(1000);
        service.RegisterSipAccount(System.getProperty("user"), System.getProperty("password"),
                System.getProperty("server"), System.getProperty("transport", "udp"));
        // A registration failure or timeout skips both the call and the unregistration and goes
        // straight to destroy.
        if (next(30, "registered", "registration failed").equals("registered")) {
            String call = System.getProperty("call");
            // Without -Dcall it waits up to 120 s for a call; the registration prefix also matches
            // "registration failed" and "registration in progress", which ends the wait without
            // answering.
            if (call != null) {
                service.MakeCall(call, false);
            } else if (next(120, "incoming", "registration").startsWith("incoming")) {
                service.AnswerCall(false);
            }
            // Reached after either branch; if nothing was placed or answered, this waits the full
            // 60 s and gets timeout. The connected prefix never matches "disconnected", because
            // startsWith checks the start of the string.
            if (next(60, "connected", "disconnected").startsWith("connected")) {
                service.unlock();
                // Keeps the call up for two seconds after unlock before hanging up.
                Thread.sleep(2000);
                service.Hangup();
                next(30, "disconnected");
            }
            service.UnRegisterSipAccount();
            next(30, "unregistered");
        }
        // destroy runs on every path, so the service stops even when registration failed.
        controller.destroy();
        Thread.sleep(1000);
    }

    private void event(String event) {
        // Printed as well as queued so the run can be followed on the console.
        System.out.println("EVENT: " + event);
        events.add(event);
    }

    /** Takes events until one starts with one of the prefixes; "timeout" when none comes in time. */
    private String next(int seconds, String... prefixes) throws InterruptedException {
        // Events that match no prefix are dropped, so a stale event cannot satisfy a later wait.
        // The poll timeout restarts after each dropped event, so the total wait can run longer
        // than seconds.
        for (String event; (event = events.poll(seconds, TimeUnit.SECONDS)) != null; ) {
            for (String prefix : prefixes) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
        }
        System.out.println("EVENT: timeout");
        return "timeout";
    }
}
