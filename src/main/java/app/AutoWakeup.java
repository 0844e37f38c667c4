package app;

import nxd.config.Settings;

/**
 * Runs beside the server's loop: every "wakeup.seconds" of the settings (0 turns it off) it sends
 * the wake-up line to the server's control socket through RemoteClient.run().
 */
class AutoWakeup extends Thread {

    private final RemoteClient client;
    private final int seconds;

    AutoWakeup(RemoteClient client) {
        this.client = client;
        this.seconds = Settings.getInstance().getInt("wakeup.seconds", 60);
        setDaemon(true);
    }

    @Override
    public void run() {
        while (seconds > 0) {
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            client.run();
        }
    }
}
