/*
 * Lazily builds one shared resolver from loaded settings and policy, then hands it out only for
 * questions the settings allow; callers get null otherwise, or whenever the resolver was never
 * built.
 */
package dns.resolver;

import nxd.config.Settings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

public class ResolverManager {
    private static ResolverManager instance = null;

    private Logger log = null;
    private Settings config = null;
    private Policy policy = null;
    private Resolver resolver = null;
    private final static String logTag = "".intern();

    private ResolverManager() {
        log = LoggerFactory.getLogger(getClass());

        config = Settings.load();

        policy = Policy.load();

        // When disabled, or when construction below throws, the resolver field stays null and the
        // error is only logged.
        if (config.enabled)
        {
            try {
                resolver = new SimpleResolver(config.resolverAddress);
                resolver.setPort(config.resolverPort);
                resolver.setTimeout(policy.timeout);

            } catch (Exception error) {
                log.error(logTag + error.toString());
            }
        }
    }

    /**
     * Synchronized so concurrent first calls construct a single instance.
     */
    public static synchronized ResolverManager getInstance() {
        if (instance == null)
        {
            instance = new ResolverManager();
        }

        return instance;
    }

    public Resolver getResolver(String question) {
        if (config.allows(question))
        {
            return resolver;
        }
        else
        {
            return null;
        }
    }
}
