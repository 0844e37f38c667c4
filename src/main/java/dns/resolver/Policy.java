/*
 * Holds the answer-shaping values; getInstance reads them from Settings on its first call and
 * keeps that one object, while load builds a fresh copy each call without replacing it, so a
 * changed settings file is only seen through load.
 */
package dns.resolver;

import nxd.config.Settings;

/** How answers are shaped: upstream timeout, minimal responses and TTLs, from the settings. */
public class Policy {

    private static Policy instance = null;

    public int timeout = 5;
    public boolean minimalResponses = false;
    public int minTtl = 0;
    public int answerTtl = 60;

    public static Policy getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public static Policy load() {
        Settings settings = Settings.getInstance();
        Policy policy = new Policy();
        policy.timeout = settings.getInt("policy.timeout", 5);
        policy.minimalResponses = settings.getBoolean("policy.minimal.responses", false);
        policy.minTtl = settings.getInt("policy.min.ttl", 0);
        policy.answerTtl = settings.getInt("policy.answer.ttl", 60);
        return policy;
    }
}
