/*
 * Tests of two process-wide singletons, a per-domain resolver cache and a tag id/name registry.
 * Each test clears its singleton first, because any registrations made elsewhere would otherwise
 * still be present.
 */
package app.dns.lookup;

import static org.junit.jupiter.api.Assertions.*;

import java.util.BitSet;

import org.junit.jupiter.api.Test;
import org.xbill.DNS.Resolver;

class LookupTest {

    @Test
    void resolverCacheFallsBackToParentDomains() {
        ResolverCache cache = ResolverCache.getInstance();
        cache.clear();
        cache.register("example.test", "1");
        Resolver resolver = cache.resolverFor("example.test");
        assertNotNull(resolver);
        // A name two labels below the registered domain gets the very same resolver instance as
        // that domain, while an unrelated domain gets null.
        assertSame(resolver, cache.resolverFor("a.b.example.test"));
        assertNull(cache.resolverFor("other.test"));
    }

    @Test
    void tagRegistryMapsNamesAndBits() {
        TagRegistry tags = TagRegistry.getInstance();
        tags.clear();
        tags.register(2, "ads");
        tags.register(5, "malware");
        // The unknown name in the comma-separated list is dropped, so only bits 2 and 5 are set.
        BitSet bits = tags.toBits("ads, malware, unknown");
        assertEquals("{2, 5}", bits.toString());
        assertEquals("ads,malware", tags.toNames(bits));
        assertEquals(5, tags.idOf("malware"));
        // missing names: the default text of the settings, and id 0
        assertEquals("-", tags.nameOf(9));
        assertEquals(0, tags.idOf("unknown"));
        assertEquals("-", tags.toNames(new BitSet()));
        assertEquals("-", tags.toNames(null));
    }
}
