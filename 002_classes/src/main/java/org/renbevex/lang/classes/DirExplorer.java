/*
 * Walks a directory tree and collects the classes that match the target. Each subdirectory is
 * explored by a new DirExplorer and each jar by a JarExplorer, both sharing this finder and
 * target. Then every class file's stream is handed to the finder's doMatch, and each non-null
 * result is kept.
 */
package org.renbevex.lang.classes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.renbevex.io.filter.ClassFileFilter;
import org.renbevex.io.filter.DirFileFilter;
import org.renbevex.io.filter.JarFileFilter;

/**
 * Extract matching classes from directories
 */
class DirExplorer extends BaseExplorer {
    /**
     * The constructor
     */
    public DirExplorer(URI uri, ClassFinderInterface finder, Class target) {
        super(uri,finder,target);
    }
    
    @Override
    protected Class[] explore() {
        ArrayList<Class> dirClasses = new ArrayList<Class>();
        File dir = new File(this.url);
        
        for( File f : dir.listFiles(new DirFileFilter()) ) {
            dirClasses.addAll(Arrays.asList(new DirExplorer(f.toURI(),this.finder,this.target).explore()));
        }
        
        for( File f : dir.listFiles(new JarFileFilter()) ) {
            dirClasses.addAll(Arrays.asList(new JarExplorer(f.toURI(),this.finder,this.target).explore()));
        }
        
        FileInputStream fobj;
        Class obj;
        for( File f : dir.listFiles(new ClassFileFilter()) ) {
            fobj = null;
            try {
                fobj = new FileInputStream(f);
                // The canonical path is the loader's cache key, so one file reached through two
                // paths is defined only once.
                obj = this.finder.doMatch(f.getCanonicalPath(),fobj,this.target);
                if( obj!=null ) {
                    dirClasses.add(obj);
                }
            }
            
            catch (IOException ex) {
                // A failing file is logged and skipped; the scan goes on with the next file.
                Logger.getLogger(DirExplorer.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            finally {
                // fobj is still null when opening fails; the error from close is ignored.
                try{fobj.close();} catch(Exception e) {}
            }
        }
        
        // Matches from subdirectories come first, then those from jars, then this directory's own
        // classes.
        return dirClasses.toArray(new Class[dirClasses.size()]);
    }
}
