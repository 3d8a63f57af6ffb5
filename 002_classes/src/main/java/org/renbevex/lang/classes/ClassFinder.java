package org.renbevex.lang.classes;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A launcher of class loader in order to find implementations of a service
 */
public class ClassFinder implements ClassFinderInterface {
   
    /**
     * The unique instance of class finder
     */
    private static ClassFinder instance = new ClassFinder();
    
    /**
     * The class loader to use
     */
    private final ClassFinderLoader cloader;
    
    /**
     * The path that contains classes
     */
    private final String path;
    
    /**
     * Cache of loaded classes that implement a given class/interface
     */
    private final HashMap<String, Class[]> cache;
    
    /**
     * Pattern to extract path to the class
     */
    static Pattern uri_path = Pattern.compile("(?:file:)?([^!]+)!?.*");
    
    
    /**
     * Default constructor without parameters will use the system class loader
     */
    private ClassFinder () {
        // The shared default instance always caches, keyed by canonical name of the target.
        this.cache = new HashMap<String, Class[]>();
        this.cloader = new ClassFinderLoader(ClassLoader.getSystemClassLoader());
        this.path = "";
    }
    
    /**
     * Create a class finder with a custom default path
     * @param lookup The path to lookup
     */
    public ClassFinder(String lookup) {
        this.cache = new HashMap<String, Class[]>();
        this.cloader = new ClassFinderLoader(ClassLoader.getSystemClassLoader());
        // A package name becomes a resource path, e.g. "org.renbevex" becomes "org/renbevex". Null
        // means the classpath roots.
        this.path = lookup==null ? "" : lookup.replace('.', '/');
    }
    
    /**
     * Create a Class finder with custom loader and lookup path
     * @param loader The loader that must be used, not null
     * @param lookup The path to lookup
     * @param use_cache Should the matching classes be cached for further use ?
     */
    public ClassFinder(ClassLoader loader, String lookup, boolean use_cache) {
        this.cloader = new ClassFinderLoader(loader);
        // Without caching the map stays null, and every lookup must test for that.
        this.cache = use_cache ? new HashMap<String, Class[]>() : null;
        this.path = lookup==null ? "" : lookup.replace('.', '/');
    }
    
    /**
     * Create Class finder with custom loader
     * @param loader The loader that must be used
     * @param use_cache Should the matching classes be cached for further use ?
     */
    public ClassFinder(ClassLoader loader, boolean use_cache) {
        this.cloader = new ClassFinderLoader(loader);
        this.cache = use_cache ? new HashMap<String, Class[]>() : null;
        this.path = "";
    }
    
    /**
     * Create Class finder (with the default system's loader)
     * @param use_cache Should the matching classes be cached for further use ?
     */
    public ClassFinder(boolean use_cache) {
        this.cloader = new ClassFinderLoader(ClassLoader.getSystemClassLoader());
        this.cache = use_cache ? new HashMap<String, Class[]>() : null;
        this.path = "";
    }
    
    /**
     * Get the default ClassFinder which use the default system loader
     * @return ClassFinder A class finder object
     */
    public static ClassFinder getDefaultInstance() {
        return ClassFinder.instance;
    }
    
    /**
     * Get the ClassLoader used by the finder
     * @return The loader
     */
    public ClassLoader getClassLoader() {
        return this.cloader;
    }
    
    /**
     * Find implementations of a class/interface
     * @param implement The class which must be implemented
     * @return Implementations of this class within the finder context
     * @throws java.io.IOException
     */
    public Class[] whoImplement(Class implement) throws IOException {
        // The cache key is the canonical name, so two same-named classes from different loaders
        // share one entry. A null argument throws a NullPointerException here.
        if( this.cache!=null && this.cache.containsKey(implement.getCanonicalName()) ) {
            return this.cache.get(implement.getCanonicalName());
        }
        
        Matcher m;
        Enumeration<URL> paths;
        ArrayList<Class> objects;

        try {
            paths = this.cloader.getResources(this.path);
            objects = new ArrayList<Class>();
            
            while( paths.hasMoreElements() ) {
                URL path = paths.nextElement();
                // The pattern drops a leading "file:" and anything after '!', e.g.
                // "file:/a/b.jar!/org/x" gives "/a/b.jar". The path is URL-encoded, so it is decoded
                // before the URI encodes it again.
                m   = uri_path.matcher(path.getPath());
                if( m.matches() ) {
                    URI file = new URI("file",new URI(m.group(1)).getPath(),null);
                    // A jar URL points inside an archive, so the whole archive file is scanned;
                    // any other protocol is treated as a directory.
                    if( path.getProtocol().compareToIgnoreCase("jar")==0) {
                        objects.addAll(Arrays.asList(new JarExplorer(file,this,implement).explore()));
                    }
                    else {
                        objects.addAll(Arrays.asList(new DirExplorer(file,this,implement).explore()));
                    }
                }
            }
            
            if( this.cache!=null ) {
                // The cached array is separate from the returned one, so callers can change their
                // copy without altering the cache.
                this.cache.put(implement.getCanonicalName(), objects.toArray(new Class[objects.size()]));
            }
            
            return objects.toArray(new Class[objects.size()]);
        }
        
        catch(URISyntaxException e) {
            Logger.getLogger(ClassFinder.class.getName()).log(Level.SEVERE,null,e);
        }
        
        // Only reached when a path cannot form a URI; the cause is logged but not attached to this
        // exception.
        throw new IOException();
    }
    
    /**
     * Check if a given InputStream do implement a class/interface
     * @param path The name of InputStream
     * @param data The data InputStream (data of a .class file)
     * @param implement The class which must be implemented
     * @return The implementation or null if does not match
     * @throws java.io.IOException
     */
    public Class doMatch(String path, InputStream data, Class implement) throws IOException {
        return this.cloader.loadAndCheck(path,data,implement);
    }
    
    /**
     * Check if a given Class/Interface do implement/extend another class/interface
     * @param implement The class/interface which must be implemented/extended
     * @param clazz The class/interface
     * @return True if the clazz do extends/implements the implement class/interface
     */
    public static boolean doesImplement(Class implement, Class clazz) {
        // The candidates are clazz itself plus every member class and interface reachable from
        // it.
        Class[] interfaces = org.renbevex.io.Arrays.append( new ClassScanner().getArrayFrom(clazz), clazz );
        for( Class interfaceToCheck : interfaces ) {
            // Matching uses hash codes only, not equals, so two distinct classes with equal hashes
            // would also match.
            if( interfaceToCheck.hashCode()==implement.hashCode() ) {
                return true;
            }
        }
        
        return false;
    }
}
