/*
 * Empty final class that declares no fields, constructors or methods.
 */
package app.event;

public final class Marker {
}
