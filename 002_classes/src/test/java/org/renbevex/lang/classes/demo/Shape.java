package org.renbevex.lang.classes.demo;

/**
 * Test fixture: the interface that the other fixtures implement.
 */
public interface Shape {
}
