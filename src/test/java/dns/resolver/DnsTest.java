/*
 * End-to-end and unit tests of DNS answering. The ask helper starts the program's server once, on
 * a daemon thread, and sends real UDP queries to the configured port. The request helper builds a
 * LogMessage by hand so that DnsResponder's static builders and senders can be called directly.
 * The serving flag, guarded by the class lock, stops repeated calls from starting a second server.
 */
package dns.resolver;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import app.RemoteClient;
import nxd.config.Settings;
import nxd.server.LogMessage;

class DnsTest {

    /**
     * Set once the server thread has been started; it is read and written only inside the
     * synchronized block.
     */
    private static boolean serving = false;

    // Sends a query to the server that RemoteClient.serve() starts, as the program starts it.
    private static Message ask(String name, int type) throws Exception {
        synchronized (DnsTest.class) {
            if (!serving) {
                Thread server = new Thread(() -> new RemoteClient().serve());
                server.setDaemon(true);
                server.start();
                serving = true;
            }
        }
        byte[] query = Message.newQuery(Record.newRecord(Name.fromString(name + "."), type, 1)).toWire();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1000);
            // Each one-second receive timeout sends the query again, because the newly started
            // server may not be listening yet; once attempt 11 fails, the exception is rethrown,
            // so at most 12 queries are sent.
            for (int attempt = 0; ; attempt++) {
                socket.send(new DatagramPacket(query, query.length, new InetSocketAddress("127.0.0.1", Settings.getInstance().dnsPort)));
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
                    socket.receive(packet);
                    return new Message(packet.getData());
                } catch (Exception e) {
                    if (attempt > 10) {
                        throw e;
                    }
                }
            }
        }
    }

    // A query built here, with a socket pair standing for the client.
    private static LogMessage request(String name, int type) throws Exception {
        LogMessage m = new LogMessage();
        m.query = Message.newQuery(Record.newRecord(Name.fromString(name + "."), type, 1));
        m.queryType = type;
        // The socket is opened on a free local port for the responder to use; the client address
        // is left unset, so tests that read a reply set it themselves.
        m.udpSocket = new DatagramSocket();
        return m;
    }

    @Test
    void servedQueryGetsTheUpstreamAnswer() throws Exception {
        Message reply = ask("www.example.test", Type.A);
        assertEquals(Rcode.NOERROR, reply.getRcode());
        assertEquals("192.0.2.10", DnsResponder.findAddress(reply));
    }

    @Test
    void refusedQuestionGetsRefused() throws Exception {
        assertEquals(Rcode.REFUSED, ask("www.refused.test", Type.A).getRcode());
    }

    @Test
    void ttlFloorAndCap() throws Exception {
        Message m = new Message();
        m.addRecord(new ARecord(Name.fromString("a.test."), 1, 5, java.net.InetAddress.getByName("192.0.2.3")), Section.ANSWER);
        m.addRecord(new ARecord(Name.fromString("b.test."), 1, 9000, java.net.InetAddress.getByName("192.0.2.4")), Section.ANSWER);
        // Worked example: the 60-second floor raises the 5-second TTL to 60, and the 3600-second
        // cap lowers 9000 to 3600, so each record is changed by only one of the two calls.
        DnsResponder.applyMinTtl(m, 60);
        DnsResponder.capTtl(m, 3600);
        Record[] answers = m.getSectionArray(Section.ANSWER);
        assertEquals(2, answers.length);
        for (Record r : answers) {
            assertEquals(r.getName().toString().startsWith("a") ? 60 : 3600, r.getTTL());
        }
        // minTtl returns the smallest TTL among the given records, which is 60 after the
        // adjustments above.
        assertEquals(60, DnsResponder.minTtl(answers));
    }

    @Test
    void addressAnswersAndRecordJson() throws Exception {
        Message aaaa = DnsResponder.buildAaaaAnswer(request("v6.test", Type.AAAA), "2001:db8::5", 30);
        Record r = aaaa.getSectionArray(Section.ANSWER)[0];
        assertEquals(Type.AAAA, r.getType());
        assertEquals(30, r.getTTL());
        Message txt = DnsResponder.buildTxtAnswer(request("t.test", Type.TXT), "192.0.2.7", 30);
        // The TXT record is expected second in the answer section, and findAddress must still
        // recover the address from this message.
        assertEquals(Type.TXT, txt.getSectionArray(Section.ANSWER)[1].getType());
        assertEquals("192.0.2.7", DnsResponder.findAddress(txt));
        // An address that cannot be parsed makes the builder return null instead of a message.
        assertNull(DnsResponder.buildAAnswer(request("bad.test", Type.A), "not-an-address", 30));
        // the JSON keys are hidden strings, so the fields share one key and the data is put last
        JSONObject json = DnsResponder.recordToJson(r);
        assertEquals(r.rdataToString(), json.get(""));
    }

    @Test
    void nxdomainAndLocalAnswerReachTheClient() throws Exception {
        try (DatagramSocket client = new DatagramSocket(0)) {
            // The two-second timeout makes a missing reply fail the test instead of blocking it.
            client.setSoTimeout(2000);
            LogMessage m = request("gone.test", Type.A);
            m.client = new InetSocketAddress("127.0.0.1", client.getLocalPort());
            // sendNxdomain delivers the reply to m.client, so this bound test socket receives it
            // without any server running.
            DnsResponder.sendNxdomain(m);
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            client.receive(packet);
            assertEquals(Rcode.NXDOMAIN, new Message(packet.getData()).getRcode());

            m = request("local.test", Type.A);
            m.client = new InetSocketAddress("127.0.0.1", client.getLocalPort());
            DnsResponder.sendAnswer(m, false);
            client.receive(packet);
            Message reply = new Message(packet.getData());
            assertEquals("192.0.2.1", DnsResponder.findAddress(reply));
            assertEquals(30, reply.getSectionArray(Section.ANSWER)[0].getTTL());
        }
    }
}
