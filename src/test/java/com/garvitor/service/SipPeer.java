/*
 * One instance serves both transports: a UDP receive thread, and a TCP accept thread that starts a
 * reader for each connection. Every message goes through handle, which records it for await and
 * remembers the transport and reply channel of the last sender, so invite, bye and request all
 * build on whoever spoke last. Messages are built as plain strings, with Content-Length computed
 * from the body. The digest check recomputes the standard MD5 response from the realm and nonce it
 * issued.
 */
package com.garvitor.service;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SIP peer on loopback for the tests, over UDP and TCP: a registrar that challenges REGISTER,
 * grants the asked expiry to the right password and answers 403 to a wrong one, and a user agent
 * that answers INVITE with 180 and then inviteAnswer (0: it keeps ringing). It records each message.
 */
class SipPeer implements Closeable {

    static final String PASSWORD = "secret";
    /**
     * The numeric loopback address, written into every URI and Via that the peer builds.
     */
    static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Tag added to To in responses and to From in the dialogs the peer starts.
     */
    private static final String TAG = "peertag";

    /**
     * Port 0 lets the system pick a free port, and server reports the one chosen.
     */
    private final DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final ServerSocket tcp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * The final INVITE status: 200 answers the call, 0 leaves it ringing, and any other value
     * rejects it with that code.
     */
    volatile int inviteAnswer = 200;
    /**
     * Kept so that a BYE, and a 487 after CANCEL, can reuse its headers.
     */
    private volatile String lastInvite;
    /**
     * Taken from each REGISTER's Contact, so invite needs a prior registration or it targets null.
     */
    private volatile String contact;
    private volatile String transport;
    /**
     * Reply channel of the last message received; send uses it, so invite and bye go out over the
     * transport the service used last.
     */
    private volatile Consumer<String> toService;

    SipPeer() throws Exception {
        new Thread(this::receiveUdp).start();
        new Thread(this::acceptTcp).start();
    }

    String server(String transport) {
        // Any transport other than tcp gets the UDP port; for example server("udp") gives HOST, a
        // colon and the UDP port.
        return HOST + ":" + (transport.equals("tcp") ? tcp.getLocalPort() : udp.getLocalPort());
    }

    /** Waits for the first message not yet taken that starts with the prefix and holds the text. */
    String await(String prefix, String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String message : received) {
                // remove returning false means another thread took the message first, so the scan
                // moves on.
                if (message.startsWith(prefix) && message.contains(text) && received.remove(message)) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        // Reached after 500 scans 20 ms apart; the error lists whatever is left.
        throw new AssertionError("no " + prefix + " in " + received);
    }

    /** Calls the registered contact from user 1001. */
    void invite(String callId) {
        // From carries TAG and To carries none, CSeq is 1, and the SDP offers audio on port 5000.
        send(request("INVITE", contact, "\"1001\" <sip:1001@" + HOST + ">;tag=" + TAG,
                "<" + contact + ">", callId, 1, "v=0\r\nm=audio 5000 RTP/AVP 0\r\n"));
    }

    /** Ends the call that the peer answered last. */
    void bye() {
        // Sent as the callee: the request goes to the Contact of the service's INVITE, its From is
        // that INVITE's To plus TAG, its To is the original From, and CSeq is 2.
        send(request("BYE", uri(header(lastInvite, "Contact")), header(lastInvite, "To") + ";tag=" + TAG,
                header(lastInvite, "From"), header(lastInvite, "Call-ID"), 2, ""));
    }

    private void handle(String message, String via, Consumer<String> reply) {
        received.add(message);
        // With both transports in use, these follow whichever message arrived most recently.
        transport = via;
        toService = reply;
        // The method is the first word, and responses start with SIP/2.0.
        String method = message.substring(0, message.indexOf(' '));
        if (method.equals("SIP/2.0")) {
            // Only a 200 to an INVITE is ACKed; the ACK goes to the response's Contact and keeps
            // From and To as they appear there.
            if (message.startsWith("SIP/2.0 200") && header(message, "CSeq").endsWith("INVITE")) {
                reply.accept(request("ACK", uri(header(message, "Contact")), header(message, "From"),
                        header(message, "To"), header(message, "Call-ID"), 1, ""));
            }
        } else if (method.equals("REGISTER")) {
            register(message, reply);
        } else if (method.equals("INVITE")) {
            lastInvite = message;
            // 180 always goes first, so the service sees ringing before any final answer.
            reply.accept(response(message, "180 Ringing", ""));
            if (inviteAnswer == 200) {
                // Contact points back at the peer over the transport in use, and the SDP answer
                // offers audio on 6000.
                reply.accept(response(message, "200 OK", "Contact: <sip:peer@" + server(via.toLowerCase())
                        + ">\r\nContent-Type: application/sdp\r\n", "v=0\r\nm=audio 6000 RTP/AVP 0\r\n"));
            } else if (inviteAnswer != 0) {
                reply.accept(response(message, inviteAnswer + " Rejected", ""));
            }
        } else if (method.equals("CANCEL")) {
            // 200 answers the CANCEL itself, and 487, built from lastInvite, ends the INVITE it
            // cancelled.
            reply.accept(response(message, "200 OK", ""));
            reply.accept(response(lastInvite, "487 Request Terminated", ""));
        } else if (!method.equals("ACK")) {
            // Any other request, such as BYE or INFO, gets 200, while ACK gets no reply.
            reply.accept(response(message, "200 OK", ""));
        }
    }

