package me.dradalia.aac.bootstrap;

/** A field that Reflector found. */
public interface FieldAccessor<T> {
}
