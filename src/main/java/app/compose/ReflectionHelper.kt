package app.compose

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Failures are ignored, so a missing class or field leaves nothing changed and gives null.
 * Each lookup gives a new Field, so later reads go through the accessible one returned here.
 */
internal fun makeBackgroundFieldAccessible(fieldName: String): Field? =
    runCatching {
        Class.forName("androidx.compose.foundation.BackgroundElement").getDeclaredField(fieldName).apply { isAccessible = true }
    }.getOrNull()

/**
 * Throws ClassNotFoundException for a null class; a missing method throws NoSuchMethodException.
 * Returns the method made accessible, since each lookup gives a new Method.
 */
fun makeMethodAccessible(clazz: Class<*>?, methodName: String, vararg parameterTypes: Class<*>?): Method {
    if (clazz != null) {
        return clazz.getDeclaredMethod(methodName, *parameterTypes).apply { isAccessible = true }
    }
    throw ClassNotFoundException()
}
