/*
 * Keeps Entry objects in an array in insertion order and finds them by a linear scan from the
 * head, matching keys by hash code. A lookup that hits an entry whose relative position (index /
 * size) exceeds priorityZone moves it toward the head, so often-found keys are reached sooner.
 * priorityZone starts at initialPriorityZone and is multiplied by priorityDepreciation as entries
 * are added, shrinking the zone as the list grows; clear restores it along with the initial
 * capacity.
 */
package org.renbevex.lang;

import java.util.Collection;
import java.util.Iterator;

import org.renbevex.io.Arrays;

public class PriorityList implements Collection<Entry> {

  public static final int DEFAULT_SIZE = 50;
  public static final int DEFAULT_GROW_STEP = 10;
  public static final float DEFAULT_PRIORITY_ZONE = 0.15f;
  public static final float DEFAULT_PRIORITY_ZONE_DEPRECIATION = 0.95f;
  /**
   * A relocated entry moves to its index times this factor, so 0.5 halves its position.
   */
  public static final float DEFAULT_ITEM_RELOCATION_DEPRECIATION = 0.5f;
  //
  protected Entry[] array;
  protected final int initialSize;
  protected final float initialPriorityZone;
  protected final int growStep;
  protected final float priorityDepreciation;
  protected final float itemDepreciation;
  protected float priorityZone = DEFAULT_PRIORITY_ZONE;
  protected int size = 0;

  public PriorityList() {
    this.array = new Entry[DEFAULT_SIZE];
    this.initialSize = DEFAULT_SIZE;
    this.growStep = DEFAULT_GROW_STEP;
    this.priorityDepreciation = DEFAULT_PRIORITY_ZONE_DEPRECIATION;
    this.initialPriorityZone = DEFAULT_PRIORITY_ZONE;
    this.itemDepreciation = DEFAULT_ITEM_RELOCATION_DEPRECIATION;
  }

  public PriorityList(int initialSize, int growStep,
          float initialPriorityZone, float priorityDepreciation, float itemDepreciation) throws IllegalArgumentException {
    if (initialSize < 1) {
      throw new IllegalArgumentException("Initial size cannot be lower than 1");
    }
    if (growStep < DEFAULT_GROW_STEP) {
      throw new IllegalArgumentException("grow step is too low !");
    }
    if (initialPriorityZone <= 0) {
      throw new IllegalArgumentException("priority zone is too low !");
    }
    // With the defaults, 50 / (50 + 10) is about 0.833, so 0.95 passes.
    float minDepreciation = (float) initialSize / (initialSize + growStep);
    if (priorityDepreciation < minDepreciation || priorityDepreciation > 1.0f) {
      throw new IllegalArgumentException("depreciation range : " + minDepreciation + " to 1.0f (no depreciation) !");
    }
    if (itemDepreciation < 0 || itemDepreciation > 1.0f) {
      throw new IllegalArgumentException("Item depreciation must be between 0.0f and 1.0f");
    }
    this.array = new Entry[initialSize];
    this.initialSize = initialSize;
    this.initialPriorityZone = initialPriorityZone;
    this.growStep = growStep;
    this.priorityZone = initialPriorityZone;
    this.priorityDepreciation = priorityDepreciation;
    this.itemDepreciation = itemDepreciation;
  }

  /**
   * Seeks the first entry matching the comparable. An entry found outside the
   * priority zone is moved toward the head of the list.
   * @param item - compared against each entry, 0 means match
   * @return the matching entry, or null
   */
  public Entry find(Comparable<Entry> item) {
    for (int i = 0; i < size; i++) {
      Entry e = array[i];
      if (e == null) {
        return null;
      } // Not going any further.
      if (item.compareTo(e) == 0) {
        // With size 20 and zone 0.15, a match at index 10 (0.5) moves to index 5 and entries 5 to
        // 9 shift one place later. A match at index 2 (0.1) stays where it is, so each lookup can
        // change the order.
        if ((float) (i) / size > priorityZone) {
          Arrays.move(array, i, (int) (i * itemDepreciation));
        }
        return e;
      }
    }
    return null;
  }

  public Entry find(String key) {
    return find(new SimpleKeyComparable(key));
  }

  public Entry find(Entry item) {
    return find(new SimpleEntryComparable(item));
  }

