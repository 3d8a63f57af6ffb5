/*
 * Checks that RawClassDecoding reads the names, super class, interfaces, annotations, fields,
 * methods and major version of the compiled Square fixture without loading it. Reading from a
 * path, from bytes and from a stream must all give the same results. Input that is not a class
 * file, or that stops early, must raise ClassFormatError.
 */
package org.renbevex.lang.classes.bytecode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.renbevex.lang.classes.demo.Square;

class RawClassDecodingTest {

    @Test
    void decodesAClassFileWithoutLoadingIt() throws Exception {
        // Turning the resource URL into a File works only when the fixtures are compiled into a
        // directory, not a jar.
        File file = new File(Square.class.getResource("Square.class").toURI());
        RawClassDecoding fromPath = new RawClassDecoding(file.getPath());
        RawClassDecoding fromBytes = new RawClassDecoding(Files.readAllBytes(file.toPath()));
        RawClassDecoding fromStream;
        // The stream is closed right after the constructor, so the constructor must read all it
        // needs at once.
        try (InputStream in = Square.class.getResourceAsStream("Square.class")) {
            fromStream = new RawClassDecoding(in);
        }
        for (RawClassDecoding decoded : new RawClassDecoding[]{fromPath, fromBytes, fromStream}) {
            // Names are given with dots, not the slash form used inside class files.
            assertEquals("org.renbevex.lang.classes.demo.Square", decoded.getBinaryClassName());
            assertEquals("java.lang.Object", decoded.getSuperName());
            assertArrayEquals(new String[]{"org.renbevex.lang.classes.demo.Shape"}, decoded.getInterfaces());
            // Only Marked is listed; the Inner annotation nested in its value is not a separate
            // entry.
            assertArrayEquals(new String[]{"org.renbevex.lang.classes.demo.Marked"}, decoded.getAnnotations());
            assertEquals("side", decoded.getFields()[0].getName());
            List<String> methods = new ArrayList<String>();
            for (RawClassDecoding.Method method : decoded.getMethods()) {
                methods.add(method.getName() + method.getDescription());
            }
            // Methods come in class-file order with JVM descriptors; the lambda's body is the
            // synthetic lambda$describe$0, and the string concatenation adds no method of its own.
            assertEquals(List.of("<init>()V", "describe()Ljava/lang/Runnable;", "lambda$describe$0()V"), methods);
            // 61 is the class-file major version of Java 17, so the fixtures must be compiled for
            // that release.
            assertEquals(61, decoded.getMajorVersion());
        }
    }

    @Test
    void rejectsDataThatIsNotAWholeClassFile() throws Exception {
        assertThrows(ClassFormatError.class, () -> new RawClassDecoding("not a class file".getBytes()));
        // Starts with the class-file magic number and then stops two bytes later, inside the
        // version fields.
        byte[] cut = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE, 0, 0};
        assertThrows(ClassFormatError.class, () -> new RawClassDecoding(cut));
        byte[] square = Files.readAllBytes(new File(Square.class.getResource("Square.class").toURI()).toPath());
        // Cut inside the code of a method, whose skip then runs past the end
        assertThrows(ClassFormatError.class, () -> new RawClassDecoding(Arrays.copyOf(square, square.length - 240)));
    }
}
