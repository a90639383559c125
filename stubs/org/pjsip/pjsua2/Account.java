package org.pjsip.pjsua2;

import java.security.MessageDigest;
import java.util.UUID;

import javax.sip.ClientTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for pjsua2's Account (see Endpoint): registers the account's identity with its
 * registrar through JAIN-SIP, answers digest challenges with its credentials and hands incoming
 * calls to onIncomingCall.
 */
public class Account {

    AccountConfig cfg;
    Endpoint ep;
    private int id = -1;
    private final String registerCallId = UUID.randomUUID().toString();
    private long cseq = 0;

    public void create(AccountConfig cfg) throws Exception {
        ep = Endpoint.instance;
        this.cfg = cfg;
        // An identity or registrar that is no SIP URI is refused before the account is added.
        ep.addressFactory.createAddress(cfg.idUri);
        if (!cfg.regConfig.registrarUri.isEmpty()) {
            ep.addressFactory.createURI(cfg.regConfig.registrarUri);
        }
        id = ep.accounts.isEmpty() ? 0 : ep.accounts.get(ep.accounts.size() - 1).id + 1;
        ep.accounts.add(this);
        if (!cfg.regConfig.registrarUri.isEmpty()) {
            setRegistration(true);
        }
    }

    /** Sends REGISTER with the configured expiry, or with 0 to unregister. */
    public void setRegistration(boolean renew) throws Exception {
        onRegStarted(new OnRegStartedParam());
        register(renew ? cfg.regConfig.timeoutSec : 0);
    }

    private void register(int expires) throws Exception {
        Address identity = ep.addressFactory.createAddress(cfg.idUri);
        Request request = ep.newRequest(Request.REGISTER, ep.addressFactory.createURI(cfg.regConfig.registrarUri),
                identity, identity, registerCallId, ++cseq);
        request.addHeader(ep.headerFactory.createExpiresHeader(expires));
        ep.send(request, this, null);
    }

    String user() throws Exception {
        return ((SipURI) ep.addressFactory.createAddress(cfg.idUri).getURI()).getUser();
    }

    public int getId() {
        return id;
    }

    /** Removes the account; a registration is sent with Expires 0 and no callback follows. */
    public void delete() throws Exception {
        if (ep != null && ep.accounts.remove(this) && !cfg.regConfig.registrarUri.isEmpty()) {
            register(0);
        }
    }

    public boolean libIsThreadRegistered() {
        return Endpoint.registeredThreads.contains(Thread.currentThread());
    }

    /**
     * The name argument is ignored and the thread only joins the set that Account and Call both
     * consult, whereas pjsua2 registers the calling thread with pjlib under that name.
     */
    public void libRegisterThread(String name) {
        Endpoint.registeredThreads.add(Thread.currentThread());
    }

    void onResponse(Response response, ClientTransaction transaction) throws Exception {
        int code = response.getStatusCode();
        if (code < 200 || !ep.accounts.contains(this)) {
            return;
        }
        ClientTransaction retry = authenticate(response, transaction);
        if (retry != null) {
            cseq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
            return;
        }
        int expiration = ((ExpiresHeader) transaction.getRequest().getHeader(ExpiresHeader.NAME)).getExpires();
        ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
        if (expiration > 0 && contact != null && contact.getExpires() >= 0) {
            expiration = contact.getExpires();
        } else if (expiration > 0 && response.getExpires() != null) {
            expiration = response.getExpires().getExpires();
        }
        onRegState(new OnRegStateParam(code, response.getReasonPhrase(), expiration));
    }

    /**
     * Answers a 401 or 407 digest challenge once, with the credential of the challenge's realm or
     * of realm "*": sends the request again with the answer and returns its transaction, or null.
     */
    ClientTransaction authenticate(Response response, ClientTransaction transaction) throws Exception {
        Request request = transaction.getRequest();
        boolean proxy = response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        if ((!proxy && response.getStatusCode() != Response.UNAUTHORIZED)
                || request.getHeader(AuthorizationHeader.NAME) != null
                || request.getHeader(ProxyAuthorizationHeader.NAME) != null) {
            return null;
        }
        WWWAuthenticateHeader challenge = (WWWAuthenticateHeader) response.getHeader(
                proxy ? "Proxy-Authenticate" : WWWAuthenticateHeader.NAME);
        for (AuthCredInfo cred : cfg.sipConfig.authCreds) {
            if (challenge != null && (cred.realm.equals("*") || cred.realm.equals(challenge.getRealm()))) {
                Request again = (Request) request.clone();
                CSeqHeader cseqHeader = (CSeqHeader) again.getHeader(CSeqHeader.NAME);
                cseqHeader.setSeqNumber(cseqHeader.getSeqNumber() + 1);
                ((ViaHeader) again.getHeader(ViaHeader.NAME)).removeParameter("branch");
                AuthorizationHeader answer = proxy ? ep.headerFactory.createProxyAuthorizationHeader("Digest")
                        : ep.headerFactory.createAuthorizationHeader("Digest");
                String uri = request.getRequestURI().toString();
                String nonce = challenge.getNonce();
                // The credential's scheme and dataType are not read, so data is always hashed as a
                // plain password; pjsua2 instead uses data as a ready digest when dataType marks
                // it so.
                String ha1 = md5(cred.username + ":" + challenge.getRealm() + ":" + cred.data);
                String ha2 = md5(request.getMethod() + ":" + uri);
                answer.setUsername(cred.username);
                answer.setRealm(challenge.getRealm());
                answer.setNonce(nonce);
                answer.setURI(request.getRequestURI());
                answer.setAlgorithm("MD5");
                if (challenge.getOpaque() != null) {
                    answer.setOpaque(challenge.getOpaque());
                }
                if (challenge.getQop() != null && challenge.getQop().contains("auth")) {
                    String cnonce = Long.toHexString(System.nanoTime());
                    answer.setQop("auth");
                    answer.setNonceCount(1);
                    answer.setCNonce(cnonce);
                    answer.setResponse(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2));
                } else {
                    answer.setResponse(md5(ha1 + ":" + nonce + ":" + ha2));
                }
                again.setHeader(answer);
                return ep.send(again, transaction.getApplicationData(), null);
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onRegStarted(OnRegStartedParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
