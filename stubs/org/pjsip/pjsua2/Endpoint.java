package org.pjsip.pjsua2;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Stand-in for pjsua2's Endpoint, the library object. The real pjsua2 is a native library that no
 * registry serves; this replacement hands SIP signalling on to JAIN-SIP: one stack whose UDP, TCP
 * and TLS listening points are the transports, bound to this machine's loopback address. Requests
 * and responses go to the Account or Call that they belong to. Media (RTP) is not carried: SDP is
 * offered and answered, no packets flow.
 */
public class Endpoint implements SipListener {

    static final String ADDRESS = "127.0.0.1";
    private static final AtomicInteger stacks = new AtomicInteger();
    static final Set<Thread> registeredThreads = Collections.synchronizedSet(new HashSet<>());
    static Endpoint instance = null;

    AddressFactory addressFactory;
    HeaderFactory headerFactory;
    MessageFactory messageFactory;
    SipStack stack;
    SipProvider provider;
    private LogConfig logConfig = new LogConfig();
    private String userAgent;
    private final List<ListeningPoint> transports = new ArrayList<>();
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final Map<String, Call> calls = new ConcurrentHashMap<>();
    final Map<Integer, ServerTransaction> incoming = new ConcurrentHashMap<>();
    final AtomicInteger nextCallId = new AtomicInteger();

