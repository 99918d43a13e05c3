/*
 * Exposes ViewStyler's shared class-pattern list through a static accessor.
 */
package app.collect;

import java.util.List;

public abstract class ListHolder {
    public static List baseFilterClassNames() {
        return ViewStyler.classPatterns;
    }
}
