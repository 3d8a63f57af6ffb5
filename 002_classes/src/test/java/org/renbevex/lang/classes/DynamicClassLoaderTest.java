/*
 * Checks that DynamicClassLoader, built over a directory of jars, defines classes whose jar lists
 * subclasses before their super classes, finds implementors of an interface by name or by Class,
 * and creates instances. A jar file given in place of a directory is refused.
 */
package org.renbevex.lang.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicClassLoaderTest {

    @TempDir
    File dir;

    @Test
    void loadsTheJarsOfADirectoryWhateverTheirOrder() throws Exception {
        // Compiled here so that the class path does not hold them: the super class must come from
        // the jar, where it stands after its sub class.
        String[][] sources = {
            {"BigSquare", "public class BigSquare extends Square {}"},
            {"Square", "public class Square implements Shapes.Shape { public Object copy() { return new Shapes.Shape() {}; } }"},
            {"Shapes", "public class Shapes { public interface Shape {} }"}};
        File src = new File(dir, "src/jarred");
        src.mkdirs();
        // Two option slots, then one slot for each of the three sources, filled below.
        String[] args = {"-d", dir.getPath(), null, null, null};
        for (int i = 0; i < sources.length; i++) {
            File file = new File(src, sources[i][0] + ".java");
            // The package line matches both the src/jarred directory and the jarred/ entries that
            // writeJar expects under dir.
            Files.writeString(file.toPath(), "package jarred; " + sources[i][1]);
            args[i + 2] = file.getPath();
        }
        // Zero means the compile succeeded; the null streams use the standard ones, and the call
        // needs a JDK, since getSystemJavaCompiler returns null without a compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        File jars = new File(dir, "jars");
        jars.mkdir();
        // Each class comes before the ones it depends on: BigSquare before Square, Square$1 before
        // Square, and Shapes$Shape last.
        ClassFinderTest.writeJar(new File(jars, "shapes.jar"), dir, "jarred/", "BigSquare", "Square$1", "Square", "Shapes", "Shapes$Shape");

        DynamicClassLoader loader = DynamicClassLoader.newInstance(jars);
        // The anonymous class is found by its binary name with '$'.
        assertTrue(loader.hasClass("jarred.Square$1"));
        // Square$1 implements Shape directly and BigSquare through Square; Shapes itself does not.
        Set<String> shapes = Set.of("jarred.BigSquare", "jarred.Square", "jarred.Square$1");
        assertEquals(shapes, new TreeSet<String>(Arrays.asList(loader.whoImplement("jarred.Shapes$Shape"))));
        Class shape = loader.loadClass("jarred.Shapes$Shape");
        assertEquals(shapes, new TreeSet<String>(Arrays.asList(loader.whoImplement(shape))));
        // The instance is created from the jar, and its super class resolves to jarred.Square.
        assertEquals("jarred.Square", loader.newObjectInstance(shape, "jarred.BigSquare").getClass().getSuperclass().getName());
        // The object's class is defined by this loader itself.
        assertEquals(loader, loader.newObjectInstance("jarred.Square").getClass().getClassLoader());

        assertThrows(NotADirectoryException.class, () -> DynamicClassLoader.newInstance(new File(jars, "shapes.jar")));
    }
}
