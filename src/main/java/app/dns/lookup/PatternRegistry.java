package app.dns.lookup;

/** The registry that owns PatternEntry objects; PatternEntry names it and calls none of its members. */
class PatternRegistry {
}
