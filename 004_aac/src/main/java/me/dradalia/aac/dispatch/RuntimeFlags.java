package me.dradalia.aac.dispatch;

/** Run-time switches read by PingReflector; nothing sets them, so the reflective lookups run. */
final class RuntimeFlags {
    static boolean skipLookup;
}
