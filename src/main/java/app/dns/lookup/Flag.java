/*
 * Mutable on/off holder whose enabled field starts out false.
 */
package app.dns.lookup;

class Flag {

  public boolean enabled = false;

}
