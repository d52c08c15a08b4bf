/*
 * Describes a named event that carries a payload of type T.
 */
package net.zenrifen.widgets.event;

public interface Event<T> {
    String getName();
    T getData();
}
