/*
 * Holds a named tag bit set for a DomainLookupCache, with a stamp from Clock.now() that is taken
 * at construction and refreshed each time setTags replaces the bits.
 */
package app.dns.lookup;

import java.util.BitSet;

import app.db.Clock;

class TagEntry {

  final DomainLookupCache owner;

  public String name = null;
  public BitSet tags = null;
  public int stamp = 0;

  public TagEntry(DomainLookupCache owner, String name, BitSet tags) {
    this.owner = owner;
    this.name = name;
    this.tags = tags;
    this.stamp = Clock.now();
  }

  // Set bits for the tag entry.
  public void setTags(BitSet value) {
    // The given BitSet is stored by reference, so later changes to it are seen here without
    // updating the stamp.
    this.tags = value;
    this.stamp = Clock.now();
  }

}
