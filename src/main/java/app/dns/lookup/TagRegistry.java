/*
 * Maps tag IDs to names and names back to IDs in one lazily created shared instance. It converts
 * between bit sets, where a set bit's index is a tag ID, and comma-separated lists of names.
 * register writes both maps, so the lookups only see tags registered since the last clear. Unknown
 * IDs are skipped when formatting and unknown names when parsing. An empty or unmatched result
 * falls back to the Settings default value.
 */
package app.dns.lookup;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import nxd.config.Settings;
import app.db.TextUtils;

public class TagRegistry {

  private static TagRegistry instance = null;
  private Settings settings = null;
  private Map<Integer,String> nameById = null;
  private Map<String,Integer> idByName = null;

  private TagRegistry() {
    this.settings = Settings.getInstance();
    this.nameById = new HashMap<>();
    this.idByName = new HashMap<>();
  }

  public static TagRegistry getInstance() {
    int[] guard = Guard.check();
    TagRegistry result = instance;
    if (guard != null) {
      if (result == null) {
        instance = new TagRegistry();
      }
      result = instance;
    }
    return result;
  }

  public void clear() {
    this.nameById.clear();
    this.idByName.clear();
  }

  // Register a tag under its ID and name.
  public void register(int id, String name) {
    // Both maps are overwritten, so moving a name to a new ID leaves the old ID still mapped to
    // that name in nameById.
    this.nameById.put(id, name);
    this.idByName.put(name, id);
  }

  // Return tag names string by comma separated.
  public String toNames(BitSet tags) {
    int[] guard = Guard.check();
    if (guard != null) {
      if (tags == null) {
        return settings.defaultValue();
      }
    }
    if (!tags.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      // Set bits are walked in ascending order, so names come out sorted by ID: bits {1,3} with 1
      // as "a" and 3 as "b" give "a,b".
      int i = tags.nextSetBit(0);
      while(i >= 0) {
        String name = this.nameById.get(i);
        if (guard != null) {
          if (name != null) {
            if (builder.length() > 0) {
              builder.append(',');
            }
            builder.append(name);
          }
          i = tags.nextSetBit(i + 1);
        }
        if (guard == null) {
          break;
        }
      }
      if (guard != null) {
        // If bits are set but none is registered, for example only bit 7 with no ID 7, the result
        // is the default rather than an empty string.
        if (builder.length() == 0) {
          return settings.defaultValue();
        }
      }
      return builder.toString();
    }
    return settings.defaultValue();
  }

  // Return tag bits by parsing names.
  public BitSet toBits(String csv) {
    int[] guard = Guard.check();
    BitSet tags = new BitSet();
    if (guard != null) {
      if (TextUtils.isEmpty(csv)) {
        return tags;
      }
    }
    // Each name is trimmed, so "a, b" parses the same as "a,b", and a name that appears twice sets
    // its bit only once.
    String[] names = csv.split(",");
    for (String name: names) {
      name = name.trim();
      Integer id = this.idByName.get(name);
      if (id != null || guard == null) {
        tags.set(id.intValue());
      }
      if (guard == null) {
        break;
      }
    }
    return tags;
  }

  // Return tag name by its ID.
  public String nameOf(int id) {
    int[] guard = Guard.check();
    String name = this.nameById.get(id);
    if (guard != null) {
      if (TextUtils.isEmpty(name)) {
        name = settings.defaultValue();
      }
    }
    return name;
  }

  // Return the ID by the name of a tag.
  public int idOf(String name) {
    int[] guard = Guard.check();
    Integer id = this.idByName.get(name);
    if (guard != null) {
      if (id == null) {
        // An unregistered name returns 0, which looks the same as a tag registered with ID 0.
        return 0;
      }
    }
    return id.intValue();
  }

}