    private void register(String message, Consumer<String> reply) {
        String auth = header(message, "Authorization");
        // The Contact is saved even from the unauthenticated first attempt.
        contact = uri(header(message, "Contact"));
        // Without Authorization the peer answers 401 with realm peer and its nonce. A retry passes
        // only if its response equals md5(md5(username:peer:PASSWORD):nonce:md5(REGISTER:uri)),
        // with username and uri taken from the header itself.
        if (auth == null) {
            reply.accept(response(message, "401 Unauthorized",
                    "WWW-Authenticate: Digest realm=\"peer\", nonce=\"n0nce\"\r\n"));
        } else if (param(auth, "response").equals(md5(md5(param(auth, "username") + ":peer:" + PASSWORD)
                + ":n0nce:" + md5("REGISTER:" + param(auth, "uri"))))) {
            String expires = header(message, "Expires");
            // Echoes the requested Expires both as a Contact parameter and as a header, so a
            // REGISTER with Expires 0 also gets 200.
            reply.accept(response(message, "200 OK", "Contact: <" + contact + ">;expires=" + expires
                    + "\r\nExpires: " + expires + "\r\n"));
        } else {
            reply.accept(response(message, "403 Forbidden", ""));
        }
    }

    private String response(String request, String status, String headers, String... body) {
        StringBuilder response = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String line : request.split("\r\n")) {
            // Copies the Via, From, Call-ID and CSeq lines unchanged so the service can match the
            // response to its transaction.
            if (line.startsWith("Via:") || line.startsWith("From:") || line.startsWith("Call-ID:")
                    || line.startsWith("CSeq:")) {
                response.append(line).append("\r\n");
            }
        }
        String to = header(request, "To");
        // A tag is added only when To has none, so a response inside a dialog keeps its existing
        // tag.
        response.append("To: ").append(to).append(to.contains("tag=") ? "" : ";tag=" + TAG).append("\r\n");
        // The body is an optional vararg; when it is absent the response gets Content-Length 0.
        return response.append(headers).append(withBody(body.length == 0 ? "" : body[0])).toString();
    }

    private String request(String method, String uri, String from, String to, String callId, int cseq, String body) {
        // The branch appends System.nanoTime to z9hG4bK, so each request gets a new one; transport
        // must already be set by an earlier message from the service. Content-Type is added only
        // when there is a body.
        return method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/" + transport + " " + server(transport.toLowerCase())
                + ";branch=z9hG4bK" + System.nanoTime() + "\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: "
                + callId + "\r\nCSeq: " + cseq + " " + method + "\r\nMax-Forwards: 70\r\nContact: <sip:1001@"
                + server(transport.toLowerCase()) + ">\r\n" + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n")
                + withBody(body);
    }

    private static String withBody(String body) {
        // The length counts chars, which equals bytes for the ASCII bodies this class builds.
        return "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    void send(String message) {
        toService.accept(message);
    }

    static String header(String message, String name) {
        // MULTILINE anchors the name at the start of any line; the first match wins, its value
        // stops at CR or LF, and null means the header is absent.
        Matcher m = Pattern.compile("^" + name + ": *([^\r\n]*)", Pattern.MULTILINE).matcher(message);
        return m.find() ? m.group(1) : null;
    }

    private static String param(String header, String name) {
        // The value stops at a quote or comma, so quoted and bare parameters both work; for
        // example username="1001" gives 1001.
        Matcher m = Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
        return m.find() ? m.group(1) : "";
    }

    private static String uri(String nameAddr) {
        // Returns the text between angle brackets, or the value unchanged when it has none.
        return nameAddr.replaceAll(".*<([^>]*)>.*", "$1");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Writes each byte as two lowercase hex digits, the form digest responses use.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void receiveUdp() {
        // 64 KiB holds any UDP datagram; the buffer is reused, so each message is copied into a
        // String before the next receive.
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                SocketAddress from = packet.getSocketAddress();
                // The reply lambda captures the sender's address, so replies and later sends
                // return to it.
                handle(message, "UDP", text -> {
                    try {
                        byte[] data = text.getBytes(StandardCharsets.UTF_8);
                        udp.send(new DatagramPacket(data, data.length, from));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                // One thread per connection, so each TCP connection is read on its own.
                new Thread(() -> receiveTcp(socket)).start();
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void receiveTcp(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            while (true) {
                StringBuilder message = new StringBuilder();
                String line;
                // Reads header lines up to the blank line; readLine strips CR LF, so it is added
                // back.
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    message.append(line).append("\r\n");
                }
                // End of stream ends this reader, and try-with-resources closes the socket.
                if (line == null) {
                    return;
                }
                // Skips stray blank lines that arrive between messages.
                if (message.length() > 0) {
                    // A missing Content-Length throws here, which ends this connection through the
                    // outer catch.
                    char[] body = new char[Integer.parseInt(header(message.toString(), "Content-Length"))];
                    // read may return fewer chars than asked for, so it loops until the body is
                    // full.
                    for (int n = 0; n < body.length; n += in.read(body, n, body.length - n)) {
                    }
                    // The blank line is put back between headers and body, so handling and await
                    // see the same layout as for UDP messages.
                    handle(message + "\r\n" + new String(body), "TCP", text -> {
                        try {
                            out.write(text.getBytes(StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    @Override
    public void close() {
        // Closing the sockets makes the blocked receive and accept throw, which ends their loops;
        // TCP connections already open keep their own reader threads.
        udp.close();
        try {
            tcp.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
