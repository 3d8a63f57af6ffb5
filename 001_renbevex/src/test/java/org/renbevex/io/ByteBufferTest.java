/*
 * Checks that a ByteBuffer created with 2 takes bytes singly, as arrays, as array prefixes and
 * from a stream, and that truncating and wrapping keep the right bytes.
 */
package org.renbevex.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ByteBufferTest {

  @Test
  void collectsBytesAlsoFromAStream() throws Exception {
    ByteBuffer buffer = new ByteBuffer(2);
    buffer.push((byte) 1);
    buffer.push(new byte[] {2, 3});
    // The count 1 takes only the first element, so just 4 is added.
    buffer.push(new byte[] {4, 5, 6}, 1);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, buffer.copy());

    byte[] data = new byte[3000];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    // Reads 1500 of the 3000 bytes, giving 4 + 1500 = 1504; get exposes the storage, so index 1503
    // holds data[1499].
    buffer.push(new ByteArrayInputStream(data), 1500);
    assertEquals(1504, buffer.getSize());
    assertEquals(data[1499], buffer.get()[1503]);
    buffer.truncate(2);
    assertArrayEquals(new byte[] {1, 2}, buffer.copy());

    // With 0 as the count, wrap reads the whole stream.
    assertArrayEquals(data, ByteBuffer.wrap(new ByteArrayInputStream(data), 0).copy());
  }
}
