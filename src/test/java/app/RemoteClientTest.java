package app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import nxd.config.Settings;

class RemoteClientTest {

    // Answers one connection on the control port: returns the line read, after sending the answer.
    private static CompletableFuture<String> serveOnce(ServerSocket server, String answer) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                 PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                String line = in.readLine();
                out.println(answer);
                // the client disconnects once it has read the answer
                return in.readLine() == null ? line : "still connected";
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    @Test
    void requestSendsALineAndReadsTheAnswer() throws Exception {
        try (ServerSocket server = new ServerSocket(Settings.getInstance().port, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> received = serveOnce(server, "an answer");
            // the command words are hidden, so the line sent is empty and no answer reads as ready
            assertFalse(new RemoteClient().isReady());
            assertEquals("", received.get(5, TimeUnit.SECONDS));

            received = serveOnce(server, "ok");
            new RemoteClient().run();
            assertEquals("", received.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void nothingListeningMeansNotRunning() {
        RemoteClient client = new RemoteClient();
        assertFalse(client.isReady());
        assertFalse(client.isIdle());
        assertFalse(client.isOnline());
        client.showStatus();
    }
}
