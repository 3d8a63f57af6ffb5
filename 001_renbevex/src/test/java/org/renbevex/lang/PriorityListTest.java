/*
 * Checks PriorityList, a collection of Entry objects keyed by string. Adding by entry or by key
 * refuses a key already present, lookups work by key or by an entry with the same key, and a
 * successful find moves a far entry toward the front. It also checks removal through the list and
 * through its iterator, and that the constructor rejects settings outside their ranges.
 */
package org.renbevex.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class PriorityListTest {

  /**
   * Keys are sorted because find reorders the entries, so comparisons must not depend on iteration
   * order.
   */
  static List<String> keys(PriorityList list) {
    List<String> keys = new ArrayList<String>();
    for (Entry e : list) {
      keys.add(e.getKey());
    }
    java.util.Collections.sort(keys);
    return keys;
  }

  @Test
  void keepsKeyedEntriesMovingFarHitsToTheFront() {
    PriorityList list = new PriorityList();
    Entry one = new Entry("one", 1);
    assertTrue(list.add(one));
    assertTrue(list.add("two"));
    // Refused although it is a new Entry: only the key "one" decides a duplicate.
    assertFalse(list.add("one"));
    assertEquals(2, list.size());
    assertSame(one, list.find("one"));
    // A different Entry with the same key finds the stored instance.
    assertSame(one, list.find(new Entry("one")));
    assertNull(list.find("three"));
    assertTrue(list.contains(new Entry("two")));

    // Returns true because k2 and k3 are added, while "two" and the second k3 are skipped as
    // duplicates.
    assertTrue(list.addAll(List.of(new Entry("two"), new Entry("k2"), new Entry("k3"), new Entry("k3"))));
    assertEquals(List.of("k2", "k3", "one", "two"), keys(list));
    assertFalse(list.contains(new Entry("k4")));
    for (int i = 4; i < 20; i++) {
      list.add("k" + i);
    }
    // The list now holds 4 + 16 = 20 entries, so k19, added last, is at position 19; after one
    // find it stands at 9.
    assertEquals(19, list.findPosition("k19"));
    assertEquals("k19", list.find("k19").getKey());
    assertEquals(9, list.findPosition("k19"));

    assertTrue(list.remove(new Entry("two")));
    assertTrue(list.removeByKey("k2"));
    // "two" was removed just above, so this returns false.
    assertFalse(list.removeByKey("two"));
    for (Iterator<Entry> it = list.iterator(); it.hasNext(); ) {
      // Keys compare as strings, so "k10" to "k19" sort below "k5" and go as well, along with k3
      // and k4.
      if (it.next().getKey().compareTo("k5") < 0) {
        it.remove();
      }
    }
    List<String> left = keys(list);
    assertEquals(List.of("k5", "k6", "k7", "k8", "k9", "one"), left);
    assertEquals(left.size(), list.toArray().length);
    list.clear();
    assertEquals(0, list.size());
    assertEquals(-1, list.findPosition("one"));
  }

  @Test
  void constructorRefusesSettingsOutOfRange() {
    // These settings are accepted; each following call changes exactly one of them, to 0, 9, 0,
    // 0.8 or 1.1, and is rejected.
    new PriorityList(50, 10, 0.15f, 0.9f, 0.5f);
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(0, 10, 0.15f, 0.9f, 0.5f));
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(50, 9, 0.15f, 0.9f, 0.5f));
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(50, 10, 0f, 0.9f, 0.5f));
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(50, 10, 0.15f, 0.8f, 0.5f));
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(50, 10, 0.15f, 1.1f, 0.5f));
    assertThrows(IllegalArgumentException.class, () -> new PriorityList(50, 10, 0.15f, 0.9f, 1.1f));
  }
}
