/*
 * Opens short-lived TCP connections for one-line text exchanges: connect resolves a host and
 * connects a socket, sendLine writes a single line and closes, and sendAndReceive writes a line
 * and then reads one reply line. Failures are swallowed and reported as null, false or an empty
 * string instead of exceptions. One timeout in milliseconds, where 0 means no limit, governs both
 * connecting and later reads. Each call opens and closes its own socket, so calls share no state.
 */
package app.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtil {

    /**
     * Connects to the server listening on port with the specified host address
     * @param host The server address
     * @param port  The Port that the server is listening for requests on
     * @param timeout Timeout in Milliseconds. Can be 0.
     * @return a connected socket, or null on error
     */
    public static Socket connect(String host, int port, int timeout) {
        try {
            Socket socket = new Socket();
            // An unknown host or a refused or timed-out connect is caught below like any other
            // failure.
            socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeout);
            // Applies the same limit to reads, so readLine in sendAndReceive fails once timeout ms
            // pass without a reply.
            socket.setSoTimeout(timeout);
            return socket;
        } catch (Exception e) {
        }

        return null;
    }

    public static Socket connect(String host, int port) {
        return connect(host, port, 0);
    }

    /**
     * Ignores close errors; a null socket raises a NullPointerException, which is also swallowed.
     */
    public static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    public static boolean sendLine(String host, int port, String what, int timeout) {
        Socket socket = connect(host, port, timeout);
        if (socket != null) {
            PrintWriter textOut = null;
            try {
                // Autoflush makes println send the line at once; the writer encodes with the
                // platform default charset.
                textOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                textOut.println(what);
            } catch (Exception e) {
                closeQuietly(socket);
                return false;
            } finally {
                if (textOut != null) {
                    // Closing the writer closes the socket's output stream and with it the socket,
                    // so the later closeQuietly has nothing left to do.
                    textOut.close();
                }
            }

            closeQuietly(socket);

            return true;
        }

        return false;
    }

    public static boolean sendLine(String host, int port, String what) {
        return sendLine(host, port, what, 0);
    }

    public static String sendAndReceive(String host, int port, String what, int timeout) {
        Socket socket = connect(host, port, timeout);

        String result = "";
        if (socket != null) {
            PrintWriter textOut = null;
            BufferedReader textIn = null;

            try {
                textOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                textIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                textOut.println(what);
                // Blocks for one newline-terminated reply; end of stream gives null, mapped to
                // empty text, and a read timeout is caught below.
                result = textIn.readLine();
                if (result == null) result = "";
            } catch (Exception e) {
                closeQuietly(socket);
                // Any failure reaches here before result is set, so empty text is returned after
                // the finally block closes the streams.
                return result;
            } finally {
                if (textIn != null) {
                    try {
                        textIn.close();
                    } catch (IOException e) {
                    }
                }
                if (textOut != null) {
                    textOut.close();
                }
            }


            closeQuietly(socket);
        }

        return result;
    }

    public static String sendAndReceive(String host, int port, String what) {
        return sendAndReceive(host, port, what, 0);
    }
}
