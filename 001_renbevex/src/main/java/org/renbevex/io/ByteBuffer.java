/*
 * Collects bytes in an array that is replaced by a larger one as data is pushed, keeping the count
 * of valid bytes apart from the capacity. Each push calls checkSize before writing. get returns
 * the backing array, which can be longer than getSize, while copy returns only the filled part.
 */
package org.renbevex.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Growable byte buffer.
 */
public class ByteBuffer implements Serializable {

  //alignments sizes
  public static final int TINY = 1024;
  public static final int MEDIUM = 10 * 1024;
  public static final int HUGE = 100 * 1024;
  public static final int INSANE = 1000 * 1024;
  //
  private byte[] buffer;
  /**
   * Serves as both the initial capacity and the minimum growth step.
   */
  private final int growby;
  private int length = 0;
  private static int BUFFER_SIZE = 1024; // chunk size for stream reads

  public ByteBuffer() {
    this.growby = TINY;
    buffer = new byte[growby];
  }

  public ByteBuffer(int growby) {
    this.growby = growby;
    buffer = new byte[this.growby];
  }

  public static ByteBuffer wrap(InputStream is, int length) throws IOException {
    ByteBuffer b = new ByteBuffer();
    b.push(is, length);
    return b;
  }

  public void push(byte c) {
    checkSize(1);
    buffer[length] = c;
    length++;
  }

  public void push(byte[] buf) {
    checkSize(buf.length);
    add(buf, buf.length);
  }

  public void push(byte[] buf, int len) {
    checkSize(len);
    add(buf, len);
  }

  public void push(InputStream is, int length) throws IOException {
    // Zero or a negative length means read until the stream ends.
    length = (length <= 0) ? Integer.MAX_VALUE : length;
    byte[] b = new byte[BUFFER_SIZE];
    int l = Math.min(BUFFER_SIZE, length);
    long count = 0;
    // Each read asks for at most what is still wanted, so no more than length bytes are pushed:
    // length 2500 reads 1024, 1024, then 452. The loop also ends when read returns 0 or -1.
    while ((l = is.read(b, 0, l)) > 0) {
      push(b, l);
      count += l;
      if (count >= length) {
        break;
      }
      l = (int) Math.min(BUFFER_SIZE, length - count);
    }
  }

  /**
   * Create a new array of the buffer data.
   *
   * @return Fresh copy of the buffer
   */
  public byte[] copy() {
    return java.util.Arrays.copyOf(buffer, length);
  }

  /**
   * Get the internal buffer containing the data
   *
   * @return internal buffer
   */
  public byte[] get() {
    return buffer;
  }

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
      // Grows by growby or to exactly the needed size, whichever is larger: capacity 1024, size
      // 1000 and a push of 2000 give 3000.
      byte[] bigger = new byte[Math.max(buffer.length + growby, length + n)];
      System.arraycopy(buffer, 0, bigger, 0, length);
      buffer = bigger;
    }
  }

  private void add(byte[] buf, int len) {
    System.arraycopy(buf, 0, buffer, length, len);
    length += len;
  }

}
