package org.renbevex.lang.classes;

import org.renbevex.io.Arrays;

class ClassScanner {
    /**
     * The types already walked, so that a type that refers back to one of them ends the walk
     */
    private final java.util.HashSet<Class> walked = new java.util.HashSet<Class>();

    /**
     * Collect the member classes, declared classes and interfaces of a type, recursively
     */
    Class[] getArrayFrom(Class type) {
        if( !this.walked.add(type) ) {
            return new Class[0];
        }
        Class[] classes = Arrays.concat(new Class[][]{
                type.getClasses(),
                type.getDeclaredClasses(),
                type.getInterfaces()});
        
        // The loop runs over the array as it was before the appends, so classes appended during
        // recursion are not walked a second time at this level.
        for( Class t : classes ) {
            classes = Arrays.append( classes, this.getArrayFrom(t) );
        }
        
        return classes;
    }
}
