package org.renbevex.lang.classes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.renbevex.io.filter.JarFileFilter;

/**
 * Dynamic class loader
 */
public class DynamicClassLoader extends ClassLoader {

    /**
     * Loading directory
     */
    protected File directory = null;

    /**
     * List jar loaded in memory. The string indicates where the jar is located
     * on the file system.
     */
    protected List<String> jar = null;

    /**
     * All loaded classes contained in all loaded jars.
     */
    protected Hashtable<String, Class> classes = null;

    /**
     * Bytecode of the classes of the loaded jars that are not defined yet.
     */
    protected Hashtable<String, byte[]> bytecodes = new Hashtable<String, byte[]>();

    /**
     * List extension in cache
     */
    protected Hashtable<String, String[]> cache = null;

    /**
     * Constructor
     */
    private DynamicClassLoader() {
        jar = new ArrayList<String>();
        classes = new Hashtable<String, Class>();
        cache = new Hashtable<String, String[]>();
    }

    /**
     * Constructor
     * @param parent The parent class loader
     */
    private DynamicClassLoader(ClassLoader parent) {
        super(parent);
        jar = new ArrayList<String>();
        classes = new Hashtable<String, Class>();
        cache = new Hashtable<String, String[]>();
    }

    /**
     * Get loading directory
     * @return The loading directory
     */
    public File getDirectory() {
        return this.directory;
    }

    /**
     * Indicate if class already loaded
     * @param className The class name
     * @return True if the class is loaded
     */
    public boolean hasClass(String className) {
        return this.classes.containsKey(className);
    }

    /**
     * Dynamic loader for jar
     * @param directory The directory containing the jars
     * @throws NotADirectoryException
     * @throws IOException
     */
    public static DynamicClassLoader newInstance(File directory) throws NotADirectoryException, IOException {
        // Check if directory is a directory
        if (!directory.isDirectory())
            throw new NotADirectoryException();

        // Instantiate object
        DynamicClassLoader self = new DynamicClassLoader();
        // Only jars directly in this directory are loaded; subdirectories are not searched.
        self.directory = directory;

        // Load jar in the directory specified
        for (File jar : directory.listFiles(new JarFileFilter())) {

            // Add jar in the list
            self.jar.add(jar.getCanonicalPath());

            // Initialize jar file
            JarFile jarFile = new JarFile(jar);

            // Load all entries in the jar file
            for (Enumeration<JarEntry> enu = jarFile.entries(); enu.hasMoreElements();) {

                // Get entry in jar file
                JarEntry entry = enu.nextElement();

                // Skip directories and not class entries
                if (entry.isDirectory() || !entry.getName().endsWith(".class"))
                    continue;

                // Prepare class name, bytecode and inputstream
                String className = entry.getName().replace(".class", "").replace("/", "."); // Class name
                InputStream is = null; // Stream class
                
                try {
                    // Get the stream
                    is = jarFile.getInputStream(entry);

                    // Get bytecode
                    byte[] bytecode = new byte[(int) entry.getSize()];
                    // The buffer is sized from the entry header; an unknown size of -1 makes
                    // this array allocation throw.
                    int offset = 0, count;
                    // A read may return fewer bytes than asked, so it loops until the buffer
                    // is full or the stream ends.
                    while (offset < bytecode.length && (count = is.read(bytecode, offset, bytecode.length - offset)) > 0)
                        offset += count;

                    // Keep the bytecode until findClass defines the class, so a class may come
                    // before its super class
                    self.bytecodes.put(className, bytecode);
                }
                
                finally {
                    try {
                        is.close();
                    }
                    
                    catch(Exception ign)
                    {}
                }
            }

            // Every class's bytes are read, so the jar is no longer needed
            jarFile.close();
        }

        for (String className : new ArrayList<String>(self.bytecodes.keySet())) {
            try {
                // Register class
                self.classes.put(className, self.loadClass(className));
            } catch (ClassNotFoundException ex) {
            }
        }

        return self;
    }

    /**
     * Get all implemented class of a class
     * @param wanted The class to implement
     * @return Names of the implementing classes
     */
    public String[] whoImplement(Class wanted) {
        return this.whoImplement(wanted.getName());
    }

    /**
     * Get all implemented class of a class name
     * @param wanted The name of the class to implement
     * @return Names of the implementing classes
     */
    public String[] whoImplement(String wanted) {
        if (this.cache.containsKey(wanted)) {
            String[] data = this.cache.get(wanted);
            // A copy is returned so callers cannot alter the cached array.
            return Arrays.copyOf(data, data.length);
        } else {
            ArrayList<String> implement = new ArrayList();

            try {
                Class wantedClass = this.loadClass(wanted, true);

                for (Class c : this.classes.values()) {
                    // The wanted class itself is excluded from its own results.
                    if (c.getName().equals(wanted))
                        continue;

                    if (wantedClass.isAssignableFrom(c))
                        implement.add(c.getName());
                }

                // Results are cached only when the wanted class loads; an unknown name gives an
                // empty array and is retried next time.
                this.cache.put(wanted, implement.toArray(new String[implement.size()]));
            } catch (ClassNotFoundException ex) {
            }

            return implement.toArray(new String[implement.size()]);
        }
    }

    /**
     * Create new instance of a class.
     * @param <E>
     * @param className
     * @return The instance.
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public <E> E newObjectInstance(Class<E> wanted, String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return wanted.cast(this.loadClass(className).newInstance());
    }

    /**
     * Create new instance of a class.
     * @param className
     * @return The instance.
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public Object newObjectInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return this.loadClass(className).newInstance();
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Only classes of the loaded jars are served, defined on the first request; all other
        // lookups fail after the parent has been asked.
        byte[] bytecode = this.bytecodes.remove(name);
        if (bytecode != null)
            this.classes.put(name, this.defineClass(name, bytecode, 0, bytecode.length));
        if (!this.classes.containsKey(name))
            throw new ClassNotFoundException();

        return this.classes.get(name);
    }

    /**
     * @return Names of the loaded classes
     */
    String[] getLoaderClasses() {
        return this.classes.keySet().toArray(new String[this.classes.size()]);
    }

    /**
     * @return Paths of the loaded jars
     */
    String[] getLoaderJars() {
        return this.jar.toArray(new String[this.jar.size()]);
    }
}
