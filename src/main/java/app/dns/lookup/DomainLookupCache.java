package app.dns.lookup;

/** The cache that owns TagEntry objects; TagEntry names it and calls none of its members. */
class DomainLookupCache {
}
