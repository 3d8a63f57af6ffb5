package org.renbevex.lang.classes;

import org.renbevex.io.Arrays;

class ClassScanner {
    /**
     * Collect the member classes, declared classes and interfaces of a type, recursively
     */
    Class[] getArrayFrom(Class type) {
        Class[] classesFinder = (Class[]) Arrays.concat(new Class[][]{
                type.getClasses(),
                type.getDeclaredClasses(),
                type.getInterfaces()});
        
        // The loop runs over a copy, so classes appended during recursion are not walked a second
        // time at this level.
        for( Class t : java.util.Arrays.copyOf(classesFinder, classesFinder.length) ) {
            classesFinder = (Class[]) Arrays.append( classesFinder, new ClassScanner().getArrayFrom(t) );
        }
        
        return classesFinder;
    }
}
