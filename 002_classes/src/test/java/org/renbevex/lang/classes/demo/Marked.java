package org.renbevex.lang.classes.demo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Test fixture: a runtime annotation that holds a nested one.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Marked {

    /**
     * @return the nested annotation
     */
    Inner value();

    /**
     * The nested annotation.
     */
    @interface Inner {
    }
}
