/*
 * Checks that the Arrays helpers build new arrays by joining, flattening, adding, inserting and
 * removing elements, and rearrange an existing array in place. Several calls pass a position or
 * count past the array's end, and the expected results show these are cut to the array's bounds
 * rather than rejected.
 */
package org.renbevex.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArraysTest {

  @Test
  void editsArraysKeepingTheirElementType() {
    String[] abc = {"a", "b", "c"};
    String[] joined = Arrays.concat(abc, new String[] {"d"});
    assertArrayEquals(new String[] {"a", "b", "c", "d"}, joined);
    // flatten is declared to return Object[], yet the class check below expects String[], so the
    // result keeps the element type of the nested arrays.
    Object[] flat = Arrays.flatten(new String[][] {{"a"}, {"b", "c"}});
    assertArrayEquals(abc, flat);
    assertEquals(String[].class, flat.getClass());
    assertArrayEquals(new String[] {"a", "b", "c", "d"}, Arrays.append(abc, "d"));
    assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, Arrays.append(abc, new String[] {"d", "e"}));
    assertArrayEquals(new String[] {"z", "a", "b", "c"}, Arrays.prepend(abc, "z"));
    assertArrayEquals(new String[] {"y", "z", "a", "b", "c"}, Arrays.prepend(abc, new String[] {"y", "z"}));

    String[] seq = {"x", "y"};
    assertArrayEquals(new String[] {"a", "x", "y", "b", "c"}, Arrays.inject(abc, 1, seq));
    // Index 7 is past the end of the three elements, so the sequence is added after "c" instead of
    // causing an exception.
    String[] injected = Arrays.inject(abc, 7, seq);
    assertArrayEquals(new String[] {"a", "b", "c", "x", "y"}, injected);
    // The last argument is a count: "z" is inserted twice at index 1.
    assertArrayEquals(new String[] {"a", "z", "z", "b", "c"}, Arrays.inject(abc, 1, "z", 2));
    assertArrayEquals(new String[] {"a", "b", "c", "z"}, Arrays.inject(abc, 7, "z", 1));
    assertArrayEquals(new String[] {"z", "a", "b", "c"}, Arrays.inject(abc, 0, "z"));
    assertArrayEquals(new String[] {"a", "b", "c", "z"}, Arrays.inject(abc, 7, "z"));
    // A count of 10 from index 1 reaches past the end, so everything after "a" is removed.
    assertArrayEquals(new String[] {"a"}, Arrays.remove(abc, 1, 10));
    assertArrayEquals(new String[] {"a", "c"}, Arrays.remove(abc, 1, 1));

    // A separate copy is used because move and the shifts change their argument in place; the
    // final comparison with abc also shows that none of the earlier calls changed abc.
    String[] moved = {"a", "b", "c"};
    // The element at 2 goes to 0 and the others move up one: a, b, c becomes c, a, b.
    Arrays.move(moved, 2, 0);
    assertArrayEquals(new String[] {"c", "a", "b"}, moved);
    Arrays.move(moved, 0, 2);
    assertArrayEquals(abc, moved);
    String[] shifted = {"a", "b", "c", "d", "e"};
    // With the arguments 3, 2 and 9 the run d, e ends up at the front and the rest keep their
    // order; the 9, past the end, is accepted.
    Arrays.shiftLeft(shifted, 3, 2, 9);
    assertArrayEquals(new String[] {"d", "e", "a", "b", "c"}, shifted);
    Arrays.shiftRight(shifted, 0, 2, 9);
    assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, shifted);
  }
}
