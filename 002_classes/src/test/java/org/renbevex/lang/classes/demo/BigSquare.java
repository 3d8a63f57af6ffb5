package org.renbevex.lang.classes.demo;

/**
 * Test fixture: a sub class of Square.
 */
public class BigSquare extends Square {
}
