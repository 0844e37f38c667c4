/*
 * Loads the properties file once through getInstance and copies the known keys into public fields;
 * other keys are read with get, getInt and getBoolean. A missing or unreadable file is only
 * printed, and every field then keeps the default given in load. allows checks a question name
 * against the refusedDomains list built in load.
 */
package nxd.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import app.db.TextUtils;

/**
 * The server's settings, read from a plain properties file: the file named by the system
 * property "backend.settings", else backend.properties in the working folder.
 */
public class Settings {

    private static Settings instance = null;

    /**
     * Raw key-value pairs of the file; the public fields are copied from here once, in load.
     */
    private Properties values = new Properties();

    // control socket of the running server (RemoteClient)
    public String host = "";
    public int port = 0;

    // DNS answering
    public boolean enabled = true;
    public String resolverAddress = "";
    public int resolverPort = 53;
    public String listenAddress = "";
    public int dnsPort = 0;
    public boolean stripOpt = false;
    public boolean overrideAddress = false;
    public boolean useCustomAddress = false;
    public String customAddress = "";
    public String[] refusedDomains = new String[0];

    // update server
    public String baseUrl = "";
    public String apiToken = "";

    public boolean debug = false;
    public boolean verbose = false;

    public static Settings getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public static Settings load() {
        Settings s = new Settings();
        String path = System.getProperty("backend.settings", "backend.properties");
        try (InputStream in = new FileInputStream(path)) {
            s.values.load(in);
        } catch (Exception e) {
            System.out.println("Settings: " + e.toString());
        }
        s.host = s.get("control.host", "127.0.0.1");
        s.port = s.getInt("control.port", 0);
        s.enabled = s.getBoolean("dns.enabled", true);
        s.resolverAddress = s.get("dns.resolver", "127.0.0.1");
        s.resolverPort = s.getInt("dns.resolver.port", 53);
        s.listenAddress = s.get("dns.listen", "127.0.0.1");
        s.dnsPort = s.getInt("dns.port", 0);
        s.stripOpt = s.getBoolean("dns.strip.opt", false);
        s.overrideAddress = s.getBoolean("dns.override.address", false);
        s.useCustomAddress = s.getBoolean("dns.use.custom.address", false);
        s.customAddress = s.get("dns.custom.address", "");
        // Lowercased and trimmed here so allows can compare directly; an empty setting leaves one
        // empty entry, which allows skips.
        s.refusedDomains = TextUtils.trimAll(s.get("dns.refused", "").toLowerCase().split(","));
        s.baseUrl = s.get("update.url", "");
        s.apiToken = s.get("update.token", "");
        s.debug = s.getBoolean("debug", false);
        s.verbose = s.getBoolean("verbose", false);
        return s;
    }

    public String get(String key, String defaultValue) {
        // Values are trimmed, so trailing spaces in the file do not reach callers.
        return values.getProperty(key, defaultValue).trim();
    }

    public int getInt(String key, int defaultValue) {
        String value = get(key, "");
        // An absent or blank key gives the default; any other text goes through
        // TextUtils.toIntOrZero.
        return TextUtils.isEmpty(value) ? defaultValue : TextUtils.toIntOrZero(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Boolean.parseBoolean is true only for the text true in any case, so a value like yes or
        // 1 reads as false even when the default is true.
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    // A question is refused when it is, or lies under, a domain of the "dns.refused" list.
    public boolean allows(String question) {
        String name = question.toLowerCase();
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        for (String domain : refusedDomains) {
            // The leading dot in the suffix test keeps badexample.com from matching example.com.
            if (TextUtils.isNotEmpty(domain) && (name.equals(domain) || name.endsWith("." + domain))) {
                return false;
            }
        }
        return true;
    }

    // The text shown where a name is missing.
    public String defaultValue() {
        return get("default.value", "");
    }
}
