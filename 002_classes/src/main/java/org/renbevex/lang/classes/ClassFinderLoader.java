package org.renbevex.lang.classes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashMap;

import org.renbevex.io.ByteBuffer;
import org.renbevex.lang.classes.bytecode.RawClassDecoding;

/**
 * The overloader of ClassLoader
 */
class ClassFinderLoader extends ClassLoader {
    
    /**
     * Cache of found classes
     */
    final HashMap<String,Class> cache = new HashMap<String, Class>();
    
    /**
     * The lookup path (always empty)
     */
    final String path;
    
    /**
     * The constructor
     * @param loader The original ClassLoader to wrap
     */
    public ClassFinderLoader(ClassLoader loader) {
        super(loader);
        this.path = "";
    }
    
    /**
     * Load a class and check whether it match a given parent
     * @param path The path of the new class
     * @param data The input stream of the class data
     * @param parent The wanted class
     * @return The class if it match the parent or null
     * @throws IOException
     */
    public Class loadAndCheck(String path, InputStream data, Class parent) throws IOException {
        Class clazz;
        // Classes are cached by path, so a second finder call for the same file skips reading and
        // only rechecks the parent.
        if( this.cache.containsKey(path) ) {
            return this.doCheck(this.cache.get(path),parent);
        }
        
        BufferedInputStream oStream = null;
        
        try {
            ByteBuffer objectData = new ByteBuffer();
            int nbytes;
            byte[] buffer = new byte[1024];
            oStream = new BufferedInputStream(data);

            // The whole stream is read into memory before decoding; a zero-length read also ends
            // the loop.
            while( (nbytes=oStream.read(buffer,0,buffer.length))>0 ) {
                objectData.push(buffer,nbytes);
            }

            try {
                // The buffer may be larger than its content, so only getSize() bytes are copied
                // for decoding.
                RawClassDecoding rcd = new RawClassDecoding( Arrays.copyOf(objectData.get(), objectData.getSize()) );
                // The class is resolved by name through the parent loader and initialized, so its
                // static initializers run during the scan. A class that the parent cannot see,
                // such as one of a jar inside a scanned directory, is defined here.
                try {
                    clazz = Class.forName( rcd.getBinaryClassName(), true, this.getParent());
                }
                catch( ClassNotFoundException e ) {
                    clazz = null;
                }
                if( clazz==null ) {
                    clazz = super.defineClass(null,objectData.get(),0,objectData.getSize());
                }
                
                // Anonymous classes are dropped before caching, so they are read again on every
                // call.
                if( clazz.isAnonymousClass() ) {
                    return null;
                }
                
                this.cache.put(path,clazz);
                
                return this.doCheck(clazz,parent);
            }
            
            catch( Throwable e ) {
                // Any failure to decode, load or link one class is printed and yields null, so one
                // bad file does not stop a scan.
                e.printStackTrace();
            }
        }
        
        catch( Exception e ) {
            e.printStackTrace();
        }
        
        finally {
            // If the stream was never wrapped, oStream is null and the resulting exception is
            // swallowed here.
            try{ oStream.close(); } catch(Exception ign) {}
        }
        
        return null;
    }
    
    /**
     * Helper for checking the interfaces and the super class of a loaded class
     * @param obj The class to check
     * @param checkAgainst The class must implement checkAgainst (or extends checkAgainst)
     * @return The matching class or NULL if does not match
     */
    private Class doCheck(Class obj, Class checkAgainst) {
        String expectedClass = checkAgainst.getName();
        try {
            // When the class itself is the target, the search starts at its superclass, so the
            // target never matches itself.
            Class clazz = obj.isAnonymousClass() ? obj.getEnclosingClass() : obj, superClass = null;
            if( clazz.getName().compareTo(expectedClass)==0 ) {
                superClass = clazz.getSuperclass();
            }

            else {
                superClass = clazz;
            }

            // The walk stops at Object, so Object and its members are never examined.
            while( superClass!=null && !superClass.equals(Object.class) ) {
                if( superClass.getName().compareTo(expectedClass)== 0 ) {
                    return clazz;
                }

                else {
                    Class itf[] = superClass.getInterfaces();
                    for( int i = 0; i < itf.length; i++ ) {
                        Class interfaz = itf[i];
                        if( interfaz.getName().compareTo(expectedClass)==0 ) {
                            return clazz;
                        }
                        // The interfaces that it extends are checked after it.
                        itf = org.renbevex.io.Arrays.append(itf, interfaz.getInterfaces());
                    }

                    // An annotation type also counts as a match, so classes annotated with the
                    // target are returned too.
                    Annotation[] annotes = superClass.getAnnotations();
                    for( Annotation annot : annotes) {
                        if( annot.annotationType().getName().compareTo(expectedClass)==0 ) {
                            return clazz;
                        }
                    }
                }
                
                superClass = superClass.getSuperclass();
            }
        }
        
        catch(Throwable ign) {}
        
        return null;
    }
}
