/*
 * Checks that a CharBuffer created with 2 takes single chars, arrays and array prefixes, and that
 * truncate cuts it back.
 */
package org.renbevex.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CharBufferTest {

  @Test
  void collectsChars() {
    CharBuffer buffer = new CharBuffer(2);
    buffer.push('a');
    buffer.push("bcd".toCharArray());
    // The count 1 adds only 'e'.
    buffer.push("efg".toCharArray(), 1);
    assertEquals(5, buffer.getSize());
    assertArrayEquals("abcde".toCharArray(), buffer.copy());
    assertEquals('e', buffer.get()[4]);
    buffer.truncate(3);
    assertArrayEquals("abc".toCharArray(), buffer.getNew());
  }
}
