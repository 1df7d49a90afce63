package me.dradalia.aac.bootstrap;

/** A method that Reflector found. */
public interface MethodInvoker {
}
