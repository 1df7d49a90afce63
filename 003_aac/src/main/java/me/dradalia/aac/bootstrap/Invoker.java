package me.dradalia.aac.bootstrap;

/** Calls a reflected member with the given arguments. */
interface Invoker {
    Object invoke(Object... args);
}
