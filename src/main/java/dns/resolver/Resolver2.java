package dns.resolver;

import app.db.InputValidator;
import nxd.config.Settings;

/** The addresses the server answers with itself: its own address and the default answer. */
public class Resolver2 {

    private static Resolver2 instance = null;

    private final Settings settings = Settings.getInstance();

    public static Resolver2 getInstance() {
        if (instance == null) {
            instance = new Resolver2();
        }
        return instance;
    }

    public String getLocalAddress() {
        return settings.get("dns.local.address", InputValidator.getLocalIpAddress());
    }

    public String getDefaultAddress() {
        return settings.get("dns.default.address", "0.0.0.0");
    }
}
