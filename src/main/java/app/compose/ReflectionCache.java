package app.compose;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class ReflectionCache {
    public static Class firstClass;
    public static Class secondClass;
    public static final Lazy lazyValue;
    static {
        // PUBLICATION mode may run the initializer on several threads at once, but only one result
        // is kept.
        lazyValue = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ReflectionCacheInitializer.INSTANCE);
    }
    public static boolean isAvailable = (Boolean) lazyValue.getValue();
}
