/*
 * JUnit 5 tests that call the static text, validation, socket and sorting helpers of this package
 * directly and compare each result with a fixed expected value. The socket test starts a one-shot
 * echo server on a free port in its own thread before calling the client, so that the client has
 * something to connect to.
 */
package app.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void textUtils() {
        assertArrayEquals(new String[] { "a", "b" }, TextUtils.trimAll(new String[] { " a", "b " }));
        assertEquals("ab", TextUtils.left("abc", 2));
        assertEquals("abc", TextUtils.left("abc", 5));
        // scaleExtra(20, 3) is expected to give 40 and scaleExtra(20, 0) to give 0, so a zero
        // second argument yields zero rather than the base value.
        assertEquals(40, TextUtils.scaleExtra(20, 3));
        assertEquals(0, TextUtils.scaleExtra(20, 0));
        assertEquals(5, TextUtils.clamp(9, 1, 5));
        assertEquals(1L, TextUtils.clamp(-3L, 1L, 5L));
        assertEquals(0, TextUtils.toIntOrZero("x1"));
        assertEquals(2, TextUtils.countOccurrencesIgnoreCase("Ab ab", "AB"));
        assertEquals("ab...", TextUtils.truncateWithSuffix("abcdef", 2, "..."));
        String word = "x".repeat(50);
        // Removing the inserted "|" separators must give back the whole 50-character word, so a
        // word wider than the 10-column limit is expected to stay unsplit.
        assertEquals(word, TextUtils.wrapText(word, "|", 10).replace("|", ""), "a word longer than the line is kept");
        assertFalse(TextUtils.isGbkChar('\u597d'), "GBK B0C3 lies below the range");
    }

    @Test
    void runCommandRunsTheGivenCommandAndReadsBothStreams() {
        assertEquals("hi\n", TextUtils.runCommandOutput("echo hi"));
        StringBuilder out = new StringBuilder();
        // The shell writes 300000 bytes to standard error before it prints to standard output; the
        // preemptive 20-second timeout turns a hang into a failure, and the next assertion expects
        // only the standard output to reach the builder.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> assertTrue(TextUtils.runCommand(
                new String[] { "sh", "-c", "head -c 300000 /dev/zero | tr '\\0' e >&2; echo done" }, out)));
        assertEquals("done\n", out.toString());
    }

    @Test
    void inputValidator() {
        assertEquals(0, InputValidator.ipv4ToLong("1.2.x.4"));
        assertTrue(InputValidator.isIpv6Address("2001:db8::1"));
        assertFalse(InputValidator.isIpv6Address("fe80::1%eth0"));
        assertFalse(InputValidator.isIpv6Address("192.0.2.1"));
        assertEquals("b.example.test", InputValidator.stripFirstLabel("a.b.example.test"));
        assertNull(InputValidator.fetchUrlSimple("not a url", 1));
    }

    @Test
    void socketUtilSendsAndReceivesALine() throws Exception {
        // Port 0 lets the system pick a free port, which the client later reads back through
        // getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                     PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                    // The echo thread answers a single line, prefixed with "echo ", and then
                    // closes; its exceptions are swallowed because the test checks only the reply
                    // the client gets.
                    out.println("echo " + in.readLine());
                } catch (Exception ignore) {
                }
            });
            echo.start();
            assertEquals("echo ping", SocketUtil.sendAndReceive("127.0.0.1", server.getLocalPort(), "ping", 2000));
        }
        // Nothing is expected to listen on loopback port 1, and the helper is expected to return
        // an empty string there instead of throwing.
        assertEquals("", SocketUtil.sendAndReceive("127.0.0.1", 1, "ping", 500));
    }

    @Test
    void columnComparatorSortsRows() {
        List<String[]> rows = new ArrayList<>(Arrays.asList(new String[] { "1", "b" }, new String[] { "2", "a" }));
        // Sorting on column 1 compares the second cells, so the row whose second cell is "a" moves
        // first.
        rows.sort(new ColumnComparator(1));
        assertEquals("2", rows.get(0)[0]);
    }
}
