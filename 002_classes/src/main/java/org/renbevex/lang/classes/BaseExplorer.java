package org.renbevex.lang.classes;

import java.net.URI;

/**
 * Base class for file and directory explorer by extracting classes
 */
abstract class BaseExplorer {
    /**
     * The URL of the resource to explore
     */
    protected final URI url;
    
    /**
     * The class to search subclasses/interfaces
     */
    protected final Class target;
    
    /**
     * The finder
     */
    protected final ClassFinderInterface finder;
    
    /**
     * The constructor
     * @param url URL of the resource to explore
     * @param finder The finder
     * @param target The class to search subclasses/interfaces
     */
    public BaseExplorer(URI url, ClassFinderInterface finder, Class target) {
        // The URI must use the file scheme; subclasses pass it straight to the java.io.File
        // constructor, which rejects any other scheme.
        this.url = url;
        // Target and finder are kept as given and handed unchanged to nested explorers.
        this.target = target;
        this.finder = finder;
    }
    /**
     * Make the exploration
     * @return An array containing the matching classes
     */
    protected abstract Class[] explore();
}
