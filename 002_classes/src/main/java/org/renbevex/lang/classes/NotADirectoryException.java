package org.renbevex.lang.classes;

/**
 * Exception thrown when the path is not a directory.
 */
public class NotADirectoryException extends Exception {

    /**
     * Thrown by DynamicClassLoader.newInstance when the given path is not a directory.
     */
    public NotADirectoryException() {
        super();
    }

    public NotADirectoryException(String message) {
        super(message);
    }
}
