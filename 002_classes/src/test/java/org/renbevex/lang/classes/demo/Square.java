package org.renbevex.lang.classes.demo;

/**
 * Test fixture: an annotated class with a field, a method, a lambda and string concatenation.
 */
@Marked(@Marked.Inner)
public class Square implements Shape {

    int side = 2;

    /**
     * @return a task that prints the side
     */
    public Runnable describe() {
        // Using the field makes the lambda an instance method with descriptor ()V, as the decoding
        // test expects.
        return () -> System.out.println("side " + side);
    }
}
