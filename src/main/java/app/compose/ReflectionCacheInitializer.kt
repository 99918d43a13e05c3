package app.compose

/**
 * Any throwable from loading the class gives false.
 */
internal object ReflectionCacheInitializer : () -> Boolean {
  /**
   * Whether Compose is on the class path.
   */
  override fun invoke(): Boolean = runCatching { Class.forName("androidx.compose.ui.platform.AndroidComposeView") }.isSuccess
}