  public int findPosition(String key) {
    Comparable<Entry> item = new SimpleKeyComparable(key);
    // Runs the same scan as find but leaves the order unchanged.
    for (int i = 0; i < size; i++) {
      Entry e = array[i];
      if (e == null) {
        return -1;
      } // Not going any further.
      if (item.compareTo(e) == 0) {
        return i;
      }
    }
    return -1;
  }

  public int findPosition(Entry e) {
    return findPosition(e.key);
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return (size == 0);
  }

  @Override
  public boolean contains(Object o) {
    for (int i = 0; i < size; i++) {
      // Entry.equals compares key hash codes, so any entry whose key hashes equally counts.
      if (array[i].equals(o)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Iterator<Entry> iterator() {
    return new PriorityListIterator(this);
  }

  @Override
  public Object[] toArray() {
    return java.util.Arrays.copyOf(array, size);
  }

  @Override
  public <T> T[] toArray(T[] a) {
    // The passed array is not filled; a new array of the first size entries is returned.
    return (T[]) java.util.Arrays.copyOf(array, size);
  }

  @Override
  public boolean add(Entry e) {
    if (find(e) != null) {
      return false;
    }
    // When the array is full, the capacity grows by growStep, for example from 50 to 60 with the
    // defaults.
    if (array.length <= size) {
      array = java.util.Arrays.copyOf(array, size + growStep);
    }
    this.array[size] = e;
    size++;
    // Each accepted add shrinks the zone, for example from 0.15 to 0.1425 with the default 0.95.
    priorityZone *= priorityDepreciation;
    return true;
  }

  public boolean add(String key) {
    return add(new Entry(key));
  }

  @Override
  public boolean remove(Object o) {
    for (int i = 0; i < size; i++) {
      if (array[i].equals(o)) {
        // size drops first, so size - i is the count of entries after i, which shift one place
        // left to close the gap.
        size--;
        System.arraycopy(array, i + 1, array, i, size - i);
        return true;
      }
    }
    return false;
  }

  public boolean removeByKey(String key) {
    // Matches on key hash code, like find, and removes only the first match.
    int code = key.hashCode();
    for (int i = 0; i < size; i++) {
      if (code == array[i].key.hashCode()) {
        size--;
        System.arraycopy(array, i + 1, array, i, size - i);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean addAll(Collection<? extends Entry> c) {
    // Size grows with each entry kept, so the find scans also see the entries added before it.
    if (array.length <= size + c.size()) {
      // One resize fits every incoming entry plus growStep, so the loop below never has to grow
      // the array.
      array = java.util.Arrays.copyOf(array, size + growStep + c.size());
    }
    int i;
    Iterator<? extends Entry> it = c.iterator();
    while (it.hasNext()) {
      Entry e = it.next();
      if (find(e) != null) {
        continue;
      }
      array[size++] = e;
    }
    // depreciate the priority zone once per grow step of added entries
    i = (int) ((float) c.size() / growStep);
    // Runs i + 1 times: 25 entries with growStep 10 give three multiplications, and an empty
    // collection still gives one. Skipped duplicates are counted too, since c.size() is used.
    while (i >= 0) {
      priorityZone *= priorityDepreciation;
      i--;
    }
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void clear() {
    size = 0;
    priorityZone = initialPriorityZone;
    // A fresh array at the initial capacity replaces any growth from earlier adds.
    array = new Entry[initialSize];
    java.util.Arrays.fill(array, null);
  }

  class SimpleKeyComparable implements Comparable<Entry> {

    private final int keyh;

    public SimpleKeyComparable(String key) {
      this.keyh = key.hashCode();
    }

    @Override
    public int compareTo(Entry e) {
      // The callers here use only a zero result, and int subtraction is zero exactly when the two
      // hashes are equal, wraparound or not.
      return e.key.hashCode() - keyh;
    }
  }

  class SimpleEntryComparable implements Comparable<Entry> {

    private final int keyh;

    public SimpleEntryComparable(Entry e) {
      // The key hash, which compareTo compares with; Entry.hashCode is not the key hash.
      this.keyh = e.key.hashCode();
    }

    @Override
    public int compareTo(Entry e) {
      return e.key.hashCode() - keyh;
    }
  }
}
