/*
 * Caches reflected Compose classes and checks, once and lazily, whether Compose is available.
 */
package app.compose;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class ReflectionCache {
    public static Class canvasClass;
    public static Class layoutNodeClass;
    public static final Lazy composeAvailable;
    static {
        composeAvailable = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ReflectionCacheInitializer.INSTANCE);
    }
    /**
     * This line follows the static block, so composeAvailable is already set when it is read
     * during class loading.
     */
    public static boolean isAvailable = (Boolean) composeAvailable.getValue();
}
