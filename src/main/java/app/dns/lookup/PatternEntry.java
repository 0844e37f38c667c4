/*
 * Pairs a compiled regular expression with an integer priority and keeps a reference to its
 * PatternRegistry, fixed at construction.
 */
package app.dns.lookup;

import java.util.regex.Pattern;

class PatternEntry {

  final PatternRegistry owner;
  
  public Pattern pattern = null;
  public int priority = 0;

  public PatternEntry(PatternRegistry owner, Pattern pattern, int priority) {
    this.owner = owner;
    this.pattern = pattern;
    this.priority = priority;
  }

}
