/*
 * Empty final class; PointerEvent keeps a static instance of it.
 */
package app.event;

public final class PointerDefaults {
}
