/*
 * Binds a UDP socket and answers DNS queries in one blocking loop. handle attaches on first use,
 * then copies each datagram into a LogMessage and passes it to answer, which parses it, picks a
 * resolver from ResolverManager by the asked name and replies through DnsResponder. The socket and
 * the receive buffer are reused for every packet, and a failure in one query is logged while the
 * loop goes on.
 */
package app.crawl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.Message;
import org.xbill.DNS.Resolver;

import app.db.Database;
import dns.resolver.DnsResponder;
import dns.resolver.ResolverManager;
import nxd.config.Settings;
import nxd.server.LogMessage;

/**
 * The server's DNS loop: receives queries over UDP on the port of the settings and answers each
 * through DnsResponder, with the upstream answer, REFUSED for a question the settings refuse, or
 * NXDOMAIN when the upstream gives no answer.
 */
public class ClientHandler {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final boolean verbose;
    /**
     * Null until attach; handle binds it on its first call, so callers need not call attach
     * themselves.
     */
    private DatagramSocket socket = null;

    public ClientHandler(boolean verbose) {
        this.verbose = verbose;
    }

    // Binds the DNS port; serve() keeps the database open for the life of the loop.
    public void attach(Database db) throws Exception {
        Settings settings = Settings.getInstance();
        this.socket = new DatagramSocket(new InetSocketAddress(settings.listenAddress, settings.dnsPort));
        // With dns.port 0 the system picks a free port, so the real one is read back from the
        // socket.
        logger.info("DNS on {}:{}", settings.listenAddress, socket.getLocalPort());
    }

    public void handle(Database db) throws Exception {
        if (socket == null) {
            attach(db);
        }
        // One buffer serves every packet; 65535 covers the largest UDP payload.
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            LogMessage logMessage = new LogMessage();
            logMessage.udpSocket = socket;
            logMessage.client = (InetSocketAddress) packet.getSocketAddress();
            // The copy is needed because the next receive overwrites the shared buffer.
            logMessage.rawQuery = Arrays.copyOf(packet.getData(), packet.getLength());
            try {
                answer(logMessage);
            } catch (Exception e) {
                logger.error("query from {}: {}", logMessage.client, e.toString());
            }
        }
    }

    private void answer(LogMessage logMessage) throws Exception {
        try {
            logMessage.query = new Message(logMessage.rawQuery);
        } catch (Exception e) {
            // Bytes that do not parse as a DNS message get a reply with null passed in place of an
            // upstream answer.
            DnsResponder.sendMessage(logMessage, null);
            return;
        }
        logMessage.queryType = logMessage.query.getQuestion().getType();
        logMessage.hostName = logMessage.query.getQuestion().getName().toString(true);
        if (verbose) {
            logger.info("{} asks {} {}", logMessage.client, logMessage.hostName, logMessage.queryType);
        }
        Resolver resolver = ResolverManager.getInstance().getResolver(logMessage.hostName);
        if (resolver == null) {
            DnsResponder.sendRefused(logMessage);
            return;
        }
        Message reply;
        try {
            reply = resolver.send(logMessage.query);
        } catch (Exception e) {
            logger.error("upstream: {}", e.toString());
            DnsResponder.sendNxdomain(logMessage);
            return;
        }
        DnsResponder.sendMessage(logMessage, reply);
    }
}
