package org.renbevex.lang.classes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to a class finder
 */
interface ClassFinderInterface {
    /**
     * Match a given class
     * @param path The path of input raw binary class
     * @param data The input class data
     * @param implement The class which must be implemented
     * @return The implementation or null if does not match
     * @throws IOException
     */
    public Class doMatch(String path, InputStream data, Class implement) throws IOException;
}
