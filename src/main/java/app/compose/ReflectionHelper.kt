package app.compose

/**
 * Failures are ignored, so a missing class or field leaves nothing changed.
 */
internal fun makeBackgroundFieldAccessible(fieldName: String) {
    runCatching {
        Class.forName("androidx.compose.foundation.BackgroundElement").getDeclaredField(fieldName).apply { isAccessible = true }
    }
}

/**
 * Throws ClassNotFoundException for a null class; a missing method throws NoSuchMethodException.
 */
fun makeMethodAccessible(clazz: Class<*>?, methodName: String, vararg parameterTypes: Class<*>?) {
    if (clazz != null) {
        clazz.getDeclaredMethod(methodName, *parameterTypes).isAccessible = true
        return
    }
    throw ClassNotFoundException()
}
