/*
 * Holds a private copy of an item list, a bitmask and a flag; equality and hashing use the items
 * and flag but ignore the bitmask.
 */
package bitpattern;

import java.util.ArrayList;
import java.util.List;

final class Fingerprint {

  private final List items;
  private final int bitmask;
  private final boolean flag;

  Fingerprint(List items, int bitmask, boolean flag) {
    this.items = new ArrayList(items);
    this.bitmask = bitmask;
    this.flag = flag;
  }

  List getItems() {
    return items;
  }

  int getBitmask() {
    return bitmask;
  }

  /**
   * Compares only the item lists, so two fingerprints that differ just in flag match here while
   * equals rejects them.
   */
  boolean matchesItems(List otherItems) {
    return items.equals(otherItems);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Fingerprint)) {
      return false;
    }
    Fingerprint fu = (Fingerprint) o;
    return items.equals(fu.getItems()) && flag == fu.flag;
  }

  @Override
  public int hashCode() {
    return items.hashCode() ^ Boolean.valueOf(flag).hashCode();
  }

  @Override
  public String toString() {
    return "{ " + items + " }";
  }
}
