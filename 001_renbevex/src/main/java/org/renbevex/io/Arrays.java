/*
 * Static helpers for object arrays. Methods that return an array build a new one with
 * Array.newInstance from the runtime component type of the input, so a String[] argument gives a
 * String[] result rather than Object[], and they leave their inputs unchanged. move, shiftLeft and
 * shiftRight instead rearrange the given array in place. All copying goes through
 * System.arraycopy, which handles overlapping ranges, and an element that does not fit the input's
 * component type throws ArrayStoreException.
 */
package org.renbevex.io;

import java.lang.reflect.Array;

public class Arrays {

  public static <T> T[] concat(T[]... arrays) {
    int n = 0;
    for (Object[] arr : arrays) {
      n += arr.length;
    }
    // The varargs parameter is an array of arrays, so the element type is two component types
    // down: for a String[][] it is String, and concat({a,b},{c}) yields the String[] {a,b,c}.
    Object array[] = (Object[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), n);
    int loc = 0;
    for (Object[] a : arrays) {
      java.lang.System.arraycopy(a, 0, array, loc, a.length);
      loc += a.length;
    }
    return (T[]) array;
  }

  /**
   * Concatenate an array of arrays into a single array containing all the elements of the sub-arrays.
   */
  public static <T> T[] flatten(T[] arrays) {
    int count = 0;
    for (Object array : arrays) {
      count += ((Object[]) array).length;
    }
    // The element type comes from the first sub-array, so an empty outer array throws
    // ArrayIndexOutOfBoundsException here.
    Object flat[] = (Object[]) Array.newInstance(arrays[0].getClass().getComponentType(), count);
    int loc = 0;
    for (Object arr : arrays) {
      java.lang.System.arraycopy((Object[]) arr, 0, flat, loc, ((Object[]) arr).length);
      loc += ((Object[]) arr).length;
    }
    return (T[]) flat;
  }

  /**
   * Moves one element to index to and shifts those between by one place. From 3 to 1 on [a,b,c,d]
   * gives [a,d,b,c], from 0 to 2 gives [b,c,a,d], and equal indexes leave the array unchanged.
   */
  public static <T> void move(T[] buffer, int from, int to) {
    T c = buffer[from];
    if (from > to) {
      java.lang.System.arraycopy(buffer, to, buffer, to + 1, from - to);
      buffer[to] = c;
    } else if (from < to) {
      java.lang.System.arraycopy(buffer, from + 1, buffer, from, to - from);
      buffer[to] = c;
    }
  }

  public static <T> T[] remove(T[] buffer, int pos, int len) {
    // Clamps len to the elements left after pos: length 5, pos 3, len 10 removes 2 and returns the
    // first 3.
    len = (len > buffer.length - pos) ? buffer.length - pos : len;
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length - len);
    java.lang.System.arraycopy(buffer, 0, copy, 0, pos);
    java.lang.System.arraycopy(buffer, pos + len, copy, pos, buffer.length - len - pos);
    return (T[]) copy;
  }

  /**
   * Moves the block of count elements at pos adv places earlier, and the elements it passes over
   * land after it; adv is clamped to pos. [a,b,c,d,e] with pos 3, count 2, adv 2 becomes
   * [a,d,e,b,c].
   */
  public static <T> void shiftLeft(T[] buffer, int pos, int count, int adv) {
    count = (count > buffer.length - pos) ? buffer.length - pos : count;
    adv = (adv > pos) ? pos : adv;
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), count);
    // The block is saved first because the next copy writes over its slots.
    java.lang.System.arraycopy(buffer, pos, copy, 0, count);
    java.lang.System.arraycopy(buffer, pos - adv, buffer, pos - adv + count, adv);
    java.lang.System.arraycopy(copy, 0, buffer, pos - adv, count);
  }

  /**
   * Mirror of shiftLeft, with adv clamped to the room after the block: [a,b,c,d,e] with pos 0,
   * count 2, adv 2 becomes [c,d,a,b,e].
   */
  public static <T> void shiftRight(T[] buffer, int pos, int count, int adv) {
    count = (count > buffer.length - pos) ? buffer.length - pos : count;
    adv = (adv > buffer.length - pos - count) ? buffer.length - pos - count : adv;
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), count);
    java.lang.System.arraycopy(buffer, pos, copy, 0, count);
    java.lang.System.arraycopy(buffer, pos + count, buffer, pos, adv);
    java.lang.System.arraycopy(copy, 0, buffer, pos + adv, count);
  }

  /**
   * Insert supplied sequence once before the indicated position.
   * If pos is over buffer length, then the new sequence is appended at the end of the buffer.
   * @param <T> type of elements in sequence
   */
  public static <T> T[] inject(T[] buffer, int pos, T[] seq) {
    if (pos >= buffer.length) {
      return append(buffer, seq);
    }
    // [a,b,c] with pos 1 and seq [x,y] gives [a,x,y,b,c].
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + seq.length);
    java.lang.System.arraycopy(buffer, 0, copy, 0, pos);
    java.lang.System.arraycopy(seq, 0, copy, pos, seq.length);
    java.lang.System.arraycopy(buffer, pos, copy, pos + seq.length, buffer.length - pos);
    return (T[]) copy;
  }

  /**
   * Insert copies of the element.
   */
  public static <T> T[] inject(T[] buffer, int pos, T element, int len) {
    // A pos past the end is clamped so the copies are appended; [a,b] with pos 1, element x, len 2
    // gives [a,x,x,b].
    pos = (pos > buffer.length) ? buffer.length : pos;
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + len);
    java.lang.System.arraycopy(buffer, 0, copy, 0, pos);
    for (int i = pos; i < pos + len; i++) {
      copy[i] = element;
    }
    java.lang.System.arraycopy(buffer, pos, copy, pos + len, buffer.length - pos);
    return (T[]) copy;
  }

  /**
   * Insert single element at position. If pos is over buffer length, then the new element is appended at the end of the buffer.
   */
  public static <T> T[] inject(T[] buffer, int pos, T element) {
    pos = (pos > buffer.length) ? buffer.length : pos;
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + 1);
    java.lang.System.arraycopy(buffer, 0, copy, 0, pos);
    java.lang.System.arraycopy(buffer, pos, copy, pos + 1, buffer.length - pos);
    copy[pos] = element;
    return (T[]) copy;
  }

  /**
   * Append single element
   */
  public static <T> T[] append(T[] buffer, T element) {
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + 1);
    java.lang.System.arraycopy(buffer, 0, copy, 0, buffer.length);
    copy[buffer.length] = element;
    return (T[]) copy;
  }

  /**
   * Append sequence
   */
  public static <T> T[] append(T[] buffer, T[] elements) {
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + elements.length);
    java.lang.System.arraycopy(buffer, 0, copy, 0, buffer.length);
    java.lang.System.arraycopy(elements, 0, copy, buffer.length, elements.length);
    return (T[]) copy;
  }

  public static <T> T[] prepend(T[] buffer, T element) {
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + 1);
    java.lang.System.arraycopy(buffer, 0, copy, 1, buffer.length);
    copy[0] = element;
    return (T[]) copy;
  }

  /**
   * The given elements come first: buffer [c] with elements [a,b] gives [a,b,c].
   */
  public static <T> T[] prepend(T[] buffer, T[] elements) {
    Object[] copy = (Object[]) Array.newInstance(buffer.getClass().getComponentType(), buffer.length + elements.length);
    java.lang.System.arraycopy(buffer, 0, copy, elements.length, buffer.length);
    java.lang.System.arraycopy(elements, 0, copy, 0, elements.length);
    return (T[]) copy;
  }

}