    public void libCreate() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        addressFactory = factory.createAddressFactory();
        headerFactory = factory.createHeaderFactory();
        messageFactory = factory.createMessageFactory();
        instance = this;
    }

    public void libInit(EpConfig cfg) throws Exception {
        logConfig = cfg.getLogConfig();
        userAgent = cfg.getUaConfig().userAgent;
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua2-" + stacks.incrementAndGet());
        properties.setProperty("gov.nist.javax.sip.ENABLED_CIPHER_SUITES", "TLS_AES_128_GCM_SHA256");
        stack = SipFactory.getInstance().createSipStack(properties);
        log(3, "pjsua2 initialised, user agent " + userAgent);
    }

    /** Listens on the port of the config, or on a free one for port 0; returns the transport id. */
    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        int port = cfg.port != 0 ? cfg.port : freePort(type == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP);
        ListeningPoint point = stack.createListeningPoint(ADDRESS, port, type.transport);
        if (provider == null) {
            provider = stack.createSipProvider(point);
            provider.addSipListener(this);
        } else {
            provider.addListeningPoint(point);
        }
        transports.add(point);
        log(3, type.transport + " transport listening on " + ADDRESS + ":" + port);
        return transports.size() - 1;
    }

    private static int freePort(boolean udp) throws IOException {
        if (udp) {
            try (DatagramSocket socket = new DatagramSocket(0)) {
                return socket.getLocalPort();
            }
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public TransportInfo transportGetInfo(int id) {
        ListeningPoint point = transports.get(id);
        return new TransportInfo(point.getIPAddress() + ":" + point.getPort());
    }

    public void libStart() throws Exception {
        stack.start();
    }

    /** Unregisters the accounts and closes every transport. */
    public void libDestroy() throws Exception {
        // Calls are not hung up here, whereas pjsua2's libDestroy ends every active call before it
        // shuts down.
        for (Account account : accounts) {
            account.delete();
        }
        stack.stop();
        transports.clear();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Empty here, whereas the SWIG-generated delete in pjsua2 frees the native object behind the
     * Java one.
     */
    public void delete() {
    }

    /**
     * Entries go only to the writer, filtered by level; consoleLevel is never read, while pjsua2
     * also prints to the console up to that level.
     */
    void log(int level, String msg) {
        if (logConfig.writer != null && level <= logConfig.level) {
            boolean newline = (logConfig.decor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0;
            logConfig.writer.write(new LogEntry(newline ? msg + "\n" : msg));
        }
    }

    /** A new out-of-dialog request from the given identity, sent over the transport of the URI. */
    Request newRequest(String method, URI requestUri, Address from, Address to, String callId, long cseq)
            throws Exception {
        String transport = transportOf(requestUri);
        ListeningPoint point = provider.getListeningPoint(transport);
        List<ViaHeader> via = new ArrayList<>();
        via.add(headerFactory.createViaHeader(ADDRESS, point.getPort(), transport, null));
        Request request = messageFactory.createRequest(requestUri, method,
                headerFactory.createCallIdHeader(callId), headerFactory.createCSeqHeader(cseq, method),
                headerFactory.createFromHeader(from, Long.toHexString(System.nanoTime())),
                headerFactory.createToHeader(to, null), via, headerFactory.createMaxForwardsHeader(70));
        request.addHeader(contact(((SipURI) from.getURI()).getUser(), transport));
        request.addHeader(headerFactory.createUserAgentHeader(Collections.singletonList(userAgent)));
        return request;
    }

    static String transportOf(URI uri) {
        String transport = ((SipURI) uri).getTransportParam();
        return transport == null ? ListeningPoint.UDP : transport.toLowerCase();
    }

    javax.sip.header.ContactHeader contact(String user, String transport) throws ParseException {
        SipURI uri = addressFactory.createSipURI(user, ADDRESS + ":" + provider.getListeningPoint(transport).getPort());
        uri.setTransportParam(transport);
        return headerFactory.createContactHeader(addressFactory.createAddress(uri));
    }

    /**
     * Sends the request in a new client transaction, inside the dialog when one is given. Its
     * responses go to the owner; a request that cannot be sent gets a local 503, as in pjsip.
     */
    ClientTransaction send(Request request, Object owner, Dialog dialog) throws SipException {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(owner);
        try {
            if (dialog != null) {
                dialog.sendRequest(transaction);
            } else {
                transaction.sendRequest();
            }
        } catch (SipException e) {
            log(1, "Cannot send " + request.getMethod() + ": " + e.getMessage());
            fail(transaction, Response.SERVICE_UNAVAILABLE);
        }
        return transaction;
    }

    private void fail(ClientTransaction transaction, int code) {
        try {
            processResponse(new ResponseEvent(this, transaction, null,
                    messageFactory.createResponse(code, transaction.getRequest())));
        } catch (ParseException e) {
            log(1, e.toString());
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        log(4, "RX " + request.getMethod() + " " + request.getRequestURI());
        Call call = calls.get(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
        try {
            if (Request.ACK.equals(request.getMethod())) {
                if (call != null) {
                    call.onAck();
                }
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null
                    ? event.getServerTransaction() : provider.getNewServerTransaction(request);
            if (call != null) {
                call.onRequest(transaction);
            } else if (Request.INVITE.equals(request.getMethod()) && !accounts.isEmpty()) {
                int callId = nextCallId.getAndIncrement();
                incoming.put(callId, transaction);
                // Every incoming INVITE goes to the first account whatever its request URI, where
                // pjsua2 picks the account that best matches the URI.
                accounts.get(0).onIncomingCall(new OnIncomingCallParam(callId));
            } else {
                // OPTIONS and MESSAGE outside a call also get 481 here; pjsua2 answers OPTIONS
                // with 200 and hands MESSAGE to the account's onInstantMessage.
                transaction.sendResponse(messageFactory.createResponse(
                        Request.INVITE.equals(request.getMethod()) ? Response.TEMPORARILY_UNAVAILABLE
                                : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
            }
        } catch (Exception e) {
            log(1, "Cannot handle " + request.getMethod() + ": " + e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction transaction = event.getClientTransaction();
        log(4, "RX " + response.getStatusCode() + " " + response.getReasonPhrase());
        if (transaction == null) {
            return;
        }
        Object owner = transaction.getApplicationData();
        try {
            if (owner instanceof Account) {
                ((Account) owner).onResponse(response, transaction);
            } else if (owner instanceof Call) {
                ((Call) owner).onResponse(response, transaction);
            }
        } catch (Exception e) {
            log(1, "Cannot handle " + response.getStatusCode() + ": " + e);
        }
    }

    /** A request that got no final answer in time ends with a local 408, as in pjsip. */
    @Override
    public void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction()) {
            log(2, "Request timed out");
            fail(event.getClientTransaction(), Response.REQUEST_TIMEOUT);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        log(2, "I/O error with " + event.getHost() + ":" + event.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
