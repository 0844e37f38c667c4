package nxd.server;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.xbill.DNS.Message;

/** One DNS request being answered: where it came from, what it asked and how to answer. */
public class LogMessage {

    public Socket tcpSocket = null;
    public DatagramSocket udpSocket = null;
    public InetSocketAddress client = null;

    public byte[] rawQuery = null;
    public Message query = null;
    public int queryType = 0;
    public String hostName = "";

    public boolean plainTextMode = false;
    public boolean statusMode = false;
    public boolean fixedAddressMode = false;
}
