package app.collect;

import java.util.Collections;
import java.util.List;

/**
 * The empty list cannot be added to; adding throws.
 */
public abstract class ViewStyler {
    /**
     * The base class name patterns: none.
     */
    public static final List<String> classPatterns = Collections.emptyList();
}
