/*
 * Walks a PriorityList by reading its size and array directly on each call. count holds the index
 * last returned. remove deletes that entry and steps count back so the next entry is not skipped,
 * and comparing loop with remove_at_loop permits one remove per next.
 */
package org.renbevex.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

class PriorityListIterator implements Iterator<Entry> {

  private final PriorityList list;
  //internal counters
  private int count = -1, loop = 0, remove_at_loop = -1;

  private PriorityListIterator() {
    this.list = null;
  }

  PriorityListIterator(PriorityList list) {
    this.list = list;
  }

  public boolean hasNext() {
    return (count < (list.size - 1));
  }

  public Entry next() {
    if (count < (list.size - 1)) {
      loop++;
      return list.array[++count];
    } else {
      throw new NoSuchElementException();
    }
  }

  @Override
  public void remove() {
    if (remove_at_loop != loop) {
      remove_at_loop = loop;
      list.remove(list.array[count--]);
    } else {
      throw new IllegalStateException();
    }
  }
}
