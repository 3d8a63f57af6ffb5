import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.renbevex.io.filter.JarFileFilter;
import org.renbevex.lang.classes.ClassFinder;
import org.renbevex.lang.classes.DynamicClassLoader;

/**
 * Lists the classes of the jars in a directory that implement an interface, first with a
 * DynamicClassLoader, then with a ClassFinder over the interface's package.
 * Usage: java -cp CLASSES example/Example.java DIRECTORY INTERFACE
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // args[0] is the jar directory, args[1] the binary name of the interface.
        File directory = new File(args[0]);
        String wanted = args[1];

        DynamicClassLoader loader = DynamicClassLoader.newInstance(directory);
        for (String name : loader.whoImplement(wanted)) {
            Object instance;
            try {
                // A class that cannot be instantiated is reported, and the listing goes on.
                instance = loader.newObjectInstance(name);
            } catch (ReflectiveOperationException e) {
                instance = "no instance: " + e;
            }
            System.out.println("DynamicClassLoader: " + name + " -> " + instance);
        }

        ArrayList<URL> jars = new ArrayList<URL>();
        for (File jar : directory.listFiles(new JarFileFilter())) {
            jars.add(jar.toURI().toURL());
        }
        // The default parent is the system loader, so classes given with -cp also resolve.
        URLClassLoader urls = new URLClassLoader(jars.toArray(new URL[0]));
        // false skips running the interface's static initializer.
        Class<?> type = Class.forName(wanted, false, urls);
        // Only the interface's package is searched.
        ClassFinder finder = new ClassFinder(urls, type.getPackageName(), true);
        for (Class<?> found : finder.whoImplement(type)) {
            System.out.println("ClassFinder: " + found.getName());
        }
    }
}
