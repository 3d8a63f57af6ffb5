/*
 * Collects chars with the same scheme as ByteBuffer: before each write, checkSize swaps in an
 * array of max(capacity + growby, needed), and the count of valid chars is kept apart from the
 * capacity.
 */
package org.renbevex.io;

/**
 * Growable char buffer.
 */
public class CharBuffer {

  //alignments sizes
  public static final int TINY = 1024;
  public static final int MEDIUM = 10 * 1024;
  public static final int HUGE = 100 * 1024;
  public static final int INSANE = 1000 * 1024;
  //
  private char[] buffer;
  /**
   * Serves as both the initial capacity and the minimum growth step.
   */
  private final int growby;
  private int length = 0;

  public CharBuffer() {
    this.growby = TINY;
    buffer = new char[growby];
  }

  public CharBuffer(int growby) {
    this.growby = growby;
    buffer = new char[this.growby];
  }

  public void push(char c) {
    checkSize(1);
    buffer[length] = c;
    length++;
  }

  public void push(char[] buf) {
    checkSize(buf.length);
    add(buf, buf.length);
  }

  public void push(char[] buf, int len) {
    checkSize(len);
    add(buf, len);
  }

  /**
   * Create a new array of the buffer data.
   *
   * @return Fresh copy of the buffer
   */
  public char[] copy() {
    return java.util.Arrays.copyOf(buffer, length);
  }

  /**
   * Get the internal buffer containing the data
   *
   * @return internal buffer
   */
  public char[] get() {
    return buffer;
  }

  /**
   * Gives the same result as copy: a new array of the first getSize chars.
   */
  public char[] getNew() {
    return java.util.Arrays.copyOf(buffer, length);
  }

  /**
   * Only the count changes; the chars past it stay in the array until later pushes overwrite them.
   */
  public void truncate(int len) {
    length = len;
  }

  public int getSize() {
    return length;
  }

  public int getMaxSize() {
    return buffer.length;
  }

  private void checkSize(int n) {
    if (buffer.length < length + n) {
      char[] bigger = new char[Math.max(buffer.length + growby, length + n)];
      System.arraycopy(buffer, 0, bigger, 0, length);
      buffer = bigger;
    }
  }

  private void add(char[] buf, int len) {
    System.arraycopy(buf, 0, buffer, length, len);
    length += len;
  }

}
