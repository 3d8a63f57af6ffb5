/*
 * Checks ClassFinder, which lists the classes of a package that implement a given type, against
 * the demo fixtures. It searches the compiled test classes, a directory that holds a jar inside
 * the package path, and that jar alone, each through a loader with no parent. It also checks the
 * static doesImplement on direct, inherited and reversed cases. writeJar builds the jars and is
 * also used by DynamicClassLoaderTest.
 */
package org.renbevex.lang.classes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.TypeDescriptor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renbevex.lang.classes.demo.BigSquare;
import org.renbevex.lang.classes.demo.Cube;
import org.renbevex.lang.classes.demo.Marked;
import org.renbevex.lang.classes.demo.Shape;
import org.renbevex.lang.classes.demo.Solid;
import org.renbevex.lang.classes.demo.Square;

class ClassFinderTest {

    /**
     * The package as a jar entry path; the trailing slash is required because writeJar uses it
     * both as the directory entry name and as the prefix of each class entry.
     */
    static final String DEMO = "org/renbevex/lang/classes/demo/";

    @TempDir
    File dir;

    /**
     * Writes a jar holding the directory entry of the package and then the named classes of it,
     * in the given order.
     */
    static File writeJar(File jar, File root, String pkg, String... classes) throws IOException {
        // Closing the stream at the end of the block writes the jar's directory, so the jar file
        // is complete only after the block.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(pkg));
            for (String name : classes) {
                out.putNextEntry(new JarEntry(pkg + name + ".class"));
                // Each class file is read from root plus the entry path, so root must be a
                // directory of compiled classes.
                out.write(Files.readAllBytes(new File(root, pkg + name + ".class").toPath()));
            }
        }
        return jar;
    }

    /**
     * A TreeSet of simple names makes the comparison independent of the order in which classes are
     * returned.
     */
    static Set<String> names(Class[] classes) {
        Set<String> names = new TreeSet<String>();
        for (Class c : classes) {
            names.add(c.getSimpleName());
        }
        return names;
    }

    @Test
    void findsImplementationsInDirectoriesAndJars() throws Exception {
        // Solid, an interface extending Shape, is expected, while Shape itself is not.
        Set<String> shapes = Set.of("BigSquare", "Cube", "Solid", "Square");
        ClassFinder inDirectory = new ClassFinder("org.renbevex.lang.classes.demo");
        assertEquals(shapes, names(inDirectory.whoImplement(Shape.class)));
        // Marked is an annotation type; the expected set is Square, which carries it, and
        // BigSquare, which extends Square.
        assertEquals(Set.of("BigSquare", "Square"), names(inDirectory.whoImplement(Marked.class)));
        assertTrue(Arrays.asList(ClassFinder.getDefaultInstance().whoImplement(Shape.class)).contains(Cube.class));

        File root = new File(Shape.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A jar in a package directory, under a path with a space; its classes are defined in
        // order, interfaces first, when only the directory is on the loader's path.
        File spaced = new File(dir, "a b");
        new File(spaced, DEMO).mkdirs();
        File jar = writeJar(new File(spaced, DEMO + "shapes.jar"), root, DEMO,
                "Shape", "Marked", "Marked$Inner", "Square", "BigSquare", "Solid", "Cube");
        // A null parent keeps the loader off the test class path, so the classes can come only
        // from the jar.
        ClassLoader dirOnly = new URLClassLoader(new URL[]{spaced.toURI().toURL()}, null);
        // With the third argument false and only the enclosing directory on the path, the finder
        // still reaches the classes in the jar that sits in the package directory.
        assertEquals(shapes, names(new ClassFinder(dirOnly, "org.renbevex.lang.classes.demo", false).whoImplement(Shape.class)));
        ClassLoader jarOnly = new URLClassLoader(new URL[]{jar.toURI().toURL()}, null);
        ClassFinder inJar = new ClassFinder(jarOnly, "org.renbevex.lang.classes.demo", true);
        Class[] found = inJar.whoImplement(Shape.class);
        assertEquals(shapes, names(found));
        // The classes are defined by the jar's loader, not taken from the test class path.
        assertEquals(jarOnly, found[0].getClassLoader());
        // A second search returns the same classes in the same order.
        assertArrayEquals(found, inJar.whoImplement(Shape.class));
    }

    @Test
    void doesImplementTellsWhetherTheClassImplementsTheInterface() {
        // The interface comes first and the candidate class second; Cube implements Shape only
        // through Solid.
        assertTrue(ClassFinder.doesImplement(Shape.class, Square.class));
        assertTrue(ClassFinder.doesImplement(Shape.class, Cube.class));
        assertFalse(ClassFinder.doesImplement(Square.class, Shape.class));
        assertFalse(ClassFinder.doesImplement(Solid.class, BigSquare.class));
        // An interface whose member interface extends it
        assertTrue(ClassFinder.doesImplement(TypeDescriptor.class, TypeDescriptor.OfField.class));
    }
}
