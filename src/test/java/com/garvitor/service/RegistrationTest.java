/*
 * Covers account registration against SipPeer: the ports the service listens on, digest login over
 * UDP and TCP, refusal with the server's code and reason, unregister, switching registration off
 * and on, and registering again after a network drop. The harness records each listener call as
 * progress, success, failed with code and reason, or cleared.
 */
package com.garvitor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garvitor.util.RegistrationState;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class RegistrationTest extends ServiceHarness {

    @Test
    public void startListensOnTheThreeTransportsUntilDestroyed() {
        assertTrue(PjSipService.isready());
        assertSame(service, PjSipService.instance());
        int udp = service.GetUDPPort();
        int tcp = service.GetTCPPort();
        assertTrue(udp > 0 && tcp > 0);
        // free returns false while a port is still bound, so all three ports must be held by the
        // service; 8897 is checked over TCP only.
        assertFalse(free(udp, true) || free(tcp, false) || free(8897, false));

        controller.destroy();
        assertFalse(PjSipService.isready());
        // The ports may be released a little after destroy returns, hence the await.
        await(() -> free(udp, true) && free(tcp, false) && free(8897, false));
    }

    @Test
    public void registersWithDigestCredentials() throws Exception {
        register("udp");
        // progress must be the first event recorded, before success.
        assertEquals("progress", events.get(0));
        assertTrue(service.IsRegistered());
        await(() -> service.LastRegistrationState() == RegistrationState.Sucess);
        // The first REGISTER carries no Authorization; the peer's 401 challenge makes the retry
        // carry it.
        assertFalse(peer.await("REGISTER", "").contains("Authorization"));
        String answered = peer.await("REGISTER sip:" + peer.server("udp") + " SIP/2.0", "Authorization");
        // The peer grants whatever expiry is asked for, so this checks that the service asks for
        // 600 seconds.
        assertEquals("600", SipPeer.header(answered, "Expires"));
    }

    @Test
    public void registersOverTcp() throws Exception {
        register("tcp");
        // Over TCP the request URI carries transport=tcp and the Via names TCP.
        assertTrue(peer.await("REGISTER sip:" + peer.server("tcp") + ";transport=tcp", "").contains("SIP/2.0/TCP"));
        assertTrue(service.IsRegistered());
    }

    @Test
    public void refusedRegistrationCarriesTheServersCodeAndReason() throws Exception {
        service.RegisterSipAccount("1001", "wrong", peer.server("udp"), "udp");
        // The peer answers a wrong digest with 403 Forbidden, and both code and reason should
        // reach the listener and the two state getters.
        assertEquals("failed 403 Forbidden", awaitEvent("failed"));
        assertFalse(service.IsRegistered());
        assertEquals(403, service.GetRegisteredState().code);
        // GetRegisteredState exposes the reason as Reason, while LastRegistrationErrorCode exposes
        // it as message.
        assertEquals("Forbidden", service.GetRegisteredState().Reason);
        assertEquals(RegistrationState.Failed, service.LastRegistrationState());
        assertEquals(403, service.LastRegistrationErrorCode().code);
        assertEquals("Forbidden", service.LastRegistrationErrorCode().message);

        // Refresh builds the account again and deletes the refused one, which sends Expires 0.
        service.refreshRegistration();
        assertEquals("failed 403 Forbidden", awaitEvent("failed"));
        peer.await("REGISTER", "Expires: 0");

        // An account that can't be created is reported with code 0 and not kept.
        service.RegisterSipAccount("1001", SipPeer.PASSWORD, "", "udp");
        // With an empty server nothing reaches the peer, so the failure carries code 0.
        assertTrue(awaitEvent("failed").startsWith("failed 0 "));
    }

    @Test
    public void unregisterSendsExpiresZero() throws Exception {
        register("udp");
        service.UnRegisterSipAccount();
        awaitEvent("cleared");
        // The IsRegistered flag may clear after the listener fires, so it is polled.
        peer.await("REGISTER", "Expires: 0");
        await(() -> !service.IsRegistered());
    }

    @Test
    public void registrationSwitchesOffAndOnAndRefreshes() throws Exception {
        register("udp");
        service.SetRegisterSipAccountFalse();
        awaitEvent("cleared");
        peer.await("REGISTER", "Expires: 0");
        await(() -> service.LastRegistrationState() == RegistrationState.Cleared);
        service.SetRegisterSipAccountTrue();
        awaitEvent("success");
        // A refresh while registered yields a fresh success.
        service.refreshRegistration();
        awaitEvent("success");

        // An account that is not registered is built again from the saved credentials.
        service.SetRegisterSipAccountFalse();
        awaitEvent("cleared");
        service.refreshRegistration();
        awaitEvent("success");
        assertTrue(service.IsRegistered());
    }

    @Test
    public void networkChangeUnregistersAndRegistersAgain() throws Exception {
        register("udp");
        ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
        // No active network is followed by CONNECTIVITY_ACTION; the receiver runs on the main
        // looper, which idle drives.
        shadowOf(cm).setActiveNetworkInfo(null);
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitEvent("cleared");
        peer.await("REGISTER", "Expires: 0");

        // A connected Wi-Fi network should make the service register again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitEvent("success");
    }
}
