/*
 * Keeps one shared map from a domain name to a dnsjava ExtendedResolver built from that domain's
 * server list. register builds a resolver and stores it, logging any exception instead of throwing
 * it. resolverFor tries the exact domain first, then repeatedly strips the first label and looks
 * up each shorter name until one is registered. The lazily created instance from getInstance holds
 * the map for all callers, and clear empties it before registrations are loaded again.
 */
package app.dns.lookup;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Resolver;

import app.db.InputValidator;
import app.db.TextUtils;

public class ResolverCache {

  private static ResolverCache instance = null;
  private Logger logger = null;
  /**
   * Keyed by the exact string given to register, so lookups are case-sensitive and must match it
   * character for character.
   */
  private Map<String, Resolver> resolvers = null;
  /**
   * Prepended to every error logged by register; it is computed once, when the class loads, in the
   * static block below.
   */
  private static final String errorPrefix;
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 7) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 14;
          break;
        case 3:
          key = 42;
          break;
        case 4:
          key = 94;
          break;
        case 5:
          key = 4;
          break;
        default:
          key = 24;
          break;
      }
      chars[index] = (char) (chars[index] ^ (83 ^ key));
      index++;
    }
    errorPrefix = new String(chars).intern();
  }

  private ResolverCache() {
    this.logger = LoggerFactory.getLogger(this.getClass());
    this.resolvers = new HashMap<>();
  }

  /**
   * The instance is created on the first call that gets a non-null result from Guard.check();
   * later calls return that same object.
   */
  public static ResolverCache getInstance() {
    int[] guard = Guard.check();
    ResolverCache result = instance;
    if (guard != null) {
      if (result == null) {
        instance = new ResolverCache();
      }
      result = instance;
    }
    return result;
  }

  public void clear() {
    this.resolvers.clear();
  }

  // Register a resolver for specific domain.
  public void register(String domain, String servers) {
    try {
      String[] addresses = TextUtils.trimAll(servers.split(""));
      ExtendedResolver resolver = new ExtendedResolver(addresses);
      // Registering a domain that is already present replaces its earlier resolver.
      resolvers.put(domain, resolver);
    } catch (Exception err) {
      logger.error(errorPrefix + err.toString());
    }
  }

  // Get the resolver for a domain, falling back to its parent domains.
  public Resolver resolverFor(String domain) {
    int[] guard = Guard.check();
    Resolver resolver = this.resolvers.get(domain);
    if (guard != null) {
      if (resolver == null) {
        // The loop runs only while the candidate still contains a dot, and the first candidate
        // found in the map is returned, so a shorter name is tried only when no longer one
        // matched.
        while (domain.indexOf('.') > -1) {
          domain = InputValidator.stripFirstLabel(domain);
          Resolver parent = this.resolvers.get(domain);
          if (parent != null) {
            return parent;
          }
        }
        return null;
      }
    }
    return resolver;
  }

}
