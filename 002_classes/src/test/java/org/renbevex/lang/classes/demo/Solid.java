package org.renbevex.lang.classes.demo;

/**
 * Test fixture: an interface that extends Shape.
 */
public interface Solid extends Shape {
}
