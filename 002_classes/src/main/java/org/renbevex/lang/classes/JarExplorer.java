package org.renbevex.lang.classes;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renbevex.glob.Glob;

/**
 * Extract matching classes from JAR files
 */
class JarExplorer extends BaseExplorer {
    
    /**
     * The glob matching *.class files
     */
    final static Glob g = Glob.compile("*.class");
    
    /**
     * The constructor
     */    
    public JarExplorer(URI uri, ClassFinderInterface finder, Class target) {
        super(uri,finder,target);
    }
    
    @Override
    protected Class[] explore() {
        JarFile jar = null;
        ArrayList<Class> jarClasses = new ArrayList<Class>();
        
        try {
            // A missing or unreadable jar is logged and yields an empty result rather than failing
            // the whole search.
            jar = new JarFile(new File(this.url));
            Enumeration<JarEntry> jarEntries = jar.entries();
            while(jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                // Directories are skipped even if their name matches the glob.
                if( entry.isDirectory() || !g.matches(entry.getName()) ) {
                    continue;
                }
                
                // The entry name is the cache key, so same-named entries in different jars share
                // one cached class.
                Class obj = this.finder.doMatch(entry.toString(),jar.getInputStream(entry),this.target);
                if( obj!=null ) {
                    jarClasses.add(obj);
                }
                
            }
        }
        
        catch (IOException ex) {
            Logger.getLogger(JarExplorer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        finally {
            // Closing the jar also closes the entry streams; jar is null when opening fails.
            try{ jar.close(); } catch(Exception ign) {}
        }
        
        return jarClasses.toArray(new Class[jarClasses.size()]);
    }
}
