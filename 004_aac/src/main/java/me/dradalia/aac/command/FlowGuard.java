package me.dradalia.aac.command;

/** Run-time switch read by CallSiteBridge's chat and command handlers; nothing sets it. */
final class FlowGuard {
    static boolean active;
}
