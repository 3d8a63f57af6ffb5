package org.renbevex.lang.classes.demo;

/**
 * Test fixture: implements Shape only through Solid.
 */
public class Cube implements Solid {
}
